/*
 * A screen for renewing a VIP plan: it loads a price list from the server, lets the user pick one
 * plan, then pays through UnionPay, Alipay or WeChat. Network work runs on plain background
 * threads, which post message codes to the main-thread handler that updates the grid, closes the
 * loading dialog or starts the UnionPay control. A grid tap stores the chosen plan in state_id and
 * record, and the confirm button runs one of three order runnables. Each runnable first creates an
 * order for state_id, then fetches that channel's payment data. The shared fields url and
 * serverMode carry that data to the handler, while the WeChat result comes back through a
 * broadcast receiver that lives from onCreate to onDestroy.
 */
package com.fendato.magicwand_X.activity.vip;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.drabeno.util.PackageUtil;
import com.drabeno.util.Tools;
import com.drabeno.widget.YMDialog;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.MagicWandZhifuAdapter;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;
import com.fendato.magicwand_X.view.ViewUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandZhifu extends BasicActivity implements View.OnClickListener {
	private MagicWandZhifuAdapter adapter;
	private int MODE = 0;
	private GridView gridview;
	private Button queren;
	private TextView text;
	private RadioButton yin_btn;
	private RadioButton zhifu_btn;
    private RadioButton weixin_btn;
	private LinearLayout ll_zhifu_box;
	private int state_id;
	private int COUNT = -1;
	private String url;
	/**
	 * Passed as the mode argument of the UnionPay control; yinlian replaces this default with the
	 * server's respCode before posting YINL.
	 */
	private String serverMode = "00";
    /**
     * Message codes for the handler; the price-list message uses the literal 0, which none of
     * these four values collide with.
     */
    private static final int YINL = 1;
	private static final int ZHIFB = 2;
    private static final int WECHATPAY = 3;
    private static final int WECHATPAY_ERROR = 4;
	private Dialog dialog;
	/**
	 * Built during field initialization with the activity as context; onCreate registers it, which
	 * must happen before wechatorder calls sendReq.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Row layout of the currently selected plan; it is null until the first grid tap, and the
	 * confirm button refuses to order while it is null.
	 */
	private LinearLayout record = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_zhifu_cafard);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        IntentFilter filter = new IntentFilter();
        filter.addAction("we.chat.pay.callback");
        // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED exists from API 33; it
        // keeps other apps from delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
		setTitle("VIP续费");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});
		// Created before initView because initView may show it at once to cover the price-list
		// request.
		dialog = Tools.showLoadingDialog(this);
		initView();
	}

	public void initView() {
		queren = (Button) findViewById(R.id.magicwand_zhifu_queding);
		text = (TextView) findViewById(R.id.magicwand_zhifu_shuoming);
		text.setVisibility(View.GONE);
		gridview = (GridView) findViewById(R.id.magicwand_zhifu_gridview);
		yin_btn = (RadioButton) findViewById(R.id.zhifu_radiobutton_yinlian);
		zhifu_btn = (RadioButton) findViewById(R.id.zhifu_radiobutton_zhifubao);
		weixin_btn = (RadioButton) findViewById(R.id.zhifu_radiobutton_weixin_pay);
		yin_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHide(1);
			}
		});
		zhifu_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHide(0);
			}
		});
        weixin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHide(2);
            }
        });
		ll_zhifu_box = (LinearLayout) findViewById(R.id.ll_zhifu_box);

		queren.setOnClickListener(this);
		// Without network the price list is never requested, so the grid stays empty and only the
		// error message appears.
		boolean wan = Tools.checkNetWorkStatus(this);
		if (wan) {
			dialog.show();
			new Thread(new myThread()).start();
		} else {
			Tools.showNetWorkErrorMsg(this);
		}
		// 设置item点击事件
		gridview.setOnItemClickListener(listener);
		ViewUtils.setLayoutColor(findViewById(R.id.tv_title_head_hint),
				"c21a9e9", "size");
		ViewUtils.setLayoutImage(queren, "magicwand_run", "back");
		ViewUtils.setLayoutImage(zhifu_btn, "radio_select", "left");
        ViewUtils.setLayoutImage(weixin_btn, "radio_select", "left");
		ViewUtils.setLayoutImage(yin_btn, "radio_select", "left");
	}

	/**
	 * Makes the three payment radios mutually exclusive: 0 checks Alipay, 1 checks UnionPay, and
	 * any other value (the WeChat button passes 2) checks WeChat.
	 */
	public void showOrHide(int type) {
		zhifu_btn.setChecked(false);
        weixin_btn.setChecked(false);
		yin_btn.setChecked(false);
		if (type == 0) {
			zhifu_btn.setChecked(true);
		} else if (type==1){
			yin_btn.setChecked(true);
		}else {
            weixin_btn.setChecked(true);
        }
	}

	/**
	 * Takes the tapped row's map, as built by myThread, and shows its payment text. It remembers
	 * the plan id and row, and marks only that row as selected.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, String> map = (HashMap<String, String>) parent
					.getItemAtPosition(position);
			text.setText(map.get("content"));
			// Integer.parseInt throws NumberFormatException if the server's gb_id is not a plain
			// integer.
			state_id = Integer.parseInt(map.get("id"));
			ll_zhifu_box.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			// The row's tag is expected to be a LinearLayout holding vip_xiugai_item_radiobutton;
			// a different tag fails the cast.
			LinearLayout texts = (LinearLayout) view.getTag();
			texts.setSelected(true);
			RadioButton vip_xiugai_item_radiobutton = (RadioButton) texts
					.findViewById(R.id.vip_xiugai_item_radiobutton);
			vip_xiugai_item_radiobutton.setChecked(true);
			// Clears the previous row's selection so only one plan looks chosen; tapping the same
			// row again leaves it selected.
			if (record != null && record != texts) {
				record.setSelected(false);
				RadioButton rb = (RadioButton) record
						.findViewById(R.id.vip_xiugai_item_radiobutton);
				rb.setChecked(false);
			}
			record = texts;
		}
	};

	/**
	 * Created during field initialization on the main thread, so every message posted by the
	 * worker runnables is handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The object is the list built in myThread; each map has the keys id, name,
				// content, gb_money and gb_days.
				List<HashMap<String, String>> list = (List<HashMap<String, String>>) msg.obj;
				adapter = new MagicWandZhifuAdapter(MagicWandZhifu.this, list);
				gridview.setAdapter(adapter);
				dialog.dismiss();
				break;
            case WECHATPAY_ERROR:
                Toast.makeText(_this, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
               break;
            // Only closes the dialog; the WeChat outcome arrives later through receiver.
            case WECHATPAY:
				dialog.dismiss();
				break;
			case YINL:
				// 银联
				UPPayAssistEx.startPayByJAR(MagicWandZhifu.this,
						PayActivity.class, null, null, url, serverMode);
				dialog.dismiss();
				break;
			case ZHIFB:
				// 支付宝
				dialog.dismiss();
				break;
			}
		}
	};
    /**
     * Handles the WeChat result broadcast. An errCode of "0" returns result code 1001 to the
     * caller and closes the screen; any other code, or none, leaves the screen open.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("we.chat.pay.callback".equals(action)) {
                // A missing errCode becomes "", which is not "0", so the success branch is skipped
                // instead of comparing against null.
                String result = intent.hasExtra("errCode") ? intent.getStringExtra("errCode") : "";
                if (result.equals("0")) {
                    Intent intentsucc = new Intent();
                    intentsucc.setAction("1");
                    _this.setResult(1001, intentsucc);
                    _this.finish();

                }
            }

        }
    };
	/**
	 * Fetches the plan list and turns each JSON entry into a string map for the adapter, then
	 * posts it with code 0.
	 */
	class myThread implements Runnable {
		@Override
		public void run() {
			// The token comes from shared preferences and is empty if no access_token was saved.
			String priceUrl = "http://api.paydemo.example/index.php/pay/getPriceList?oauth_token="
					+ MagicWandApplication.sp.getString("access_token", "");
			JSONObject response = null;
			try {
				response = MagicWandHttpClient.get(priceUrl);
				int state = response.getInt("state");
				// A state other than 1 posts no message, so the loading dialog stays up and the
				// grid stays empty.
				if (state == 1) {
					List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					JSONArray data_array = response.getJSONArray("data");
					int length = data_array.length();
					for (int i = 0; i < length; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject object = data_array.getJSONObject(i);
						String gb_id = object.getString("gb_id");
						String gb_title = object.getString("gb_title");
						@SuppressWarnings("unused")
						String gb_content = object.getString("gb_content");
						String gb_money = object.getString("gb_money");
						// For gb_money "30" this yields "应付费用30元，请留意使用截止时间。".
						gb_content = "应付费用" + gb_money + "元，"+"请留意使用截止时间。";
						String tianshu =  object.getString("gb_days");
						map.put("id", gb_id);
						map.put("name", gb_title);
						map.put("content", gb_content);
						map.put("gb_money", gb_money);
						map.put("gb_days", tianshu);
						list.add(map);
					}
					handler.obtainMessage(0, list).sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Every failure posts WECHATPAY_ERROR, which the handler turns into a retry toast
				// and a dismissed dialog.
				handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_zhifu_queding:
			// A plan must be tapped first; record is set only by the grid listener.
			if (null == record) {
				Toast.makeText(this, "请选择续费时间", Toast.LENGTH_SHORT).show();
				return;
			}
			// Shown before the branch choice; each started runnable closes it later through a
			// handler message.
			dialog.show();
			if (yin_btn.isChecked()) {
                new Thread(new yinlian()).start();
			} else if (zhifu_btn.isChecked()) {
                new Thread(new setorder()).start();
			}else if (weixin_btn.isChecked()) {
                // WeChat pay needs the WeChat app installed; without it the dialog is closed right
                // away, since no thread will post a message.
                if (PackageUtil.checkAPP(_this, "com.tencent.mm")) {
                    new Thread(new wechatorder()).start();
                } else {
                    toast("没有安装微信，不能进行微信支付！");
                    dialog.dismiss();
                }
            }
			break;
		default:
			break;
		}
	}
	//银联
	class yinlian implements Runnable {
		@Override
		public void run() {
			// Two requests in order: setOrder creates an order for state_id and returns uo_id,
			// then the UnionPay endpoint turns uo_id plus the saved ub_id into a transaction.
			String orderUrl = "http://api.paydemo.example/index.php/pay/setOrder?goods_id="+ state_id+"&oauth_token="
					+ MagicWandApplication.sp.getString("access_token", "");
			JSONObject response = null;
			try {
				response = MagicWandHttpClient.get(orderUrl);
				int state = response.getInt("state");
				if (state == 1) {
					JSONObject data = response.getJSONObject("data");
					System.out.println("支付宝数据"+data);
					String out_trade_no = data.getString("uo_id");
					String payUrl = "http://api.paydemo.example/zhifu/ylzf/unionpayapi.php?uo_id="
							+ out_trade_no
							+ "&uid="
							+ MagicWandApplication.sp.getString("ub_id", "");
					response = MagicWandHttpClient.get(payUrl);
					int num = response.getInt("state");
					if (num == 1) {
						JSONObject object = response.getJSONObject("data");
						JSONObject reps = object.getJSONObject("resp");
						// Written on this worker thread and read by the handler once YINL is
						// delivered.
						url = reps.getString("tn");
						serverMode = reps.getString("respCode");
						handler.obtainMessage(YINL).sendToTarget();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
			}
		}
	}
    /**
     * Same order step as yinlian, then the WeChat endpoint returns a signed parameter set that is
     * sent to the WeChat app.
     */
    class wechatorder implements Runnable {
        @Override
        public void run() {
            String orderUrl = "http://api.paydemo.example/index.php/pay/setOrder?goods_id="+state_id
                    +"&oauth_token=" + MagicWandApplication.sp.getString("access_token", "");
            JSONObject response = null;
            try {
                response = MagicWandHttpClient.get(orderUrl);
                int state = response.getInt("state");
                if (state == 1) {
                    JSONObject data = response.getJSONObject("data");
                    String out_trade_no = data.getString("uo_id");
                    String payUrl = "http://api.paydemo.example/zhifu/wechatpay/wechatpayapi.php?uo_id="
                            + out_trade_no
                            + "&uid="
                            + MagicWandApplication.sp.getString("ub_id", "");
                    response = MagicWandHttpClient.get(payUrl);
                    // A null reply posts the error code instead of throwing a NullPointerException
                    // on getInt.
                    if (response == null) {
                        handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
                        return;
                    }
                    // If state is missing or not an int, num stays 0 and the runnable ends without
                    // posting any message.
                    int num = 0;
                    try {
                        num = response.getInt("state");
                    } catch (Exception e) {
                    }
                    if (num == 1) {
                        JSONObject object = response.getJSONObject("sign");
                        PayReq request = new PayReq();
                        // Each absent field in sign becomes "" instead of throwing, so the request
                        // is always built and sent.
                        request.appId = object.has("appid") ? object.getString("appid") : "";
                        request.partnerId = object.has("partnerid") ? object.getString("partnerid") : "";
                        request.prepayId = object.has("prepayid") ? object.getString("prepayid") : "";
                        request.packageValue = object.has("package") ? object.getString("package") : "";
                        request.nonceStr = object.has("noncestr") ? object.getString("noncestr") : "";
                        request.timeStamp = object.has("timestamp") ? object.getString("timestamp") : "";
                        request.sign = object.has("sign") ? object.getString("sign") : "";
                        // Hands the payment to the WeChat app; the result comes back as the
                        // we.chat.pay.callback broadcast handled by receiver.
                        msgApi.sendReq(request);

                        handler.obtainMessage(WECHATPAY).sendToTarget();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
                handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
            }
        }
    }
	//支付宝
	class setorder implements Runnable {
		@Override
		public void run() {
			// Alipay flow: create the order, fetch returnData for that uo_id, then run PayTask on
			// this background thread. Every non-success reply or exception posts WECHATPAY_ERROR.
			String orderUrl = "http://api.paydemo.example/index.php/pay/setOrder?goods_id="+state_id
                    +"&oauth_token=" + MagicWandApplication.sp.getString("access_token", "");
			JSONObject response = null;
			try {
				response = MagicWandHttpClient.get(orderUrl);
				int state = response.getInt("state");
				if (state == 1) {
					JSONObject data = response.getJSONObject("data");
					String out_trade_no = data.getString("uo_id");
					String payUrl = "http://api.paydemo.example/zhifu/zfb/alipayapi.php?uo_id="
							+ out_trade_no
							+ "&uid="
							+ MagicWandApplication.sp.getString("ub_id", "");
					response = MagicWandHttpClient.get(payUrl);
					int num = response.getInt("state");
					if (num == 1) {
						JSONObject object = response.getJSONObject("data");
						url = object.getString("returnData");
						// 新建任务
						PayTask alipay = new PayTask(_this);
						// 开始支付
						alipay.pay(url);
						handler.obtainMessage(ZHIFB).sendToTarget();
					} else {
						handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
					}
				} else {
					handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				handler.obtainMessage(WECHATPAY_ERROR).sendToTarget();
			}
		}
	}

	// 处理银联手机支付控件返回的支付结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without an Intent carries no pay_result, so nothing is reported.
		if (data == null) {
			return;
		}

		String msg = "";
		/*
		 * 支付控件返回字符串:success, fail, cancel 分别代表支付成功，支付失败，支付取消
		 */
        	String	str = data.getExtras().getString("pay_result");
		// The UnionPay control returns success, fail or cancel; any other value leaves msg empty.
		if (str.equalsIgnoreCase("success")) {
            msg="支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
            msg="支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        	}
        // Builds the result notice with the chosen message and an OK button that dismisses it.
        YMDialog ym = new YMDialog(this, 1);
        ym.setTitle("支付结果通知").setHintMsg(msg).setConfigButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ym.dismiss();
            }
        });

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back the user data is refreshed when online, so a renewal paid here can be picked up;
		// the key is then handled normally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Tools.checkNetWorkStatus(this)) {
				MagicWandHttpCorner.refreshUser(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}

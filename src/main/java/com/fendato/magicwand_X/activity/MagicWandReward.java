/*
 * Lets the user pick a reward amount and pay it through one of two channels. A checkbox tick or
 * the custom-amount dialog sets money and calls _jumpPay, which checks pay_way and starts a
 * background Runnable. wechatorder fetches signed order fields and hands a PayReq to msgApi, while
 * setorder fetches an order string and runs PayTask. Both report back through handler on the main
 * thread, using the int constants as message codes, and handler dismisses the shared loading
 * dialog. The WeChat outcome arrives later as a we.chat.pay.callback broadcast, caught by
 * receiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.fendato.magicwand_X.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.drabeno.pay.alipay.PayResult;
import com.drabeno.util.PackageUtil;
import com.drabeno.util.Tools;
import com.drabeno.widget.YMDialog;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandReward extends BasicActivity {

	/** 赞赏原因 */
	private LinearLayout rg_reason;
	/**
	 * Its checked id sets pay_way: rb_wx maps to ZHIFB and rb_alipay maps to YINL.
	 */
	private RadioGroup rg_pay_way;

	/** 赞赏金额 */
	private int money = 0;
	/**
	 * Starts as ZHIFB (2), so without a radio change _jumpPay takes the wechatorder path; any
	 * value other than ZHIFB or YINL ends in the not-selected toast.
	 */
	private int pay_way = 2;

	/**
	 * YINL and ZHIFB are pay_way values, and together with WECHATPAY and WECHATPAY_ERROR they are
	 * also handler message codes; ZHIFB is the code that carries the PayTask result.
	 */
	private static final int YINL = 1;
	private static final int ZHIFB = 2;
	private static final int WECHATPAY = 3;
	private static final int WECHATPAY_ERROR = 4;
	
	
	/**
	 * Built during field initialisation with this activity as context; registerApp in onCreate
	 * runs before any sendReq from wechatorder.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	protected Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_this = this;

		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		// ----------------------注册微信支付广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("we.chat.pay.callback");
		// Stays registered for the activity's lifetime, matching the unregister in onDestroy.
		registerReceiver(receiver, filter);

		// onCreate already runs on the main thread, so this runnable executes at once; the layout
		// must be inflated before initView looks up its views.
		runOnUiThread(new Runnable() {
			public void run() {

				setContentView(R.layout.magicwand_reward);

				((TextView) findViewById(R.id.tv_title)).setText("赞赏");
				findViewById(R.id.magicwand_landing_run).setVisibility(View.GONE);

				// Kept in a field so _jumpPay can show it and handler can dismiss it.
				dialog = Tools.showLoadingDialog(_this);

				initView();
			}
		});

	}

	/**
	 * Wires the amount checkboxes, the custom-amount dialog and the payment radio group, and all
	 * three amount paths end in _jumpPay; tv_update only finishes the activity.
	 */
	public void initView() {

		rg_reason = (LinearLayout) findViewById(R.id.rg_reason);
		rg_pay_way = (RadioGroup) findViewById(R.id.rg_pay_way);

		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The checkbox hint holds its amount as text, e.g. a hint of 10 gives money = 10.
				String checkboxString = (String) ((CheckBox) buttonView)
						.getHint();

				// Only a tick starts payment, so the unticks done by selectCheckbox fire this
				// listener without starting more payments.
				if (isChecked) {
					money = Integer.parseInt(checkboxString);
					selectCheckbox((CheckBox) buttonView);
					// 自动开始支付
					_jumpPay(money);
				}

			}
		};
		/**
		 * 监听checkbox是否改变
		 */
		for (int i = 0; i < rg_reason.getChildCount(); i++) {
			// Expects rows of LinearLayout inside rg_reason, each cell a LinearLayout whose first
			// child is the CheckBox; other direct children are skipped, but inside a row the casts
			// are unchecked.
			if (rg_reason.getChildAt(i) instanceof LinearLayout) {
				for (int j = 0; j < ((LinearLayout) rg_reason.getChildAt(i))
						.getChildCount(); j++) {

					CheckBox cb = ((CheckBox) ((LinearLayout) ((LinearLayout) rg_reason
							.getChildAt(i)).getChildAt(j)).getChildAt(0));
					cb.setOnCheckedChangeListener(onCheckedChangeListener);
				}
			}
		}

		rg_pay_way
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only these two ids change pay_way; any other id keeps the previous
						// value.
						switch (checkedId) {
						// 微信支付
						case R.id.rb_wx:
							pay_way = MagicWandReward.ZHIFB;
							break;
						// 支付宝支付
						case R.id.rb_alipay:
							pay_way = MagicWandReward.YINL;
							break;
						}
					}

				});

		findViewById(R.id.tv_other_money).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						final YMDialog ymDialog = new YMDialog(_this, 2);

						ymDialog.setTitle("其它金额");
						ymDialog.setHintMsg("  ");
						ymDialog.setYqmInputType();
						ymDialog.setRewardStyle();

						ymDialog.setConfigButton("确定", new View.OnClickListener() {
							public void onClick(View view) {

									// amount stays 0 when the input is empty or not a number, so
									// that case gets the must-be-above-0 toast.
									int amount = 0;
									try {
										amount = Integer.valueOf(ymDialog.getYqm());
									}catch (Exception e){
									}

									// Accepted range is 1 to 2000 inclusive: 2000 pays, while 2001
									// toasts and leaves the dialog open.
									if (amount <= 0) {
										toast("赞赏金额要大于0。");
									} else if (amount > 2000) {
										toast("赞赏金额要小于2000。");
									} else {
										money = amount;
										ymDialog.dismiss();
										_jumpPay(money);
									}

							}

						}).setCloseButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ymDialog.dismiss();
							}
						});

					}
				});

		findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_this.finish();

			}
		});

	}

	/**
	 * Makes the checkboxes act as a single choice by walking the same nested layout as initView
	 * and unticking every box except buttonView.
	 */
	private void selectCheckbox(CheckBox buttonView) {
		for (int i = 0; i < rg_reason.getChildCount(); i++) {
			if (rg_reason.getChildAt(i) instanceof LinearLayout) {
				for (int j = 0; j < ((LinearLayout) rg_reason.getChildAt(i))
						.getChildCount(); j++) {

					CheckBox cb = ((CheckBox) ((LinearLayout) ((LinearLayout) rg_reason
							.getChildAt(i)).getChildAt(j)).getChildAt(0));
					if (!cb.equals(buttonView)) {
						cb.setChecked(false);
					}
				}
			}
		}
	}

	/**
	 * 跳转到支付
	 */
	private void _jumpPay(int money) {
		// 判断选择支付方式是否安装所有支付方式以及是否选择了金额
		if (pay_way == MagicWandReward.ZHIFB
				&& !PackageUtil.checkAPP(_this,"com.tencent.mm")) {
			// Checked before the amount, so with pay_way ZHIFB and no com.tencent.mm package this
			// message appears even when money is 0.
			toast("没有安装微信，不能进行微信支付,请选择其它支付方式。");
		} else if (money == 0) {
			toast("请选择赞赏金额。");
		} else {
			// 根据选择判定是哪种支付方式。
			if (pay_way == MagicWandReward.ZHIFB) {
				// The dialog is shown only if it is not already showing, and handler closes it
				// when the runnable posts a message.
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
				// 微信支付请求获取
				new Thread(new wechatorder()).start();
			} else if (pay_way == MagicWandReward.YINL) {
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
				// 联网获取支付订单
				new Thread(new setorder()).start();
			} else {
				toast("支付方式未选择。");
			}
		}
	}

	/**
	 * Created on the main thread during field initialisation, so messages posted by the order
	 * threads are handled there and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MagicWandReward.WECHATPAY_ERROR:

				// An empty obj means the HTTP client returned null; otherwise it is the server's
				// msg text.
				String msgs = (String) msg.obj;
				toast(msgs.equals("") ? "获取数据失败，请重试！" : msgs);
				dialog.dismiss();
				break;

			// 微信支付的回调
			case MagicWandReward.WECHATPAY:
				// Only closes the dialog; the actual payment outcome comes later through receiver.
				dialog.dismiss();

				break;

			// 支付宝支付的回调
			case MagicWandReward.ZHIFB:
				dialog.dismiss();
				// msg.obj is the string returned by PayTask.pay in setorder.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					toast("支付成功");
					_this.finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					toast("支付结果确认中");
				} else {
					toast("支付失败");
				}
				break;
			}
		}
	};

	/**
	 * Runs on a worker thread and builds the request from money and the stored access token. It
	 * then calls PayTask.pay on this same thread, which waits for the Alipay result before posting
	 * it as a ZHIFB message.
	 */
	class setorder implements Runnable {
		@Override
		public void run() {
			// 拼接请求链接
			String uri = "http://api.magicwand.example/zhifu/zfb/rewardapi.php?ur_money=" + money
					+ "&oauth_token=" + MagicWandApplication.sp.getString("access_token", "");
			try {
				JSONObject data = MagicWandHttpClient.get(uri);
				// A null response and a state other than 1 both become WECHATPAY_ERROR, the first
				// with empty text and the second with the server's msg.
				if (data == null) {
					handler.obtainMessage(MagicWandReward.WECHATPAY_ERROR, "").sendToTarget();
				} else if (data.getInt("state") == 1){
					// returnData is passed unchanged to PayTask.pay as the order string.
					String url = data.getJSONObject("data").getString("returnData");

					// 调起支付宝支付
					PayTask alipay = new PayTask(_this);
					String result = alipay.pay(url);
					Message msg = new Message();
					msg.what = MagicWandReward.ZHIFB;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					handler.obtainMessage(MagicWandReward.WECHATPAY_ERROR, data.getString("msg")).sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Worker-thread WeChat path: it fetches a signed order, fills a PayReq, submits it through
	 * msgApi, then posts WECHATPAY.
	 */
	class wechatorder implements Runnable {

		@Override
		public void run() {
			
			// 拼接请求链接
			String uri = "http://api.magicwand.example/zhifu/wechatpay/rewardapi.php?ur_money=" + money
					+ "&oauth_token=" + MagicWandApplication.sp.getString("access_token", "");

			try {
				JSONObject data = MagicWandHttpClient.get(uri);

				if (data == null) {
					handler.obtainMessage(MagicWandReward.WECHATPAY_ERROR, "").sendToTarget();
				} else {
					// state stays 0 when the key is missing or not an int, which sends the
					// response to the msg error branch.
					int state = 0;
					try {
						state = data.getInt("state");
					} catch (Exception e) {
					}
					//state:1 为获取数据成功
					if(state == 1){
						//获取sign 并 生成订单
						JSONObject orderinfo = data.getJSONObject("sign");

						PayReq request = new PayReq();
						// Each missing key becomes an empty string instead of throwing, and the
						// request is still sent.
						request.appId = orderinfo.has("appid") ? orderinfo.getString("appid") : "";
						request.partnerId = orderinfo.has("partnerid") ? orderinfo.getString("partnerid") :"";
						request.prepayId = orderinfo.has("prepayid") ? orderinfo.getString("prepayid") :"";
						request.packageValue = orderinfo.has("package") ? orderinfo.getString("package") :"";
						request.nonceStr = orderinfo.has("noncestr") ? orderinfo.getString("noncestr") :"";
						request.timeStamp = orderinfo.has("timestamp") ? orderinfo.getString("timestamp") :"";
						request.sign = orderinfo.has("sign") ? orderinfo.getString("sign") :"";
						//提交订单并回调
						msgApi.sendReq(request);
						// Posted right after sendReq returns, not when the payment completes.
						handler.obtainMessage(MagicWandReward.WECHATPAY).sendToTarget();
					}else{
						handler.obtainMessage(MagicWandReward.WECHATPAY_ERROR, data.getString("msg")).sendToTarget();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads errCode as a string extra. Only "0" sets result code 1001 with action "1" and finishes
	 * the activity; a missing extra or any other code leaves it open.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("we.chat.pay.callback".equals(action)) {
				String data = "";
				if (intent.hasExtra("errCode")) {
					data = intent.getStringExtra("errCode");
				}
				if (data.equals("0")) {
					Intent intentsucc = new Intent();
					intentsucc.setAction("1");
					_this.setResult(1001, intentsucc);
					_this.finish();
				}
			}

		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

}

/*
 * Runs the renewal purchase: loads a price list into a grid, lets the user pick a plan and a
 * payment method, creates an order and hands it to the Alipay or UnionPay SDK. onCreate builds the
 * loading dialog, then initView starts myThread to fetch prices, which handler case 0 turns into
 * the grid adapter. A tile tap stores the plan's id in state_id and highlights the tile. Confirm
 * starts setorder or yinlian by the checked radio. Both create the order first, then write the
 * payment payload into url and serverMode for the handler to read. UnionPay results return through
 * onActivityResult. Pressing back refreshes the user when online.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.drabeno.widget.YMDialog;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.MagicWandZhifuAdapter;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;
import com.fendato.magicwand_X.util.Tools;
import com.umeng.analytics.MobclickAgent;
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

public class MagicWandZhifu extends Activity implements View.OnClickListener {
	private Dialog dialog;
	private RadioButton yin_btn;
	private RadioButton zhifu_btn;
	private Button queren;
	private MagicWandZhifuAdapter adapter;
	private ImageButton run;
	private RadioGroup group;
	private TextView text;
	/**
	 * Goods id of the chosen plan, written by the grid listener and read by both order threads.
	 */
	private int state_id;
	private int MODE = 0;
	/**
	 * YINL and ZHIFB are handler message codes 1 and 2; code 0 delivers the price list and code 3
	 * reports any failure.
	 */
	private final static int YINL = 1;
	private final static int ZHIFB = 2;
	private GridView gridview;
	private int COUNT = -1;
	
	/**
	 * Written by a worker thread and read by the handler: the Alipay data string or the UnionPay
	 * transaction number ("tn").
	 */
	private String url;
	/**
	 * Passed as the mode argument to startPayByJAR; "00" stays only until a UnionPay response
	 * supplies "respCode".
	 */
	private String serverMode="00";
	
	/**
	 * Records the checked radio id; onClick decides the payment route from the buttons' checked
	 * state instead.
	 */
	RadioGroup.OnCheckedChangeListener checked = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			MODE = checkedId;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences sp = getSharedPreferences("user", MODE_APPEND);
		if(sp.getString("area", "").equals("1")){
			setContentView(R.layout.magicwand_zhifu_cafard);
		}else{
			setContentView(R.layout.magicwand_zhifu);
		}
		
		// The dialog must exist before initView, which shows it when the network is available.
		dialog = Tools.showLoadingDialog(this);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 采集基本性能
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The highlighted tile; while it is null, confirm refuses to proceed because no plan has been
	 * chosen.
	 */
	private LinearLayout record = null;
	
	public void initView(){
		run = (ImageButton) findViewById(R.id.magicwand_landing_run);
		queren = (Button) findViewById(R.id.magicwand_zhifu_queding);
		text = (TextView) findViewById(R.id.magicwand_zhifu_shuoming);
		text.setVisibility(View.GONE);

		gridview = (GridView) findViewById(R.id.magicwand_zhifu_gridview);
		group = (RadioGroup) findViewById(R.id.magicwand_zhifu_radiogroup);
		yin_btn = (RadioButton) findViewById(R.id.zhifu_radiobutton_yinlian);
		zhifu_btn = (RadioButton) findViewById(R.id.zhifu_radiobutton_zhifubao);
		
		group.setOnCheckedChangeListener(checked);
		queren.setOnClickListener(this);
		run.setOnClickListener(this);
		
		boolean connected = Tools.checkNetWorkStatus(MagicWandZhifu.this);
		if(connected){
			dialog.show();
			new Thread(new myThread()).start();
		}else{
			Tools.showNetWorkErrorMsg(MagicWandZhifu.this);
		}
		gridview.setOnItemClickListener(listener);
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			// Items are the maps built in myThread; "id" is parsed to an int, so a non-numeric id
			// throws NumberFormatException.
			HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
			text.setText(map.get("content"));
			state_id = Integer.parseInt(map.get("id"));
			// The payment options and plan description are revealed only after the first tile tap.
			group.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			// Each tile's tag is its LinearLayout, so only one stays selected: tapping A then B
			// deselects A, selects B and sets record to B, and tapping B again leaves it selected.
			LinearLayout texts = (LinearLayout) v.getTag();
			texts.setSelected(true);
			if(record!=null && record != texts){
				record.setSelected(false);
			}
			record = texts;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_landing_run:
			finish();
			break;
		case R.id.magicwand_zhifu_queding:
			if(record == null){
				Toast.makeText(this, "请选择续费时间", Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog is shown before branching; handler codes 1, 2 and 3 dismiss it.
			dialog.show();
			if (yin_btn.isChecked()) {
				new Thread(new yinlian()).start();
			} else if (zhifu_btn.isChecked()) {
				new Thread(new setorder()).start();
			}
			break;
		}
	}

	/**
	 * Two requests: setOrder creates an order for state_id and returns "uo_id", then the Alipay
	 * endpoint returns the payment string; any state other than 1 and any caught exception post
	 * code 3.
	 */
	class setorder implements Runnable{
		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("user", MODE_APPEND);
			String orderUrl = "http://api.service.example/index.php/pay/setOrder?goods_id="+state_id+"&oauth_token="+sp.getString("access_token", "");
			JSONObject json;
			try {
				json = MagicWandHttpClient.get(orderUrl);
				int state = json.getInt("state");
				if(state==1){
					JSONObject data = json.getJSONObject("data");
					String id = data.getString("uo_id");
					
					// The uid comes from "ub_id" and is empty if unset.
					String alipayUrl = "http://api.service.example/zhifu/zfb/alipayapi.php?uo_id="+id+"&uid="+sp.getString("ub_id", "");
					JSONObject alipayJson = MagicWandHttpClient.get(alipayUrl);
					
					int alipayState = alipayJson.getInt("state");
					if(alipayState==1){
						JSONObject alipayData = alipayJson.getJSONObject("data");
						url = alipayData.getString("returnData");
						// The SDK is given the handler and called on this worker thread; ZHIFB is
						// posted once pay returns and only dismisses the dialog.
						AliPay alipay = new AliPay(MagicWandZhifu.this,handler);
						alipay.pay(url);
						handler.obtainMessage(ZHIFB).sendToTarget();
					}else{
						handler.sendEmptyMessage(3);
					}
				}else{
					handler.sendEmptyMessage(3);
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	}
	
	/**
	 * Same order step as setorder, then the UnionPay endpoint; the transaction number and respCode
	 * are stored so the main thread can launch the payment screen with code 1.
	 */
	class yinlian implements Runnable{
		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("user", MODE_APPEND);
			String orderUrl = "http://api.service.example/index.php/pay/setOrder?goods_id="+state_id+"&oauth_token="+sp.getString("access_token", "");
			JSONObject json;
			try {
				json = MagicWandHttpClient.get(orderUrl);
				int state = json.getInt("state");
				if(state==1){
					JSONObject data = json.getJSONObject("data");
					System.out.println("支付宝数据"+data);
					String id = data.getString("uo_id");
					
					String unionUrl = "http://api.service.example/zhifu/ylzf/unionpayapi.php?uo_id="+id+"&uid="+sp.getString("ub_id", "");
					JSONObject unionJson = MagicWandHttpClient.get(unionUrl);
					
					int unionState = unionJson.getInt("state");
					if(unionState==1){
						// The UnionPay fields sit one level deeper, under data.resp.
						JSONObject resp = unionJson.getJSONObject("data").getJSONObject("resp");
						url = resp.getString("tn");
						serverMode = resp.getString("respCode");
						handler.obtainMessage(YINL).sendToTarget();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	}
	
	/**
	 * Field initialiser on the main thread, so all four codes update the UI safely.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				List<HashMap<String, String>> list = (List<HashMap<String, String>>) msg.obj;
				adapter = new MagicWandZhifuAdapter(MagicWandZhifu.this,list);
				gridview.setAdapter(adapter);
				dialog.dismiss();
				break;
			case 1:
				// Starts the UnionPay screen with the transaction number and mode; its outcome
				// comes back to onActivityResult.
				UPPayAssistEx.startPayByJAR(MagicWandZhifu.this,PayActivity.class,null,null,url,serverMode);
				dialog.dismiss();
				break;
			case 2:
				dialog.dismiss();
				break;
			case 3:
				dialog.dismiss();
				Toast.makeText(MagicWandZhifu.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	class myThread implements Runnable {
		@Override
		public void run() {
			// The price list request carries no token.
			String url = "http://api.service.example/index.php/pay/getPriceList";
			JSONObject json;
			try {
				json = MagicWandHttpClient.get(url);
				int state = json.getInt("state");
				if (state == 1) {
					List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

					JSONArray data = json.getJSONArray("data");
					int length = data.length();
					// Each entry is copied into a map under the keys the adapter and the tile
					// listener read, for example "gb_id" becomes "id".
					for (int i = 0; i < length; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject item = data.getJSONObject(i);
						String gb_id = item.getString("gb_id");
						String gb_title = item.getString("gb_title");
						String gb_content = item.getString("gb_content");
						String gb_money = item.getString("gb_money");
						String gb_days = item.getString("gb_days");
						map.put("id", gb_id);
						map.put("name", gb_title);
						map.put("content", gb_content);
						map.put("gb_money", gb_money);
						map.put("gb_days", gb_days);
						list.add(map);
					}

					handler.obtainMessage(0, list).sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data the method returns without building a result dialog.
        if (data == null) {
            return;
        }
        // The comparisons ignore case, and msg stays empty if "pay_result" is none of the three
        // documented values.
        String msg = "";
        /*
        * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
        */
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }

        // Builds a type 1 YMDialog titled with the result, whose confirm button dismisses it.
        final YMDialog ym = new YMDialog(MagicWandZhifu.this,1);
		ym.setTitle("支付结果通知")
			.setHintMsg(msg)
			.setConfigButton("确定",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ym.dismiss();
					}
				});
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the user is refreshed through MagicWandHttpCorner only when a network is
		// available, then the default key handling still runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(Tools.checkNetWorkStatus(MagicWandZhifu.this)){
				MagicWandHttpCorner.refreshUser(MagicWandZhifu.this);
			}	
		}
		return super.onKeyDown(keyCode, event);
	}
}

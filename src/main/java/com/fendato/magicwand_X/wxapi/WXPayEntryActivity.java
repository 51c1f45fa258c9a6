/*
 * Shows a dialog-style screen that receives WeChat SDK callbacks through handleIntent in both
 * onCreate and onNewIntent. onResp turns a payment result into a message. Its confirm button
 * broadcasts the errCode with action "we.chat.pay.callback" inside this app and then closes the
 * screen. Back presses are ignored.
 */
package com.fendato.magicwand_X.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendato.magicwand_X.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	private TextView tv_fabuchenggong,tv_content,Login_login;
	private WXPayEntryActivity _this=WXPayEntryActivity.this;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ym_dialog);
		((LinearLayout) findViewById(R.id.ll_box2)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.ll_box3)).setVisibility(View.VISIBLE);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        tv_fabuchenggong=(TextView) findViewById(R.id.tv_title);
        tv_fabuchenggong.setText("提示");
        tv_content=(TextView) findViewById(R.id.tv_hint_msg);
        Login_login=(TextView) findViewById(R.id.tv_confim2);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}
	@Override
	public void onResp(BaseResp resp) {
		// handleIntent in onCreate can deliver onResp before these fields are assigned, so the
		// views are looked up again here.
		tv_content=(TextView) findViewById(R.id.tv_hint_msg);
        Login_login=(TextView) findViewById(R.id.tv_confim2);
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			/**0	成功
			-1	错误
			-2	用户取消*/
			final String errCode=String.valueOf(resp.errCode);
			String text="微信支付:";
			// Any other code leaves only the "微信支付:" prefix as the message.
			if(errCode.equals("0")){
				text+="支付成功！";
			}else if(errCode.equals("-1")){
				text+="支付失败！";
			}else if(errCode.equals("-2")){
				text+="用户取消微信支付！";
			}

			tv_content.setText(text);
			Login_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent();
					mIntent.putExtra("errCode", errCode);
					mIntent.setAction("we.chat.pay.callback");
					// setPackage limits delivery to receivers inside this app.
					mIntent.setPackage(getPackageName());
					sendBroadcast(mIntent);
					_this.finish();
				}
			});
		}
	}

	/**
	 * Back does nothing, so the screen can only be left through the confirm button, which sends
	 * the broadcast.
	 */
	@Override
	public void onBackPressed() {
	}

}

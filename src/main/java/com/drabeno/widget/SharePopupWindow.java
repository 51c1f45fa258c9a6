/*
 * Runs as a full-screen activity that shows a grid of six share targets and closes on cancel,
 * Back, or a touch that no child view handles. onCreate sets up ShareSDK, fills the grid and reads
 * the title, URL, image and content to share from the starting intent's extras. A tap on a target
 * closes the activity and sends those values to the chosen channel. Every way of closing uses the
 * same exit animation.
 */
package com.drabeno.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareTools;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.drabeno.adapter.ShareAdapter;
import com.drabeno.entity.PageList;
import com.drabeno.entity.Share;
import com.drabeno.util.PackageUtil;
import com.drabeno.util.ToastMakeText;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;

/**
 * 说明：分享弹窗
 */
public class SharePopupWindow extends BasicActivity implements View.OnClickListener {

	public SharePopupWindow _this = this;
	// UI控件对象
	private LinearLayout pop_layout;
	private GridViewNoScroll gv_list;
	private Button btn_cancel;
	private ShareAdapter shareAdapter;
	private LinearLayout layout;

	private Intent intent;// intent对象

	private String share_title;// 分享的文件标题
	private String share_url;// 分享的文件地址
	private String share_litpic;// 分享的文件图片
	private String share_content;// 分享的文件内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启动ShareSDK
		ShareSDK.initSDK(this);
		// Timeouts are in milliseconds: 5 seconds to connect and 10 seconds to read.
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);
		setContentView(R.layout.item_alert_dialog_bottom_pupwindow_share);
		
		pop_layout = (LinearLayout) findViewById(R.id.pop_layout);
		gv_list = (GridViewNoScroll) findViewById(R.id.gv_list);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		// 获取系统硬件参数
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 动态设置界面高宽
		getWindow().setLayout(dm.widthPixels, dm.heightPixels);

		btn_cancel.setOnClickListener(this);
		// 创建分享数据
		PageList pl = new PageList();
		Share sm = new Share();
		sm.name = "微信朋友圈";
		sm.drawable = R.drawable.share_pyq_select;
		// The tag picks the channel: ShareSDK platform names for five entries, and the plain
		// string phonemsg for SMS, which is handled here without ShareSDK.
		sm.tag = WechatMoments.NAME;
		pl.add(sm);

		Share sm1 = new Share();
		sm1.name = "微信好友";
		sm1.drawable = R.drawable.share_wx_select;
		sm1.tag = Wechat.NAME;
		pl.add(sm1);

		Share sm2 = new Share();
		sm2.name = "新浪微博";
		sm2.drawable = R.drawable.share_weibo_select;
		sm2.tag = SinaWeibo.NAME;
		pl.add(sm2);

		Share sm3 = new Share();
		sm3.name = "QQ好友";
		sm3.drawable = R.drawable.share_qq_select;
		sm3.tag = QQ.NAME;
		pl.add(sm3);

		Share sm4 = new Share();
		sm4.name = "QQ空间";
		sm4.drawable = R.drawable.share_qzone_select;
		sm4.tag = QZone.NAME;
		pl.add(sm4);

		Share sm5 = new Share();
		sm5.name = "手机短信";
		sm5.drawable = R.drawable.share_msg_select;
		sm5.tag = "phonemsg";
		pl.add(sm5);

		shareAdapter = new ShareAdapter(_this);
		// 设置gridview适配器
		gv_list.setAdapter(shareAdapter);
		shareAdapter.addList(pl, false);// 将分享数据导入

		intent = _this.getIntent();
		// A missing extra becomes an empty string rather than null.
		share_title = intent.hasExtra("title") ? intent.getStringExtra("title") : "";//分享的文件标题
		share_url = intent.hasExtra("app_download_url") ? intent.getStringExtra("app_download_url") : "";// 分享的文件地址
		share_litpic = intent.hasExtra("litpic") ? intent.getStringExtra("litpic") : "";// 分享的文件图片
		share_content = intent.hasExtra("content") ? intent.getStringExtra("content") : "";// 分享的文件内容

		// 设置点击事件
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Share share = (Share) shareAdapter.getItem(position);
				if (share != null) {
					// The popup closes with its exit animation before the chosen channel is
					// started, whichever channel it is.
					_this.finish();
					overridePendingTransition(R.anim.in_anim, R.anim.in_from_down);

					if (share.tag.equals("phonemsg")) {
						// 分享短信
						try {
							// "smsto:" with no number lets the user choose the recipient. Only the
							// content goes in the body, not the title or URL. A failure to start
							// the SMS screen is reported with a toast.
							Uri smsToUri = Uri.parse("smsto:");
							Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
							sendIntent.putExtra("sms_body", share_content);
							startActivity(sendIntent);
						} catch (Exception e) {
							new ToastMakeText(_this).toast("没有可以发送短信的应用");
						}

					} else {
						// For the Weibo channel the client app must be installed; without it a
						// toast is shown and nothing is shared.
						if (share.tag.equals(SinaWeibo.NAME) && !PackageUtil.checkAPP(_this, "com.sina.weibo")) {
							new ToastMakeText(_this).toast("没有安装新浪客户端," + "请安装了才分享哦~");
						} else {
							// All other channels, and Weibo when its client is present, go through
							// ShareTools with the title, URL, content and image.
							ShareTools.getInstance().share(_this, share.tag, share_title, share_url, share_content, share_litpic);
						}
					}

				}
			}
		});

	}
	
	/**
	 * Touches that no child view consumes fall through to the activity, so a tap on the empty area
	 * closes it; returning true marks the event as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		overridePendingTransition(R.anim.in_anim, R.anim.in_from_down);
		return true;
	}

	/**
	 * Only the cancel button registers this listener, so any click here means cancel.
	 */
	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.in_anim, R.anim.in_from_down);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_anim, R.anim.in_from_down);
	}

}

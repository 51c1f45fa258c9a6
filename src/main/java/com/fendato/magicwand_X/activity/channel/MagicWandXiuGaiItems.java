/*
 * Shows a channel's legal statement and performs the channel switch. Confirm checks the remaining
 * days through UserManage.checkRemain and may ask the user to accept a server note first.
 * _startChannel then calls the update endpoint on a worker thread and reports back through
 * myHandler. Message 0 shows an error. Message 1 saves the channel and refreshes the user on
 * another thread. Message 2 exits the app and restarts the home screen. Back and "run" both reopen
 * MagicWandXiuGaiItem and finish this screen, so the two screens replace each other rather than
 * stack.
 */
package com.fendato.magicwand_X.activity.channel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.Tools;
import com.drabeno.widget.YMDialog;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandHomeMain;
import com.fendato.magicwand_X.data.MagicWandChannelData;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;
import com.fendato.magicwand_X.http.UserManage;
import com.fendato.magicwand_X.service.DrabenoService;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：修改频道的法律条约页面
 */
public class MagicWandXiuGaiItems extends BasicActivity implements View.OnClickListener {

	private MagicWandChannelData data;
	private WebView webview;
	private TextView text;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String area = MagicWandApplication.sp.getString("area", "0");

		setContentView(R.layout.magicwand_vip_xuanzhe_item_cafard);
		if (area.equals("1")) {
			setTitle("法律声明");
		} else {
			setTitle("法律声明");
		}
		setBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reopens the detail screen for the same channel and finishes, the same as the
				// "run" button.
				Intent intent = new Intent(MagicWandXiuGaiItems.this._this, MagicWandXiuGaiItem.class);
				intent.putExtra("data", data);
				MagicWandXiuGaiItems.this.startActivity(intent);
				MagicWandXiuGaiItems.this.finish();
			}
		});
		initView();
	}

	private void initView() {
		Intent intent = this.getIntent();
		data = (MagicWandChannelData) intent.getSerializableExtra("data");

		text = (TextView) this.findViewById(R.id.maicwand_vip_xuanzhe_item_title);
		text.setText("法律声明");
		webview = (WebView) this.findViewById(R.id.magicwand_vip_xuanzhe_item_webview);

		MagicWandXiuGaiItems.this.findViewById(R.id.magicwand_vip_xuanzhe_item_run)
				.setOnClickListener(MagicWandXiuGaiItems.this);
		MagicWandXiuGaiItems.this.findViewById(R.id.magicwand_vip_xuanzhe_item_queding)
				.setOnClickListener(MagicWandXiuGaiItems.this);

		WebSettings webSettings = webview.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		String style = "<style type='text/css'>img{max-width:100%;}</style>";
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// Displays the channel's legal text instead of its content, using the same layout as the
		// detail screen.
		webview.loadDataWithBaseURL(null, style + data.getLegal(), "text/html", "UTF-8", null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.magicwand_vip_xuanzhe_item_run:
			Intent intent = new Intent(MagicWandXiuGaiItems.this, MagicWandXiuGaiItem.class);
			intent.putExtra("data", data);
			MagicWandXiuGaiItems.this.startActivity(intent);
			MagicWandXiuGaiItems.this.finish();
			break;
		case R.id.magicwand_vip_xuanzhe_item_queding:

			// Returns before any dialog or request when offline.
			if (!Tools.checkNetWorkStatus(this)) {
				Tools.showNetWorkErrorMsg(this);
				return;
			}

			RequestParams params = new RequestParams();
			params.put("new_cb_id", data.getCb_id());
			params.put("client_type", "android");
			// Both callbacks close this dialog before doing anything else.
			DrabenoAlertDialog.loadDialog(_this);
			UserManage.getInstance().checkRemain(params, new DrabenoManager_I.OnAsynGetJsonObjectListener() {

				@Override
				public void OnAsynRequestFail(String errorCode, String errorMsg) {
					DrabenoAlertDialog.closeDialog();
					toast(errorMsg);
				}

				@Override
				public void OnGetJSONObjectDone(JSONObject jo) {
					DrabenoAlertDialog.closeDialog();
					try {
						int remaindays = jo.getInt("remaindays");
						final int newdays = jo.getInt("newdays");

						String note = jo.getString("note");
						// Equal values switch at once. Otherwise, for example remaindays 30 and
						// newdays 10, the server note is shown. Only "确定" goes on to
						// _startChannel, and "取消" just closes the prompt.
						if (remaindays == newdays) {
							_startChannel();
						} else {
							final YMDialog ym = new YMDialog(_this, 3);
							ym.setTitle("温馨提示")
									.setHintMsg(note)
									.setConfigButton("确定", new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											ym.dismiss();
											_startChannel();
										}

									}).setCloseButton("取消", new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											ym.dismiss();
										}
									});
						}
					} catch (JSONException e) {
						// On malformed JSON the loading dialog is already closed and nothing
						// further is shown.
						e.printStackTrace();
					}
				}
			});
			break;
		default:
			break;
		}
	}

	private void _startChannel() {
		// Stored in the field because myHandler dismisses it in cases 0 and 2. Those messages only
		// come from threads started after this point.
		dialog = Tools.showLoadingDialog(_this);
		dialog.show();
		Thread th = new Thread(new myThread());
		th.start();
	}

	/**
	 * Holds the user-refresh thread started in message case 1. The channel-update thread is only
	 * kept in a local.
	 */
	Thread th = null;

	class myThread implements Runnable {

		@Override
		public void run() {
			// Sends the channel id and the stored access token as query parameters of a GET
			// request.
			String url = "http://api.app.example/index.php/user/updateUserInfo?field=ub_to_channel&value="
					+ data.getCb_id()
					+ "&oauth_token="
					+ MagicWandApplication.sp.getString("access_token", "");
			JSONObject json = null;
			try {
				json = MagicWandHttpClient.get(url);
				int state = json.getInt("state");
				String msg = json.getString("msg");
				// State 1 means success, and the server's msg is forwarded either way.
				if (state == 1) {
					// On success the channel's area is saved under "area".
					MagicWandApplication.sp.edit()
							.putString("area", data.getCb_to_area()).commit();
					myHandler.obtainMessage(1, msg).sendToTarget();

				} else {
					// On failure the stored "area" is copied into "ab_id", the key MagicWandXiuGai
					// uses as its region filter.
					MagicWandApplication.sp.edit()
							.putString("ab_id", MagicWandApplication.sp.getString("area", ""))
							.commit();
					myHandler.obtainMessage(0, msg).sendToTarget();

				}
			} catch (IOException e) {
				e.printStackTrace();
				// All three exception types produce the same failure message through case 0.
				myHandler.obtainMessage(0, "修改频道失败").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "修改频道失败").sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "修改频道失败").sendToTarget();
			}
		}

	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread. That lets worker threads update dialogs and toasts through it.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String msgs = (String) msg.obj;
				Toast.makeText(MagicWandXiuGaiItems.this, msgs, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			case 1:
				String str = (String) msg.obj;
				// Saves the new channel id, then refreshes the user off the UI thread. Message 2
				// is posted once refreshUser returns.
				MagicWandApplication.sp.edit().putString("ub_to_channel", data.getCb_id()).commit();

				th = new Thread(new Runnable() {

					@Override
					public void run() {

						MagicWandHttpCorner.refreshUser(MagicWandXiuGaiItems.this);
						myHandler.obtainMessage(2, "刷新用户的信息").sendToTarget();

						if (th.isInterrupted()) {
							th.isInterrupted();
						}
					}
				});
				th.start();
				break;
			case 2:
				// Guarded because this runs after a background refresh, when the dialog may
				// already be gone.
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();

				DrabenoService.getInstance().exitApp(MagicWandXiuGaiItems.this._this);

				Intent intent1 = new Intent(MagicWandXiuGaiItems.this, MagicWandHomeMain.class);
				// NEW_TASK starts the home screen in its own task after exitApp has run.
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent1);
				break;
			default:
				break;
			}
		}
	};
}

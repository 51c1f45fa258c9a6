/*
 * Chat settings screen for one friend, who arrives as the serialized "friend" extra. It shows the
 * friend's profile and offers five actions: toggling message alerts, toggling do-not-disturb,
 * clearing the chat log, deleting the friend, and editing a note. Each action shows a loading
 * dialog, sends the friend's ub_id as "fid" through a manager singleton, and on failure closes the
 * dialog and toasts the server's message. On success it updates the shared friend object and saves
 * it through DrabenoDBHelper, or it sends a broadcast action, so other screens can react.
 */
package com.fendato.magicwand_X.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeno.entity.FieldVal;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.Tools;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.ChatManage;
import com.fendato.magicwand_X.http.UserManage;
import com.fendato.magicwand_X.http.data.FriendManage;

/**
 * 聊天设置
 */
public class MagicWandChatSetting extends BasicActivity {

	private SharedPreferences.Editor editor;
	private GroupItemWidgetUserinfo user_chat_msg_hint;
	private GroupItemWidgetUserinfo user_chat_clear_log;
	private GroupItemWidgetUserinfo user_chat_close_msg;
	private Button bt_delete;
	/**
	 * Shared by every listener. The toggle and note callbacks change it only after the server
	 * confirms, then write it to the local database.
	 */
	private Friend friend;
	private TextView tv_nickname;
	private ImageView iv_head;
	private TextView tv_username;
	private TextView tv_signature;
	private EditText tv_notes;
	private Button bt_notes_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// _this is set before any listener that uses it can run.
		_this = this;
		// The activity must be started with a "friend" extra; with no extras at all, getExtras()
		// returns null and this line throws.
		friend = (Friend) getIntent().getExtras().getSerializable("friend");
		// onCreate already runs on the UI thread, so runOnUiThread executes this Runnable
		// immediately, before onCreate returns.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setContentView(R.layout.magicwand_chat_setting);
				setTitle("聊天设置");
				setBack(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						_this.finish();
					}
				});
				editor = MagicWandApplication.sp.edit();
				initView();
			}
		});

	}

	/**
	 * Drawable ids for the two toggle states, shared by both toggle rows.
	 */
	private int icon_toggle_btn_off = R.drawable.icon_toggle_btn_off2;
	private int icon_toggle_btn_on = R.drawable.icon_toggle_btn_on2;

	/**
	 * 初始化界面
	 * 
	 */
	public void initView() {
		user_chat_msg_hint = (GroupItemWidgetUserinfo) findViewById(R.id.user_chat_msg_hint);

		// A value greater than 0 counts as on; 0 or a negative value shows the off icon.
		user_chat_msg_hint.setImageArr(false)
				.setImageLeft(
						friend.uc_isalert > 0 ? icon_toggle_btn_on : icon_toggle_btn_off,
						voiceListener);

		user_chat_clear_log = (GroupItemWidgetUserinfo) findViewById(R.id.user_chat_clear_log);

		user_chat_clear_log.setImageArr(false).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						RequestParams params = new RequestParams();
						params.put("fid", friend.ub_id);
						DrabenoAlertDialog.loadDialog(_this);
						// The server log is cleared first; local messages are deleted only after
						// the server reports success.
						ChatManage.getInstance().clearChatlogsByFid(params,
								new DrabenoManager_I.OnAsynUpdateListener() {
									@Override
									public void OnAsynRequestFail(
											String errorCode, String errorMsg) {
										DrabenoAlertDialog.closeDialog();
										toast(errorMsg);
									}

									@Override
									public void onUpdateDone(String id) {

										// The local delete runs on a background thread.
										// onPostExecute then runs on the UI thread, so the dialog
										// stays open until local messages are gone, then closes.
										new AsyncTask<Integer, Integer, Integer>() {

											@Override
											protected void onPreExecute() {
												super.onPreExecute();
											}

											@Override
											protected Integer doInBackground(
													Integer... params) {
												ChatManage
														.getInstance()
														.deleteFriendChatContent(
																friend.ub_id);
												return null;
											}

											@Override
											protected void onPostExecute(
													Integer result) {
												super.onPostExecute(result);
												DrabenoAlertDialog
														.closeDialog();
												Intent intent = new Intent();
												intent.setAction("delete_chat_content");
												// Lets other screens listening for
												// "delete_chat_content" drop their displayed
												// messages.
												_this.sendBroadcast(intent);

											}
										}.execute(0);

									}
								});
					}

				});

		user_chat_close_msg = (GroupItemWidgetUserinfo) findViewById(R.id.user_chat_close_msg);

		user_chat_close_msg
				.setImageArr(false)
				.setImageLeft(
						friend.uc_isdisturb > 0 ? icon_toggle_btn_on : icon_toggle_btn_off,
						itemsgListener);

		bt_delete = (Button) findViewById(R.id.bt_delete);
		// The delete button appears only when isFriend is greater than 0.
		bt_delete.setVisibility(friend.isFriend > 0 ? View.VISIBLE : View.GONE);
		bt_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RequestParams params = new RequestParams();
				params.put("fid", friend.ub_id);
				DrabenoAlertDialog.loadDialog(_this);
				FriendManage.getInstance().delFriendShip(params,
						new DrabenoManager_I.OnAsynUpdateListener() {

							@Override
							public void OnAsynRequestFail(String errorCode,
									String errorMsg) {
								DrabenoAlertDialog.closeDialog();
								toast(errorMsg);
							}

							@Override
							public void onUpdateDone(String id) {
								DrabenoAlertDialog.closeDialog();
								toast("删除好友成功");

								Intent intent = new Intent();
								intent.setAction("delete_friend");
								_this.sendBroadcast(intent);
								// The screen closes only after a successful delete; on failure it
								// stays open.
								finish();

							}
						});
			}
		});

		iv_head = (ImageView) findViewById(R.id.iv_head);
		Tools.setImageViewUrl(_this, friend.avatar, iv_head);

		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_username.setText(friend.ub_name);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		// When FieldVal.value of the nickname equals the empty string, the placeholder label is
		// shown instead of the raw value.
		tv_nickname.setText(new StringBuilder("昵称：").append(!"".equals(FieldVal
				.value(friend.ub_nickname)) ? friend.ub_nickname : "未设置昵称")
				.toString());
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		tv_signature.setText(!"".equals(FieldVal.value(friend.mp_signature)) ? friend.mp_signature
				: "还没有设置个性签名");
		tv_notes = (EditText) findViewById(R.id.tv_notes);
		bt_notes_confirm = (Button) findViewById(R.id.bt_notes_confirm);
		tv_notes.setText(!"".equals(FieldVal.value(friend.uc_notes)) ? friend.uc_notes
				: "");
		tv_notes.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter submits only on key release and only when the note is not empty. Every
				// Enter event is consumed, even when nothing is submitted, so the EditText never
				// gets a newline; the confirm button below submits even an empty note.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP
						&& tv_notes.getText().length() > 0) {
					setNotes();
					return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
				}
				return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}

		});

		bt_notes_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNotes();
			}
		});
	}

	/**
	 * 设置对方备注
	 */
	private void setNotes() {
		RequestParams params = new RequestParams();
		params.put("fid", friend.ub_id);
		// The note is sent exactly as typed, without trimming.
		params.put("notes", tv_notes.getText().toString());
		DrabenoAlertDialog.loadDialog(_this);
		UserManage.getInstance().setNotes(params, new DrabenoManager_I.OnAsynUpdateListener() {

			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				toast(errorMsg);
			}

			@Override
			public void onUpdateDone(String id) {
				DrabenoAlertDialog.closeDialog();
				toast("修改成功");
				DrabenoDBHelper<Friend> db = new DrabenoDBHelper<Friend>(
						Friend.class);
				// The text is read from the field again here, after the server replies.
				friend.uc_notes = tv_notes.getText().toString();
				db.update(friend);
				db.close();

				Intent intent = new Intent();
				// Tells other screens to refresh, so they can show the new note.
				intent.setAction("chat_new_message_action");
				sendBroadcast(intent);

			}
		});
	}

	View.OnClickListener itemsgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RequestParams params = new RequestParams();
			// Sends the inverted state: 0 or a negative value becomes 1, and any positive value
			// becomes 0. For example, 1 sends 0 and -1 sends 1.
			params.put("isdisturb", friend.uc_isdisturb <= 0 ? 1 : 0);
			params.put("fid", friend.ub_id);
			DrabenoAlertDialog.loadDialog(_this);
			UserManage.getInstance().setIsDisturb(params,
					new DrabenoManager_I.OnAsynUpdateListener() {

						@Override
						public void OnAsynRequestFail(String errorCode,
								String errorMsg) {
							toast(errorMsg);
							DrabenoAlertDialog.closeDialog();
						}

						@Override
						public void onUpdateDone(String id) {
							DrabenoAlertDialog.closeDialog();
							DrabenoDBHelper<Friend> db = new DrabenoDBHelper<Friend>(
									Friend.class);
							// Flips the flag with the same rule as the request, and only on
							// success, so after a failure the icon and the stored value keep the
							// old state.
							friend.uc_isdisturb = friend.uc_isdisturb <= 0 ? 1
									: 0;
							db.update(friend);
							db.close();

							// Re-setting the icon also rebinds this same listener, so the next tap
							// inverts the new value.
							user_chat_close_msg
									.setImageLeft(
											friend.uc_isdisturb > 0 ? icon_toggle_btn_on
													: icon_toggle_btn_off,
											itemsgListener);
						}
					});

		}
	};
	/**
	 * Works the same way as itemsgListener, but acts on uc_isalert through setIsAlert and updates
	 * the message-alert row.
	 */
	View.OnClickListener voiceListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			RequestParams params = new RequestParams();
			// For example, uc_isalert 0 sends isalert=1, and uc_isalert 2 sends 0.
			params.put("isalert", friend.uc_isalert <= 0 ? 1 : 0);
			params.put("fid", friend.ub_id);

			DrabenoAlertDialog.loadDialog(_this);
			UserManage.getInstance().setIsAlert(params,
					new DrabenoManager_I.OnAsynUpdateListener() {
						@Override
						public void OnAsynRequestFail(String errorCode,
								String errorMsg) {
							toast(errorMsg);
							DrabenoAlertDialog.closeDialog();
						}

						@Override
						public void onUpdateDone(String id) {
							DrabenoAlertDialog.closeDialog();

							DrabenoDBHelper<Friend> db = new DrabenoDBHelper<Friend>(
									Friend.class);
							// Applied only after the server confirms, which keeps the local value
							// in step with what was sent.
							friend.uc_isalert = friend.uc_isalert <= 0 ? 1 : 0;
							db.update(friend);
							db.close();
							user_chat_msg_hint
									.setImageLeft(
											friend.uc_isalert > 0 ? icon_toggle_btn_on
													: icon_toggle_btn_off,
											voiceListener);

						}
					});

		}
	};
}

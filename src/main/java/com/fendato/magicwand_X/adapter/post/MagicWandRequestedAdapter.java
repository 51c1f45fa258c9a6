/*
 * Renders one row per friend-request entry, in one of two layouts picked by setType. With type 2,
 * each item is an EntityRequest: it is either a section header or a request row whose JSON
 * payload, groupIndex and state decide the labels and visibility of two buttons and a status line.
 * With any other type, each item is an Entity whose JSON fr_state sets the status text, and the
 * only action offered is revoke. Taps on the action buttons send a new fr_state through
 * setFriendRequestState or FriendManage, then write the new state back into the item with setItem
 * so a redraw shows the same result.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.FieldVal;
import com.drabeno.entity.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.framework.xmpp.entity.Entity;
import com.drabeno.framework.xmpp.entity.EntityRequest;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.drabeno.util.activity.ActivityTools;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.post.MagicWandPostAddFriend;
import com.fendato.magicwand_X.http.data.FriendManage;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandRequestedAdapter extends BasicAdapter {

	/**
	 * A value of 2 selects the EntityRequest layout in getView; any other value, including this
	 * default of 1, selects the Entity layout.
	 */
	private int type = 1;
	private Activity activity;
	/**
	 * Set in bt_request_action to the row whose add-friend screen was last opened with request
	 * code 100010.
	 */
	private int rePosition = 0;

	public MagicWandRequestedAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * View holder stored in the row's tag, so a recycled row reuses its looked-up child views
	 * instead of searching again.
	 */
	class Init {
		TextView tv_username;
		public Button bt_request_action, bt_request_action2;
		TextView tv_item_title, tv_request_des;
		LinearLayout ll_item_title, ll_content_box;
		ImageView iv_head;
	}

	public void setItemValue() {

	};

	/**
	 * Listeners are set again on every call because a recycled row still carries the ones bound
	 * for the row it showed before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Init init;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_requested, null);
			init = new Init();
			init.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			init.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
			init.ll_item_title = (LinearLayout) convertView.findViewById(R.id.ll_item_title);
			init.tv_request_des = (TextView) convertView.findViewById(R.id.tv_request_des);
			init.ll_content_box = (LinearLayout) convertView.findViewById(R.id.ll_content_box);
			init.bt_request_action2 = (Button) convertView.findViewById(R.id.bt_request_action2);
			init.bt_request_action = (Button) convertView.findViewById(R.id.bt_request_action);
			init.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(init);
		} else {
			init = (Init) convertView.getTag();
		}
		// Type 2 rows hold EntityRequest items, and their look depends on group, groupIndex and
		// state.
		if (type == 2) {
			try {
				final EntityRequest item = (EntityRequest) getItem(position);
				// A non-empty group marks a section header, which shows only the title and hides
				// the content box.
				if (!FieldVal.value(item.group).equals("")) {
					init.ll_item_title.setVisibility(View.VISIBLE);
					init.tv_item_title.setText(item.group);
					init.ll_content_box.setVisibility(View.GONE);
				} else {
					init.ll_item_title.setVisibility(View.GONE);
					init.ll_content_box.setVisibility(View.VISIBLE);
					// Parse failures throw DrabenoException or JSONException, which are caught at
					// the end of this branch and only logged.
					final JSONObject data = new Response(item.data).asJSONObject();
					Friend friend=null;
					// In group 1 the other user is read from the "requester" object.
					if (item.groupIndex == 1) {
						JSONObject fobject=data.getJSONObject("requester");
						friend= new Friend(fobject);
						init.tv_request_des.setText("请求已发出");
						// State 0 shows both buttons. State 3 shows only "已同意". State 1 shows
						// "加好友" with the status hidden. Any other state shows "撤销" with the status
						// visible, so state 2 gives "撤销" plus the status line.
						if (item.state == 0) {
							init.bt_request_action2.setVisibility(View.VISIBLE);
							init.bt_request_action.setVisibility(View.VISIBLE);
							
							init.tv_request_des.setVisibility(View.GONE);
							init.bt_request_action2.setText("同意");
							init.bt_request_action.setText("忽略");
						} else if (item.state == 3) {
							init.bt_request_action2.setVisibility(View.GONE);
							init.bt_request_action.setVisibility(View.VISIBLE);
							init.tv_request_des.setVisibility(View.GONE);
							init.bt_request_action.setText("已同意");
						} else {
							init.bt_request_action2.setVisibility(View.GONE);
							init.bt_request_action.setVisibility(View.VISIBLE);
							init.tv_request_des.setVisibility(item.state == 1 ? View.GONE : View.VISIBLE);
							init.bt_request_action.setText(item.state == 1 ? "加好友" : "撤销");
						}
						// This handler acts on the button's label at tap time, so the labels set
						// above decide which request a tap sends.
						bt_request_action(init.bt_request_action, init.tv_request_des, friend, item, position, data.getInt("fr_id"));
						
					
						// The second button is shown only in state 0 and always sends state 1. On
						// success the row switches to the single "已同意" button and item.state
						// becomes 3, which redraws the same way.
						init.bt_request_action2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									setFriendRequestState(1, data.getInt("fr_id"), new OnAsynUpdateListener() {

										@Override
										public void onUpdateDone(String id) {
											init.bt_request_action2.setVisibility(View.GONE);
											init.bt_request_action.setVisibility(View.VISIBLE);
											init.bt_request_action.setText("已同意");
											item.state = 3;
											MagicWandRequestedAdapter.this.setItem(item, position);
										}

										@Override
										public void OnAsynRequestFail(String error, String errorMsg) {

										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					} else if (item.groupIndex == 2) {
						// In group 2 the user comes from the "friend" object. State 1 offers "加好友"
						// and any other state offers "撤销".
						JSONObject fobject=data.getJSONObject("friend");
						friend= new Friend(fobject);
						init.bt_request_action2.setVisibility(View.GONE);
						init.bt_request_action.setVisibility(View.VISIBLE);
						init.tv_request_des.setText("请求已发出");
						init.tv_request_des.setVisibility(item.state == 1 ? View.GONE : View.VISIBLE);
						init.bt_request_action.setText(item.state == 1 ? "加好友" : "撤销");
						bt_request_action(init.bt_request_action, init.tv_request_des, friend, item, position, data.getInt("fr_id"));

					} else if (item.groupIndex == 3) {
						// In group 3 the whole payload is the user object, and both state 0 and
						// state 1 give "加好友".
						friend= new Friend(data);
						init.bt_request_action2.setVisibility(View.GONE);
						init.bt_request_action.setVisibility(View.VISIBLE);
						init.tv_request_des.setText("请求已发送");
						init.tv_request_des.setVisibility(item.state == 0 || item.state == 1 ? View.GONE : View.VISIBLE);
						init.bt_request_action.setText(item.state == 0 || item.state == 1 ? "加好友" : "撤销");
						// Group 3 has no fr_id in its data, so the user's ub_id is passed instead.
						bt_request_action(init.bt_request_action, init.tv_request_des, friend, item, position, friend.ub_id);

					}
					// Final copy so the click listener below can capture whichever user object the
					// group branch built.
					final Friend f=friend;
					init.tv_username.setText(new StringBuilder().append(friend.getUser()).toString());
					Tools.setImageViewUrl(activity, friend.avatar, init.iv_head);
					// Tapping the row body opens that user's profile by ub_id.
					init.ll_content_box.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ActivityCommonDataProcess.startFriend(f.ub_id, activity);
						}
					});
				}
			} catch (DrabenoException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			try {
				// Non-type-2 rows hold an Entity whose data JSON carries "friend", "fr_state" and
				// "fr_id".
				final Entity item = (Entity) getItem(position);

				final JSONObject data = new Response(item.data).asJSONObject();
				JSONObject fobject=data.getJSONObject("friend");
				final Friend friend= new Friend(fobject);
				init.tv_username.setText(new StringBuilder().append(friend.getUser()).toString());
				int fr_state = data.getInt("fr_state");
				String fr_stateStr = "请求已发出";
				// Only state 0 keeps the revoke button visible. States 1, 2 and 3 hide it and pick
				// their own status text.
				switch (fr_state) {
				case 0:
					init.bt_request_action.setVisibility(View.VISIBLE);
					break;
				case 1:
					fr_stateStr = "请求已同意";
					init.bt_request_action.setVisibility(View.GONE);
					break;
				case 2:
					fr_stateStr = "请求被忽略";
					init.bt_request_action.setVisibility(View.GONE);
					break;
				case 3:
					fr_stateStr = "请求已撤销";
					init.bt_request_action.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				init.tv_request_des.setText(new StringBuilder().append(fr_stateStr).toString());
				Tools.setImageViewUrl(activity, friend.avatar, init.iv_head);
				// Revoke goes straight to FriendManage with fr_state 3 rather than through
				// setFriendRequestState, so its success path can also rewrite the JSON payload.
				init.bt_request_action.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						RequestParams params = new RequestParams();

						try {
							params.put("fr_id", data.getInt("fr_id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						params.put("fr_state", 3);
						// The loading dialog opened here is closed in both callbacks, so it never
						// stays up after a reply.
						DrabenoAlertDialog.loadDialog(activity);
						FriendManage.getInstance().setFriendRequestState(params, new OnAsynUpdateListener() {

							@Override
							public void onUpdateDone(String id) {
								DrabenoAlertDialog.closeDialog();
								new ToastMakeText(activity).toast("撤销成功");
								// Hiding the tapped button right away matches what the switch
								// above gives for state 3 when the row is redrawn.
								v.setVisibility(View.GONE);
								init.tv_request_des.setText("请求已撤销");
								// Writing state 3 back through setItem keeps the revoked note
								// when the row is redrawn.
								try {
									item.data = data.put("fr_state", 3).toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								MagicWandRequestedAdapter.this.setItem(item, position);
							}

							@Override
							public void OnAsynRequestFail(String error, String errorMsg) {
								new ToastMakeText(activity).toast(errorMsg);
								DrabenoAlertDialog.closeDialog();
							}
						});
					}
				});
				init.ll_content_box.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityCommonDataProcess.startFriend(friend.ub_id, activity);
					}
				});
			} catch (DrabenoException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	/**
	 * Binds the primary button for type 2 rows. Each tap reads the button's current text, so a
	 * label changed by a success callback changes what the next tap does.
	 */
	public void bt_request_action(final Button bt_request_action, final TextView tv_request_des, final Friend friend, final EntityRequest item, final int position, final int fr_id) {
		bt_request_action.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Revoke sends state 3. On success the label becomes "加好友" and item.state becomes
				// 1, the state that redraws with that same label and the status hidden.
				if (bt_request_action.getText().equals("撤销")) {
					setFriendRequestState(3, fr_id, new OnAsynUpdateListener() {

						@Override
						public void onUpdateDone(String id) {
							((Button) v).setText("加好友");
							// The status is hidden to match the state-1 rule in getView.
							tv_request_des.setVisibility(View.GONE);
							item.state = 1;
							MagicWandRequestedAdapter.this.setItem(item, position);
						}

						@Override
						public void OnAsynRequestFail(String error, String errorMsg) {

						}
					});
				} else if (bt_request_action.getText().equals("加好友")) {
					// Opens the add-friend screen with the user's ub_id under "fid" and request
					// code 100010, without sending any request from here.
					Bundle bundle = new Bundle();
					bundle.putInt("fid", friend.ub_id);
					ActivityTools.startActivityForResult(activity, MagicWandPostAddFriend.class, 100010, bundle);
					// The row position is saved so that a later step can find which row started
					// the add-friend screen.
					rePosition = position;

				} else if (bt_request_action.getText().equals("同意")) {
					// Accept sends state 1 and marks the item as state 3, which getView draws as
					// "已同意".
					setFriendRequestState(1, fr_id, new OnAsynUpdateListener() {

						@Override
						public void onUpdateDone(String id) {
							((Button) v).setText("已同意");
							item.state = 3;
							MagicWandRequestedAdapter.this.setItem(item, position);
						}

						@Override
						public void OnAsynRequestFail(String error, String errorMsg) {

						}
					});

				} else if (bt_request_action.getText().equals("忽略")) {
					// Ignore sends state 2 but stores item.state 1, so a redraw shows "加好友" with
					// the status hidden. A tap on "已同意" matches no branch and does nothing.
					setFriendRequestState(2, fr_id, new OnAsynUpdateListener() {

						@Override
						public void onUpdateDone(String id) {
							((Button) v).setText("加好友");
							item.state = 1;
							MagicWandRequestedAdapter.this.setItem(item, position);
						}

						@Override
						public void OnAsynRequestFail(String error, String errorMsg) {

						}
					});

				}
			}
		});
	}


	/**
	 * Callers in this file pass 1 to accept, 2 to ignore and 3 to revoke. The loading dialog is
	 * closed before the caller's listener runs. On failure the error message is shown as a toast
	 * and the caller's OnAsynRequestFail is not called.
	 */
	public void setFriendRequestState(int fr_state, int fr_id, final  OnAsynUpdateListener listener) {
		RequestParams params = new RequestParams();
		params.put("fr_id", fr_id);
		params.put("fr_state", fr_state);
		DrabenoAlertDialog.loadDialog(activity);
		FriendManage.getInstance().setFriendRequestState(params, new OnAsynUpdateListener() {

			@Override
			public void onUpdateDone(String id) {
				DrabenoAlertDialog.closeDialog();
				// A null listener is allowed: the request is still sent and the dialog still
				// closes.
				if(listener!=null){
					listener.onUpdateDone(id);
				}
			}

			@Override
			public void OnAsynRequestFail(String error, String errorMsg) {
				new ToastMakeText(activity).toast(errorMsg);
				DrabenoAlertDialog.closeDialog();
			}
		});
	}

}

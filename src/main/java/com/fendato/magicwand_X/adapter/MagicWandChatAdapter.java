/*
 * Binds private chat messages to list rows and manages sending state and voice playback for them.
 * Each getView inflates a fresh row: the right-hand layout is used when the sender equals the
 * stored user id, the left-hand layout otherwise. The row is then filled as an image, a voice
 * clip, or expression text, with a time header between rows. For own messages, status 0 is
 * pending, 1 is delivered and 2 is failed. A pending message is marked failed if it is still
 * undelivered ten seconds after ctime. Tapping the failed icon resends it over XMPP, and
 * refreshTimer marks a message delivered when its packetId is matched. One shared MediaPlayer
 * plays voice clips: playAudio and stopAudio toggle it, and refreshAnim stops the tape animation
 * of the affected row.
 */
package com.fendato.magicwand_X.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.Constant;
import com.drabeno.framework.xmpp.XmppConnectionManager;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.Configuration;
import com.drabeno.http.Response;
import com.drabeno.util.DateUtil;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.IOUtil;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandChat;
import com.fendato.magicwand_X.view.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         className: MagicWandChatAdapter 私信界面适配器
 */
public class MagicWandChatAdapter extends BasicAdapter {

	private Activity activity;
	private Long uid;
	private String avatar;
	/**
	 * Static, so all adapter instances share one map, and each constructor call replaces it.
	 */
	private static HashMap<String, String> emojiMap = new HashMap<String, String>();
	private Friend friend;
	private DrabenoDBHelper<Chat> chatDB;
	/**
	 * Path of the clip now playing; playAudio compares against it so that a second tap on the same
	 * clip stops playback.
	 */
	private String currentAudioPath;
	public MediaPlayer mediaPlayer;// 播放器
	private Handler handel;
	private DisplayMetrics dm;
	/**
	 * Row recorded by the previous successful play request; its animation is stopped when another
	 * voice row is tapped.
	 */
	private int lastTimeposition = -1;
	/**
	 * Set to the tapped position plus one, and later handed to refreshAnim, which subtracts the
	 * first visible position.
	 */
	private int currTimeposition = -1;
	private ListView listview;

	public MagicWandChatAdapter(Activity activity, Friend friend,
			ListView listview) {
		super();
		this.activity = activity;
		// 当前用户ID
		uid = Long.valueOf(MagicWandApplication.sp.getString("ub_id", ""));
		// 当前用户头像
		avatar = MagicWandApplication.sp.getString("avatar", "");
		emojiMap = Tools.getEmojiMap(activity);
		this.friend = friend;
		this.listview = listview;
		dm = DimensionUtility.getDm(activity);
		handel = new Handler();
		chatDB = new DrabenoDBHelper<Chat>(Chat.class);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Chat chat = (Chat) getItem(position);

		// convertView is never reused and no holder is tagged, so every call inflates and looks up
		// views from scratch.
		final ChatHolder holder = new ChatHolder();
		if (chat.fromUid == uid) {
			convertView = inflater.inflate(
					R.layout.magicwand_chat_list_item_right, null);
			holder.time_text = (TextView) convertView
					.findViewById(R.id.chat_list_item_right_time_text);
			holder.image_bg = (ImageView) convertView
					.findViewById(R.id.chat_list_item_right_image);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.chat_list_item_right_tape_layout);
			holder.layout_bg = (RelativeLayout) convertView
					.findViewById(R.id.chat_list_item_right_image_layout);
			holder.times = (TextView) convertView
					.findViewById(R.id.chat_list_item_right_time);
			holder.tape = (ImageView) convertView
					.findViewById(R.id.chat_list_item_right_tape);
			holder.text = (TextView) convertView
					.findViewById(R.id.chat_list_item_right_text);
			holder.image = (ImageView) convertView
					.findViewById(R.id.chat_list_item_right_title);
			holder.chat_list_image_pre = (ImageView) convertView
					.findViewById(R.id.chat_list_image_pre);
			ViewUtils.setLayoutImage(holder.text, "chatfrom_bg_normal", "back");
			ViewUtils.setLayoutImage(holder.layout_bg, "chatfrom_bg_normal", "back");
			ViewUtils.setLayoutImage(
					convertView.findViewById(R.id.ll_yuyin_bg),
					"chatfrom_bg_normal", "back");

			// Only the right-hand layout supplies the send-status bar, and it is only touched
			// below for own messages.
			holder.pb_chat_send_status = (ProgressBar) convertView
					.findViewById(R.id.pb_chat_send_status);
		} else {
			convertView = inflater.inflate(
					R.layout.magicwand_chat_list_item_left, null);
			holder.time_text = (TextView) convertView
					.findViewById(R.id.chat_list_item_left_time_text);
			holder.image_bg = (ImageView) convertView
					.findViewById(R.id.chat_list_item_left_image);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.chat_list_item_left_tape_layout);
			holder.layout_bg = (RelativeLayout) convertView
					.findViewById(R.id.chat_list_item_left_image_layout);
			holder.times = (TextView) convertView
					.findViewById(R.id.chat_list_item_left_time);
			holder.tape = (ImageView) convertView
					.findViewById(R.id.chat_list_item_right_tape);
			holder.text = (TextView) convertView
					.findViewById(R.id.chat_list_item_left_text);
			holder.image = (ImageView) convertView
					.findViewById(R.id.chat_list_item_left_title);
			holder.chat_list_image_pre = (ImageView) convertView
					.findViewById(R.id.chat_list_image_pre);
		}

		holder.text.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			@SuppressLint("NewApi")
			public boolean onLongClick(View arg0) {
				// Below API 11 only the text-based clipboard exists; newer versions store a
				// ClipData instead.
				if (android.os.Build.VERSION.SDK_INT < 11) {
					ClipboardManager clip = (ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(holder.text.getText());
				} else {
					android.content.ClipboardManager clip = (android.content.ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setPrimaryClip(ClipData.newPlainText(null,
							holder.text.getText()));
					if (clip.hasPrimaryClip()) {
						clip.getPrimaryClip().getItemAt(0).getText();
					}
				}
				new ToastMakeText(activity).toast("已经复制内容到剪切板");
				// Returning false leaves the long click unconsumed after copying.
				return false;
			}
		});

		// Running on the UI thread here means the content below is bound directly when getView is
		// called from the UI thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// 设置时间的底
				ViewUtils.setLayoutImage(holder.time_text, "time", "back");
				// 时间
				long currTime = System.currentTimeMillis();
				// Compares this message with the previous row, or with now for the first row.
				// Example: previous at 10:00:00 and this at 10:00:45 is 45 s, so the header is
				// hidden; at 10:01:30 it is 90 s, so the header shows.
				if (position - 1 >= 0) {
					currTime = ((Chat) getItem(position - 1)).ctime;
				}
				if (Math.abs(currTime - chat.ctime) > 1000 * 60) {
					holder.time_text.setVisibility(View.VISIBLE);
					holder.time_text.setText(DateUtil.getShortTime(chat.ctime));
				} else {

					holder.time_text.setVisibility(View.GONE);
				}

				if (Constant.MSG_TYPE_IMG == chat.msgtype) {
					holder.layout_bg.setVisibility(View.VISIBLE);
					holder.text.setVisibility(View.GONE);

					int defaultW = 100;
					int defaultH = 100;

                    try{

                        // Reads size hints from the image URL. For "...?h=200&w=300&x=1", W
                        // becomes 300 and H becomes 200. A trailing "&" after the w value is
                        // required; without a match the size stays at 100x100.
                        Pattern pattern =Pattern.compile("^.*h=([0-9]*)&w=([0-9]*)&.*$");
                        Matcher matcher=pattern.matcher(chat.body.trim());
                        while(matcher.find()){
                            defaultW=Integer.parseInt(matcher.group(2));
                            defaultH=Integer.parseInt(matcher.group(1));
                        }
                    }catch(Exception e){
                    }

					// 设置图像的大小框
					ViewGroup.LayoutParams para = holder.layout_bg.getLayoutParams();
					// Converts dp to pixels: a width of 300 at density 2.0 gives 600 px.
					para.width = (int) (defaultW * dm.density);
					para.height = (int) (defaultH * dm.density);
					holder.layout_bg.setLayoutParams(para);

					try {
						// The scaled sizes are floats, so the URL gains, for example,
						// "&w=600.0&h=400.0".
						Picasso.with(activity)
								.load(chat.body.trim()+"&w="
                                    + (defaultW * dm.density)+"&h="
                                    + (defaultH * dm.density))
								.error(R.drawable.drabeno_img_error)
								.into(holder.image_bg);
					} catch (Exception e) {
					}

					holder.image_bg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((MagicWandChat) activity).getAllPostPicurl(chat.body.trim());
						}
					});

				} else if (Constant.MSG_TYPE_VOICE == chat.msgtype) {// 语音

					holder.text.setVisibility(View.GONE);
					holder.layout_bg.setVisibility(View.GONE);
					holder.layout.setVisibility(View.VISIBLE);

					// Unescapes \" so the voice body parses as JSON; this rewrites chat.body on
					// the shared list item.
					chat.body = chat.body.replace("\\\"", "\"");

					Response response = new Response(new String(chat.body));

					try {
						JSONObject jsonObj = response.asJSONObject();
						String audiolengthStr = jsonObj.has("audiolength") ? jsonObj
								.getString("audiolength") : "0";
						// The length is given in milliseconds and truncated to whole seconds:
						// "4500" becomes 4 and shows as "4s". A non-integer value throws, is
						// caught, and leaves the time text unset.
						int audiolength = Integer.valueOf(audiolengthStr) / 1000;
						String s = jsonObj.has("audiourl") ? jsonObj
								.getString("audiourl") : "";
						holder.times.setText(audiolength + "s");
						final String audiourl = s;

						holder.tape.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								currTimeposition = position + 1;

								// Stops the animation of the previously played row before possibly
								// starting a new one.
								if (lastTimeposition != -1) {
									refreshAnim(lastTimeposition);
								}
								if (!Tools.checkNetWorkStatus(context)) {
									Tools.showNetWorkErrorMsg(context);
								} else {

									// The tapped view's background must be an AnimationDrawable,
									// because playAudio starts it.
									final AnimationDrawable anim = (AnimationDrawable) v
											.getBackground();

									// Plays only after the file has been cached locally; the
									// cached file name becomes the player's data source.
									IOUtil.downloadAndCacheFile(audiourl,
											false,
											new IOUtil.CacheCompleteListener() {
												@Override
												public void onCacheComplete(
														String fileName,
														boolean checkLocalImage,
														String imageUrl,
														Object extendsParam) {
													playAudio(fileName, anim);
												}
											});
								}
							}
						});
					} catch (Exception e) {
					}
				} else {

					holder.text.setVisibility(View.VISIBLE);
					holder.layout.setVisibility(View.GONE);
					holder.layout_bg.setVisibility(View.GONE);

					SpannableString spannable = new SpannableString(chat.body);
					holder.text.setText(Tools.getExpressionString(context,
							spannable));
				}
				try {
					Picasso.with(activity)
							.load(chat.fromUid == uid ? avatar
									: friend.avatar)
							.error(R.drawable.drabeno_img_error)
							.into(holder.image);
				} catch (Exception e) {
				}
			}
		});
		if (chat.fromUid == uid) {// 发送
			holder.pb_chat_send_status.setVisibility(View.VISIBLE);

			holder.pb_chat_send_status.setOnClickListener(null);

			if (chat.status == 0) {
				holder.pb_chat_send_status
						.setIndeterminateDrawable(activity.getResources()
								.getDrawable(R.anim.progress_round3));
				// 一段时间后，仍然没有返回状态，就标为发送失败。
				long ctime = System.currentTimeMillis();
				// Waits out the rest of a 10 s window from ctime. Example: a message created 3 s
				// ago waits 7000 ms, while one older than 10 s is checked at once. The status is
				// re-read when the task runs, so a delivery in the meantime leaves the message
				// alone.
				handel.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (chat.status != 1) {
							chat.status = 2;
							chatDB.update(chat);
							// Removes any other queued posts of this same runnable from the
							// handler.
							handel.removeCallbacks(this);
							((MagicWandChat) activity).listViewRefresh();
							setItem(chat, position);
							notifyDataSetChanged();
						}
					}
				}, (ctime - chat.ctime <= 1000 * 10 ? 1000 * 10
						- (ctime - chat.ctime) : 0));
			} else if (chat.status == 1) {
				holder.pb_chat_send_status.setVisibility(View.GONE);
			} else if (chat.status == 2) {// 发送失败，
				holder.pb_chat_send_status
						.setIndeterminateDrawable(activity.getResources()
								.getDrawable(R.drawable.sendfailed_icon));
				holder.pb_chat_send_status
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								((MagicWandChat) activity).listViewRefresh();

								XMPPConnection connection = XmppConnectionManager
										.getInstance().getConnection();
								// Resends only on a live connection; otherwise it starts a login
								// and this tap sends nothing.
								if ((connection != null)
										&& (connection.isConnected())) {
									try {
										org.jivesoftware.smack.Chat chats = ChatManager
												.getInstanceFor(connection)
												.createChat(
														chat.toUid
																+ "@"
																+ Configuration.domain
																+ "/"
																+ Configuration.resource,
														null);
										Message msg = new Message();
										// 用json来做重发数据的包装
										JSONObject joBody = new JSONObject();
										joBody.put("body", chat.body);
										joBody.put("msgtype", chat.msgtype);
										msg.setBody(joBody.toString());
										msg.setPacketID(chat.packetId + "");
										DeliveryReceiptManager
												.addDeliveryReceiptRequest(msg);
										chats.sendMessage(msg);
										// Puts the message back to pending so the next bind shows
										// the progress spinner again.
										chat.status = 0;
										setItem(chat, position);
									} catch (SmackException.NotConnectedException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									XmppConnectionManager.getInstance().login(
											null);
								}
							}
						});
			}
		}
		return convertView;

	}

	/**
	 * Marks the first list item with the same packetId as delivered. Items without a match are
	 * left as they are.
	 */
	public void refreshTimer(final Chat chat) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					Chat item = (Chat) list.get(i);
					if (chat.packetId.equals(item.packetId)) {
						((MagicWandChat) activity).listViewRefresh();
						item.status = 1;
						setItem(item, i);
						break;
					}
				}
			}
		});
	}

	private void playAudio(String audioPath, AnimationDrawable anim) {

		// A null or empty path means there is nothing to play, so the user gets a toast and the
		// player is not touched.
		if (audioPath == null || audioPath.equals("")) {
			new ToastMakeText(activity).toast("无法播放!");
			return;
		}
		if (audioPath.equals(currentAudioPath)) {
			stopAudio();
		} else {
			try {
				// Releases any earlier player before creating a new one, so at most one
				// MediaPlayer is held.
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
					mediaPlayer.release();
					mediaPlayer = null;
				}
				mediaPlayer = new MediaPlayer();
				// 设置播放的音频源
				mediaPlayer.setDataSource(audioPath);
				// 准备播放
				mediaPlayer.prepare();
				// 开始播放
				mediaPlayer.start();

				// 记录当前播放的音频
				currentAudioPath = audioPath;
				if (!anim.isRunning()) {
					anim.start();
				}

				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// Natural end of a clip goes through stopAudio, which frees the
								// player and resets the animation.
								stopAudio();
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even when playback throws, so the tapped row still becomes the last played row.
			lastTimeposition = currTimeposition;
		}
	}

	public void stopAudio() {
		// Clearing the path first means the next tap on the same clip plays it again instead of
		// toggling.
		currentAudioPath = null;
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		refreshAnim(currTimeposition);
	}

	public void refreshAnim(final int position) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int firstVisibleItemIndex = listview
						.getFirstVisiblePosition();
				// Turns an adapter position into a child index among the visible rows, because
				// ListView children are only the views currently on screen.
				int ii = position - firstVisibleItemIndex;

				for (int i = 0; i < listview.getChildCount(); i++) {
					if (i == ii) {

						View v = listview.getChildAt(i);
						if (null != v) {

							try {
								// Looks up the tape by the right-hand id, which is the same id the
								// left-hand binding in getView uses for its tape.
								ImageView iv_my_voice_sign = (ImageView) v
										.findViewById(R.id.chat_list_item_right_tape);

								AnimationDrawable anim_play = (AnimationDrawable) iv_my_voice_sign
										.getBackground();

								if (null != anim_play && anim_play.isRunning()) {
									anim_play.stop();

									// After stopping, shows frame index 3 of the animation; any
									// lookup or cast failure is ignored.
									anim_play.selectDrawable(3);

								}
							} catch (Exception e) {
							}

						}
					}
				}
			}
		});

	}

	class ChatHolder {
		TextView time_text, times;
		ImageView image_bg, tape, image, chat_list_image_pre;
		LinearLayout layout;
		RelativeLayout layout_bg;
		TextView text;
		ProgressBar pb_chat_send_status;
	}

}

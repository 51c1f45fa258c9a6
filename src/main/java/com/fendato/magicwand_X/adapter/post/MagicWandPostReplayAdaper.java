/*
 * Binds the replies of one post to list rows. Each row shows a reply's author, floor number and
 * time, its text, its attached images and a nested thread of sub-replies. getView reuses or
 * inflates a row and hands it to _initReply, which does all binding inside a UI-thread runnable
 * and parses the reply's publisher, attachment and replyList JSON. Sub-replies are added five at a
 * time by _initReplyList. The text of each sub-reply is built by _highlightProcess in an AsyncTask
 * that posts the finished TextView back through OnReturnTextView. Taps on names, images and text
 * open a friend screen, go to the hosting detail activity, or open the _moreAction dialog, whose
 * delete choice calls the server and then removes the matching row.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.FieldVal;
import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.RadioEntity;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.framework.xmpp.entity.Reply;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.ClickSpanUtil;
import com.drabeno.util.DateUtil;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.GifUtil;
import com.drabeno.util.StringUtil;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.drabeno.widget.DashedLine;
import com.drabeno.widget.Resource;
import com.drabeno.widget.YMDialogRadio;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.post.action.MagicWandPostPostDetail;
import com.fendato.magicwand_X.http.data.PostManage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * List adapter whose items are Reply objects read with getItem. The hosting Activity must be a
 * MagicWandPostPostDetail, because image taps and the reply choice cast it to that type.
 */
public class MagicWandPostReplayAdaper extends BasicAdapter {
	/**
	 * Stored ub_id, read once from the shared preferences as a number. When a sub-reply's
	 * publisher has this id, tapping its text picks a different reply target.
	 */
	private int ub_id = 0;
	private Activity activity;
	/**
	 * Its ub_id decides which reply authors get the iv_poter badge.
	 */
	private Friend friend;
	private int iv_width;
	private int iv_height;
	private DisplayMetrics dm;
	/**
	 * Page number used to compute floor numbers; it stays 0 until setThisPage is called.
	 */
	private int thisPage = 0;
	/**
	 * Supplies member_pr_id, which decides whether the delete option appears.
	 */
	private Post post = null;

	public MagicWandPostReplayAdaper(Activity activity, Post post,
			Friend friend, ListView listView) {
		this.activity = activity;
		this.friend = friend;
		this.post = post;
		this.dm = DimensionUtility.getDm(activity);
		// Image width is the screen width minus 20dp; for a 1080 px wide screen at density 2 that
		// is 1080 - 40 = 1040 px.
		this.iv_width = (int) (this.dm.widthPixels - 20 * this.dm.density);
		this.iv_height = (int) (this.dm.density * 170);

		// The preference is stored as a string and defaults to "0" when absent.
		this.ub_id = Integer.valueOf(MagicWandApplication.sp.getString("ub_id",
				"0"));
	}

	/**
	 * Should be set before rows are bound, since each floor number is offset by (thisPage - 1) *
	 * 20.
	 */
	public void setThisPage(int thisPage) {
		this.thisPage = thisPage;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup arg2) {
		final Reply item = (Reply) this.getItem(position);

		Init i = null;
		// Only one row layout exists, so index is fixed at 3 and the default branches are never
		// taken.
		int index = 3;
		if (view == null) {
			view = _loadView(index);
			switch (index) {
			case 3:
				i = new Init(view);
				view.setTag(i);
				break;

			default:
				break;
			}

		} else {
			switch (index) {
			case 3:
				// A recycled view is reused only when its tag holds an Init holder; any other view
				// is replaced by a fresh inflate.
				if (view.getTag() == null
						|| !(view.getTag() instanceof Init)) {
					view = _loadView(index);
					i = new Init(view);
					view.setTag(i);
				} else {
					i = (Init) view.getTag();
				}
				break;

			default:
				i = null;
				break;
			}
		}

		_initReply(i, item, position);
		return view;
	}

	private View _loadView(int index) {
		// The index argument is ignored; every row uses list_post_reply, inflated without a
		// parent.
		return inflater.inflate(R.layout.list_post_reply, null);
	}

	private void _initReply(final Init i, final Reply item, final int position) {

		// Row 0 only has ll_item_select_click hidden, and nothing else is bound for it.
		if (position == 0) {
			i.ll_item_select_click.setVisibility(View.GONE);
		} else { // 去除1楼回复
			i.ll_item_select_click.setVisibility(View.VISIBLE);

			// All binding for the other rows happens in this runnable; runOnUiThread runs it at
			// once when getView is already on the UI thread.
			this.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// If the publisher JSON fails to parse, the catch below skips the avatar,
					// name, badges, floor and more-button setup, but text, images and sub-replies
					// are still bound.
					Response response = new Response(new String(item.publisher));
					try {
						JSONObject publisher = response.asJSONObject();
						final Friend friendReply = new Friend(publisher);
						Tools.setImageViewUrl(activity, friendReply.avatar,
								i.iv_head_image);
						i.iv_user_vip.setVisibility(friendReply.isvip ? View.VISIBLE
								: View.GONE);
						i.iv_sex.setImageResource(FieldVal.value(friendReply.ub_sex)
								.equals("0") ? R.drawable.sex_nan : R.drawable.sex_nv);
						i.iv_level.setImageResource(Resource.getResourceId(
								"leval_" + friendReply.mp_level, "drawable"));
						// The poster badge shows when this reply's author has the same ub_id as
						// the friend passed to the constructor.
						i.iv_poter
								.setVisibility(MagicWandPostReplayAdaper.this.friend.ub_id == friendReply.ub_id ? View.VISIBLE
										: View.GONE);
						i.tv_view.setText(friendReply.getUser() + "");

						View.OnClickListener startFirendListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ActivityCommonDataProcess.startFriend(
										friendReply.ub_id,
										MagicWandPostReplayAdaper.this.activity);
							}
						};

						i.iv_head_image.setOnClickListener(startFirendListener);
						i.tv_view.setOnClickListener(startFirendListener);

						// Floor number is (thisPage - 1) * 20 + position + 1, so page 2 at
						// position 3 gives floor 24. pr_ctime is in seconds, and the long cast
						// keeps the millisecond product from overflowing int.
						i.tv_time.setText("第"
								+ ((MagicWandPostReplayAdaper.this.thisPage - 1)
										* 20 + position + 1)
								+ "楼    "
								+ DateUtil
										.getShortTime(item.pr_ctime * (long) 1000));
						i.iv_more.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// From the main row, the reply target id is 0, the author's ub_id
								// goes in as reply_uid, and deletion is allowed.
								MagicWandPostReplayAdaper.this
										._moreAction(0, item.pr_id,
												friendReply.getUser(), position,
												friendReply.ub_id, true);
							}

						});

					} catch (DrabenoException e) {
						e.printStackTrace();
					}
					// The content view is shown only when pr_content is non-empty.
					i.tv_post_des.setVisibility(!FieldVal.value(item.pr_content)
							.equals("") ? View.VISIBLE : View.GONE);
					if (i.tv_post_des.getVisibility() == View.VISIBLE) {
						SpannableString ss = Tools.getExpressionString(
								MagicWandPostReplayAdaper.this.activity,
								new SpannableString(item.pr_content));
						i.tv_post_des.setText(ss);
						i.tv_post_des.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								0, 0);

					}

					// Recycled rows keep the children of the previous reply, so the attachment
					// area is hidden and emptied before it is rebuilt.
					i.ll_reply_content_attach.setVisibility(View.GONE);
					i.ll_reply_content_attach.removeAllViews();

					try {
						// pr_attach is a JSON object whose pr_attach_images array lists image
						// URLs; if the array is missing or null, the area stays hidden.
						Response res2 = new Response(new String(item.pr_attach));
						JSONObject pt_attach = res2.asJSONObject();

						if (pt_attach != null
								&& pt_attach.has("pr_attach_images")
								&& !pt_attach.isNull("pr_attach_images")) {
							JSONArray pr_attach_images = pt_attach
									.getJSONArray("pr_attach_images");
							if (pr_attach_images.length() > 0) {
								i.ll_reply_content_attach.setVisibility(View.VISIBLE);
								for (int j = 0; j < pr_attach_images.length(); j++) {
									final String img = pr_attach_images
											.getString(j);
									// adapterData[0] is the sized URL and adapterData[1] is the
									// container height in pixels, which becomes this image's
									// height.
									String[] adapterData = MagicWandPostReplayAdaper.this
											.getAdapterImageUrl(img);

									LinearLayout.LayoutParams paramsR = new LinearLayout.LayoutParams(
											MagicWandPostReplayAdaper.this.iv_width,
											Integer.valueOf(adapterData[1]));
									final GifImageView iv_reply_content_attach_item = new GifImageView(
											MagicWandPostReplayAdaper.this.activity);
									paramsR.topMargin = (int) (MagicWandPostReplayAdaper.this.dm.density * 5);
									iv_reply_content_attach_item
											.setLayoutParams(paramsR);
									iv_reply_content_attach_item
											.setBackgroundResource(R.drawable.drabeno_img_loading);
									iv_reply_content_attach_item
											.setScaleType(ImageView.ScaleType.CENTER_CROP);
									// A GIF is downloaded from the unsized URL and decoded from
									// the file path handed back as id. If decoding throws an
									// IOException, the loading background stays visible.
									if (StringUtil.isGif(img)) {
										final GifImageView iv_reply_content_attach_item_temp=iv_reply_content_attach_item;
										GifUtil.loadGif(img,
												new DrabenoManager_I.OnAsynUpdateListener() {

													@Override
													public void OnAsynRequestFail(
															final String errorCode,
															final String errorMsg) {
														new ToastMakeText(
																MagicWandPostReplayAdaper.this.activity)
																.toast("下载图片失败");
													}

													@Override
													public void onUpdateDone(
															final String id) {
														try {
															GifDrawable gifFrom = new GifDrawable(
																	id);
															iv_reply_content_attach_item_temp
																	.setImageDrawable(gifFrom);
														} catch (IOException e1) {
															
														}

													}
												});
									} else {
										// Other images load from the URL carrying the
										// density-scaled w and h values.
										Tools.setImageViewUrl(
												MagicWandPostReplayAdaper.this.activity,
												adapterData[0],
												iv_reply_content_attach_item);
									}
									// Tapping any attached image passes its original URL to the
									// hosting detail activity.
									iv_reply_content_attach_item
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View arg0) {
													((MagicWandPostPostDetail) MagicWandPostReplayAdaper.this.activity)
															.getAllPostPicurl(img);
												}
											});
									i.ll_reply_content_attach
											.addView(iv_reply_content_attach_item);
								}
							}
						}

					} catch (DrabenoException e1) {
						e1.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The sub-reply area and its dashed divider start hidden and are shown only
					// when replyList parses to a non-empty array.
					i.ll_reply_list.setVisibility(View.GONE);
					i.ll_reply_list_line.setVisibility(View.GONE);
					if (!item.replyList.equals("")) {
						try {
							Response res = new Response(new String(item.replyList));
							final JSONArray replyList = res.asJSONArray();
							if (replyList != null && replyList.length() > 0) {
								i.ll_reply_list.setVisibility(View.VISIBLE);
								// Clearing first drops the box and more-button left from the reply
								// this recycled row showed before.
								i.ll_reply_list.removeAllViews();
								i.ll_reply_list_line.setVisibility(View.VISIBLE);

								// Vertical container for sub-reply rows. Its tag holds the index
								// of the next reply to load, and _initReplyList sets it.
								final LinearLayout ll_reply_list_box = new LinearLayout(
										MagicWandPostReplayAdaper.this.activity);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);

								ll_reply_list_box
										.setOrientation(LinearLayout.VERTICAL);
								ll_reply_list_box.setLayoutParams(params);
								i.ll_reply_list.addView(ll_reply_list_box);

								// With more than 5 replies, a tap target loads 5 more each time.
								// Once every reply has been processed, it switches to the no-more
								// text.
								if (replyList.length() > 5) {
									// 判断条数大于5
									final TextView tv_more_reply = new TextView(
											MagicWandPostReplayAdaper.this.activity);
									tv_more_reply.setText("更多5条回复");
									tv_more_reply.setGravity(Gravity.RIGHT);
									tv_more_reply
											.setTextColor(MagicWandPostReplayAdaper.this.activity
													.getResources().getColor(
															R.color.c3768B2));
									tv_more_reply.setTextSize(
											TypedValue.COMPLEX_UNIT_SP, 14);
									LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									params1.gravity = Gravity.RIGHT;
									tv_more_reply.setLayoutParams(params1);
									i.ll_reply_list.addView(tv_more_reply);
									tv_more_reply
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View arg0) {
													// The next batch starts at the index stored in the
													// box's tag, so each click continues where the last
													// one stopped.
													if ((Integer) ll_reply_list_box
															.getTag() >= replyList
															.length()) {
														tv_more_reply
																.setText("没有更多回复");
													} else {
														MagicWandPostReplayAdaper.this
																._initReplyList(
																		replyList,
																		ll_reply_list_box,
																		(Integer) ll_reply_list_box
																				.getTag(),
																		item,
																		position);
													}
												}
											});
								}
								// The first batch covers indices 0 to min(5, length) - 1. With 12
								// replies this loads 0 to 4 and leaves the tag at 5.
								MagicWandPostReplayAdaper.this._initReplyList(
										replyList, ll_reply_list_box, 0, item,
										position);
							}
						} catch (DrabenoException e) {
							e.printStackTrace();
						}
					}
				}

			});
		}
	}

	/**
	 * Adds up to 5 reply rows to the box, starting at index i. The upper bound is min(i + 5,
	 * total replies). For example, i = 3 of 12 loads indices 3 to 7. A bad JSON
	 * entry stops the rest of the batch.
	 */
	private void _initReplyList(JSONArray replyList,
			final LinearLayout ll_reply_list_box, int i, final Reply item,
			final int position) {
		try {
			int contentTotalCount = i;
			int len = 0;
			if ((contentTotalCount + 5) > replyList.length()) {
				len = replyList.length();
			} else {
				len = (contentTotalCount + 5);
			}
			for (; i < len; i++) {
				// The tag is advanced before entry i is parsed, so if that entry throws, the next
				// click resumes at i + 1 instead of retrying it.
				ll_reply_list_box.setTag(i + 1);
				final JSONObject jo = replyList.getJSONObject(i);
				final Reply r = new Reply(jo);

				Response res1 = new Response(new String(r.publisher));

				JSONObject publisher = res1.asJSONObject();
				final Friend friendPublisher = new Friend(publisher);

				Friend friendReplyerTemp = null;

				// Any failure while parsing replyer is swallowed and leaves friendReplyer null.
				// The row text then has no 回复 part and no second name link.
				try {
					if (!FieldVal.value(r.replyer).equals("")) {
						Response res2 = new Response(new String(r.replyer));

						JSONObject replyer = res2.asJSONObject();

						if (replyer != null) {

							friendReplyerTemp = new Friend(replyer);
						}
					}
				} catch (Exception e) {

				}

				final Friend friendReplyer = friendReplyerTemp;
				// A sub-reply with no text becomes one horizontal row: the name text from
				// _highlightProcess, a 42dp thumbnail of its first attached image, and its time in
				// grey. The time is added here because the text omits it when content is empty.
				if (FieldVal.value(r.pr_content).equals("")) {
					try {
						Response res3 = new Response(new String(r.pr_attach));
						JSONObject pt_attach = res3.asJSONObject();
						if (pt_attach != null
								&& pt_attach.has("pr_attach_images")
								&& !pt_attach.isNull("pr_attach_images")) {
							final JSONArray pr_attach_images = pt_attach
									.getJSONArray("pr_attach_images");
							if (pr_attach_images.length() > 0) {
								final LinearLayout ll = new LinearLayout(
										MagicWandPostReplayAdaper.this.activity);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);

								ll.setOrientation(LinearLayout.HORIZONTAL);
								params.topMargin = (int) (MagicWandPostReplayAdaper.this.dm.density * 5);
								ll.setLayoutParams(params);
								// The TextView arrives later, through a runnable the background
								// task posts to the UI thread. By then the image and time views
								// below are already added, so the text lands at the end of the
								// row.
								_highlightProcess(friendPublisher, r, item,
										friendReplyer, position,
										new OnReturnTextView() {

											@Override
											public void onReturn(TextView tv) {
												ll.addView(tv);
											}
										});
								ImageView iv = new ImageView(
										MagicWandPostReplayAdaper.this.activity);
								LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
										(int) (42 * MagicWandPostReplayAdaper.this.dm.density),
										(int) (42 * MagicWandPostReplayAdaper.this.dm.density));
								params1.leftMargin = (int) (5 * MagicWandPostReplayAdaper.this.dm.density);
								iv.setBackgroundResource(R.drawable.drabeno_img_loading);
								iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
								iv.setLayoutParams(params1);
								// Only the first attached image is shown for a sub-reply.
								final String img = pr_attach_images.getString(0);

								Tools.setImageViewUrl(
										MagicWandPostReplayAdaper.this.activity,
										img, iv);
								iv.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										((MagicWandPostPostDetail) MagicWandPostReplayAdaper.this.activity)
												.getAllPostPicurl(img);
									}
								});
								ll.addView(iv);

								TextView tv = new TextView(
										MagicWandPostReplayAdaper.this.activity);
								LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								params2.leftMargin = (int) (5 * MagicWandPostReplayAdaper.this.dm.density);
								tv.setText(DateUtil
										.getShortTime(r.pr_ctime * (long) 1000)
										+ "");
								tv.setTextColor(MagicWandPostReplayAdaper.this.activity
										.getResources().getColor(
												R.color.cABAEB2));
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								tv.setLayoutParams(params2);
								ll.addView(tv);
								ll_reply_list_box.addView(ll);

							}
						}
					} catch (DrabenoException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A text sub-reply is added straight to the box once its TextView is ready.
					_highlightProcess(friendPublisher, r, item, friendReplyer,
							position, new OnReturnTextView() {

								@Override
								public void onReturn(TextView tv) {
									ll_reply_list_box.addView(tv);
								}
							});

				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (DrabenoException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * View holder that caches the row's child views so recycled rows skip repeated findViewById
	 * lookups; it is stored as the row's tag.
	 */
	class Init {
		ImageView iv_head_image;
		ImageView iv_user_vip;
		TextView tv_view;
		ImageView iv_sex;
		ImageView iv_poter;
		ImageView iv_level;
		ImageView iv_more;
		TextView tv_time;
		TextView tv_post_des;
		LinearLayout ll_reply_content_attach;
		LinearLayout ll_reply_list;
		DashedLine ll_reply_list_line;
		LinearLayout ll_item_select_click;

		Init(View v) {
			iv_head_image = (ImageView) v.findViewById(R.id.iv_head_image);
			iv_user_vip = (ImageView) v.findViewById(R.id.iv_user_vip);
			tv_view = (TextView) v.findViewById(R.id.tv_view);
			iv_sex = (ImageView) v.findViewById(R.id.iv_sex);
			iv_poter = (ImageView) v.findViewById(R.id.iv_poter);
			iv_level = (ImageView) v.findViewById(R.id.iv_level);
			iv_more = (ImageView) v.findViewById(R.id.iv_more);
			tv_time = (TextView) v.findViewById(R.id.tv_time);
			tv_post_des = (TextView) v.findViewById(R.id.tv_post_des);
			ll_reply_content_attach = (LinearLayout) v
					.findViewById(R.id.ll_reply_content_attach);
			ll_reply_list = (LinearLayout) v.findViewById(R.id.ll_reply_list);
			ll_reply_list_line = (DashedLine) v
					.findViewById(R.id.ll_reply_list_line);
			ll_item_select_click = (LinearLayout) v
					.findViewById(R.id.ll_item_select_click);
		}
	}

	/**
	 * Derives a display URL and a container height from the h= and w= values in an image URL. It
	 * falls back to 300 by 300 when those values are absent or cannot be parsed.
	 */
	public String[] getAdapterImageUrl(String img) {
		int matchHeight = 300;
		int matchWidth = 300;
		try {
			// Because of the anchors the pattern matches at most once, and the greedy leading .*
			// makes it use the last h=...&w= pair. Height must come before width, with only the
			// ampersand between them.
			Pattern pattern = Pattern.compile("^.*h=([0-9]*)&w=([0-9]*).*$");
			Matcher matcher = pattern.matcher(img);
			while (matcher.find()) {
				// Group 2 is the width and group 1 the height. A parse failure jumps to the catch,
				// so a bad height can leave a parsed width paired with the default height of 300.
				matchWidth = Integer.parseInt(matcher.group(2));
				matchHeight = Integer.parseInt(matcher.group(1));
			}
		} catch (Exception e) {
		}
		// Height keeps the image's aspect ratio: with iv_width 1040 and h=200&w=400, containerH is
		// 1040 * 200 / 400 = 520.
		int containerH = (iv_width * matchHeight / matchWidth);
		// Each size value is an int times a float, so it is appended with a decimal part; at
		// density 2 that URL gains &w=800.0&h=400.0.
		String realUrl = img + "&w=" + matchWidth * this.dm.density + "&h="
				+ matchHeight * this.dm.density;

		return new String[] { realUrl, containerH + "" };
	}

	/** 获得回复后的textview对象 */
	interface OnReturnTextView {
		/**
		 * Receives the finished TextView inside a UI-thread runnable.
		 */
		void onReturn(TextView tv);
	}

	private void _highlightProcess(final Friend friendPublisher,
			final Reply r, final Reply item, final Friend friendReplyer,
			final int position, final OnReturnTextView onReturnTextView) {
		// The floor's author is parsed again from item.publisher and is null if parsing fails. It
		// becomes the reply target only when the stored user taps their own sub-reply that has no
		// replyer.
		Friend friendItemReplyTemp = null;
		Response res = new Response(new String(item.publisher));
		try {
			JSONObject publisher = res.asJSONObject();
			friendItemReplyTemp = new Friend(publisher);
		} catch (Exception e) {
		}
		final Friend friendItemReply = friendItemReplyTemp;
		// The TextView is created here and styled in onPreExecute. It is filled inside a UI-thread
		// runnable posted from doInBackground and then handed to the callback.
		final TextView tv = new TextView(MagicWandPostReplayAdaper.this.activity);
		new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected void onPreExecute() {

				MagicWandPostReplayAdaper.this.activity
						.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								// An image-only sub-reply gets no top margin because it sits
								// inside a horizontal row; text rows get 5dp.
								params.topMargin = FieldVal.value(r.pr_content)
										.equals("") ? 0
										: (int) (MagicWandPostReplayAdaper.this.dm.density * 5);
								tv.setClickable(true);
								tv.setFocusableInTouchMode(true);
								tv.setFocusable(true);
								tv.setLongClickable(true);
								tv.setTextColor(MagicWandPostReplayAdaper.this.activity
										.getResources().getColor(R.color.c000000));
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								tv.setLayoutParams(params);
							}
						});

			}

			@Override
			protected Integer doInBackground(Integer... paramss) {
				// The text is the publisher, an optional 回复 and replyer, a full-width colon, then
				// content and time. A replying to B with hi gives "A 回复 B：hi  time", and with
				// empty content only "A：" remains.
				String pr_ctime = DateUtil.getShortTime(r.pr_ctime
						* (long) 1000);

				String p_user = friendPublisher.getUser();
				String r_user = "";
				String content = p_user;
				if (friendReplyer != null) {
					content += " 回复 " + friendReplyer.getUser();
					r_user = friendReplyer.getUser();
				}

				content += "："
						+ (FieldVal.value(r.pr_content).equals("") ? ""
								: r.pr_content + "  " + pr_ctime);

				SpannableString ss = Tools
						.getExpressionString(
								MagicWandPostReplayAdaper.this.activity,
								new SpannableString(content));

				if (!r_user.equals("")) {
					// Pattern.quote makes a user name match literally even if it contains regex
					// characters. The replyer's name is linked before the publisher's.
					Pattern p1 = Pattern.compile(Pattern.quote(r_user));
					ss = setKeywordClickable(tv, ss, p1, R.color.c3768B2,
							new ClickSpanUtil.OnSpanClickListener() {

								@Override
								public void spanClickListener(Object tag) {
									ActivityCommonDataProcess.startFriend(
											friendReplyer.ub_id,
											MagicWandPostReplayAdaper.this.activity);
								}
							});

				}
				Pattern p1 = Pattern.compile(Pattern.quote(p_user));
				ss = setKeywordClickable(tv, ss, p1, R.color.c3768B2,
						new ClickSpanUtil.OnSpanClickListener() {

							@Override
							public void spanClickListener(Object tag) {
								ActivityCommonDataProcess.startFriend(
										friendPublisher.ub_id,
										MagicWandPostReplayAdaper.this.activity);
							}
						});

				// The time gets its own grey span with an empty click handler. This happens only
				// when there is content, because only then does the time appear in the text.
				if (!FieldVal.value(r.pr_content).equals("")) {
					p1 = Pattern.compile(pr_ctime);
					ss = setKeywordClickable(tv, ss, p1, R.color.caaadb2,
							new ClickSpanUtil.OnSpanClickListener() {

								@Override
								public void spanClickListener(Object tag) {
								}
							});
				}

				final SpannableString ssTemp = ss;
				MagicWandPostReplayAdaper.this.activity
						.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tv.setText(ssTemp);
								tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										0, 0);
								// LinkMovementMethod lets the name spans take their own taps,
								// apart from the whole-text click listener below.
								tv.setMovementMethod(LinkMovementMethod
										.getInstance());
								tv.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// On tap, if the stored user wrote this sub-reply to
										// someone, the reply goes to that replyer. If they wrote
										// it to no one, it goes to the floor author with target id
										// 0. Otherwise it goes to the sub-reply's publisher. All
										// three calls use the five-argument _moreAction, so no
										// delete option is offered.
										if (friendPublisher.ub_id == MagicWandPostReplayAdaper.this.ub_id
												&& friendReplyer != null) {
											MagicWandPostReplayAdaper.this
													._moreAction(
															friendReplyer.ub_id,
															item.pr_id,
															friendReplyer
																	.getUser(),
															position, 0);
										} else if (friendPublisher.ub_id == MagicWandPostReplayAdaper.this.ub_id) {
											MagicWandPostReplayAdaper.this
													._moreAction(
															0,
															item.pr_id,
															friendItemReply
																	.getUser(),
															position, 0);
										} else {
											MagicWandPostReplayAdaper.this
													._moreAction(
															friendPublisher.ub_id,
															item.pr_id,
															friendPublisher
																	.getUser(),
															position, 0);
										}
									}
								});
								onReturnTextView.onReturn(tv);
							}
						});

				return null;
			}

		}.execute(0);

	}

	/**
	 * Overload with deletion turned off, so the dialog lists only the reply option.
	 */
	private void _moreAction(long reply_ub_id, long pr_id, String replyUser,
			int position, int reply_uid) {
		_moreAction(reply_ub_id, pr_id, replyUser, position, reply_uid, false);
	}

	private void _moreAction(final long reply_ub_id, final long pr_id,
			final String replyUser, final int position, int reply_uid,
			boolean isdel) {
		// Option 1, reply, is always listed; option 2, delete, can be added only when isdel is
		// set.
		ArrayList<DrabenoEntity_I> al = new ArrayList<DrabenoEntity_I>();

		RadioEntity re = new RadioEntity();
		re.id = 1;
		re.name = "回复";
		al.add(re);
		if (isdel) {
			// && binds tighter than ||, so delete appears when reply_uid matches the stored ub_id,
			// or when member_pr_id is 1 or 2 whatever reply_uid is.
			if (reply_uid > 0
					&& MagicWandApplication.sp.getString("ub_id", "").equals(
							reply_uid + "")
					|| this.post.member_pr_id == 2
					|| this.post.member_pr_id == 1) {
				re = new RadioEntity();
				re.id = 2;
				re.name = "删除";
				al.add(re);

			}
		}

		final YMDialogRadio ym = new YMDialogRadio(this.activity, al, null);
		ym.setTitle("操作选项").setSelectListener(
				new YMDialogRadio.OnSelectListener() {
					@Override
					public void onSelect(final DrabenoEntity_I items) {
						ym.dismiss();
						RadioEntity re = (RadioEntity) items;
						// Reply hands the detail activity the target id, the floor's pr_id, a
						// prefix of 回复 plus the name and a colon, and the list position.
						if (re.id == 1) {
							((MagicWandPostPostDetail) MagicWandPostReplayAdaper.this.activity)
									.replyFocus(reply_ub_id, pr_id, "回复"
											+ replyUser + ":", position);

						} else if (re.id == 2) {
							// Delete sends only pr_id to the server; in each call shown here that
							// is the floor reply's item.pr_id.
							RequestParams params = new RequestParams();
							params.put("pr_id", pr_id);
							PostManage.getInstance().delPostReply(params,
									new DrabenoManager_I.OnAsynUpdateListener() {

										@Override
										public void OnAsynRequestFail(
												String errorCode, String errorMsg) {
										}

										@Override
										public void onUpdateDone(String id) {
											// The row holding this reply is looked up again and
											// removed only after the server confirms the delete.
											// Failures are ignored and the row stays.
											for (int i = 0; i < getCount(); i++) {
												if (((Reply) getItem(i)).pr_id == pr_id) {
													remove(i);
													break;
												}
											}
										}
									});
						}
					}
				});
	}

	/**
	 * Declares a click hook and a hook for styling the TextPaint of clickable text.
	 */
	public static interface OnTextViewClickListener {

		void clickTextView();

		void setStyle(TextPaint ds);

	}

}

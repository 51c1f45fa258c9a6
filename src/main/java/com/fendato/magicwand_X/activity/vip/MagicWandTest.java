/*
 * Runs a two-picture preference quiz. Each onResume shows a loading dialog and fetches the item
 * list on a background thread. The JSON array comes back through myHandler on the main thread,
 * which builds the Channel list and starts the first round. Each round animates the item title,
 * then shows two pictures in random left/right order. The first tap on either picture counts
 * toward xiuqu or yuqu and schedules the next round 500 ms later. Once every item is answered, the
 * larger tally decides the "ab_id" value saved to shared preferences, and MagicWandXiuGai is
 * opened.
 */
package com.fendato.magicwand_X.activity.vip;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.channel.MagicWandXiuGai;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandTest extends BasicActivity implements OnClickListener {
	private ImageView iv_head_left,	iv_test_one, iv_test_one_gou, iv_test_two, iv_test_two_gou;
	private LinearLayout ll_test_title_box, ll_test_content;
	private TextView tv_test_title, tv_test_title_anim;
	private RelativeLayout ll_content_box;
	private Dialog dialog;
	private Editor edit;
	private DisplayMetrics dm;
	/**
	 * index counts the rounds started so far, so during a round it is the 1-based position of the
	 * current item. xiuqu and yuqu tally picks of each item's x_pic and y_pic. onResume resets all
	 * three.
	 */
	private int index = 0, xiuqu = 0, yuqu = 0;
	/**
	 * Set by the first picture tap in a round, so a second tap on either picture is ignored until
	 * the next round clears it.
	 */
	private boolean isclick = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		edit = MagicWandApplication.sp.edit();
		setContentView(R.layout.magicwand_test_layout_cafard);
		dm = _this.getResources().getDisplayMetrics();
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		iv_head_left = (ImageView) findViewById(R.id.iv_head_left);
		
		// Sizes the header's left image to 118 dp wide with a 35 dp left margin, converted to
		// pixels by density; at density 2.0 that is 236 px wide with a 70 px margin.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (dm.density * 118), LayoutParams.MATCH_PARENT);
		params.leftMargin = (int) (dm.density * 35);
		iv_head_left.setLayoutParams(params);
		
		iv_head_left.setVisibility(View.VISIBLE);
		setBack(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The quiz restarts from zero on every resume, so coming back from the next screen
		// refetches the list and replays it.
		dialog = Tools.showLoadingDialog(this._this);
		yuqu = 0;
		xiuqu = 0;
		index = 0;
		initView();
	}

	public void initView() {
		ll_test_title_box = (LinearLayout) _this.findViewById(R.id.ll_test_title_box);
		tv_test_title = (TextView) _this.findViewById(R.id.tv_test_title);
		tv_test_title_anim = (TextView) _this.findViewById(R.id.tv_test_title_anim);
		ll_test_content = (LinearLayout) _this.findViewById(R.id.ll_test_content);
		iv_test_one = (ImageView) _this.findViewById(R.id.iv_test_one);
		iv_test_one_gou = (ImageView) _this.findViewById(R.id.iv_test_one_gou);
		iv_test_two = (ImageView) _this.findViewById(R.id.iv_test_two);
		iv_test_two_gou = (ImageView) _this.findViewById(R.id.iv_test_two_gou);
		ll_content_box = (RelativeLayout) _this.findViewById(R.id.ll_content_box);
		// Fixes the content box to the full screen width and 566.5 dp tall; at density 3.0 the
		// height is 566.5*3 = 1699.5, truncated to 1699 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels, (int)(566.5*dm.density));
		ll_content_box.setLayoutParams(params);
		
		_initViewDisplay();
		getChannelTestList();
	}

	/**
	 * Resets the views for a new round: question box, animated title and pictures hidden, check
	 * marks gone, and both picture backgrounds back to white so the last pick's highlight does not
	 * carry over.
	 */
	private void _initViewDisplay() {
		ll_test_title_box.setVisibility(View.INVISIBLE);
		tv_test_title_anim.setVisibility(View.INVISIBLE);
		ll_test_content.setVisibility(View.INVISIBLE);
		iv_test_one_gou.setVisibility(View.GONE);
		iv_test_two_gou.setVisibility(View.GONE);
		iv_test_one.setBackgroundColor(_this.getResources().getColor(R.color.white));
		iv_test_two.setBackgroundColor(_this.getResources().getColor(R.color.white));
	}

	/**
	 * Posted 500 ms after a pick so the highlight and check mark stay visible briefly before the
	 * next round.
	 */
	private Runnable runnableTimering = new Runnable() {
		@Override
		public void run() {
			_startTestChannel();
		}
	};

	Handler handlerTimering = new Handler();

	private void _startTestChannel() {
		// Drops any queued copy of this runnable before advancing, so at most one pending advance
		// exists.
		if (runnableTimering != null) {
			handlerTimering.removeCallbacks(runnableTimering);
		}
		// Finish branch, also taken at once for an empty list, where both tallies are 0. A tie
		// goes to "2": 3 picks each stores "2", and 4 to 2 stores "1".
		if (index >= list.size()) {
			edit.putString("ab_id", xiuqu > yuqu ? "1" : "2");
			edit.commit();
			Intent intent = new Intent(_this, MagicWandXiuGai.class);
			_this.startActivity(intent);
		} else {
			// index is incremented before the lookup, so list.get(index - 1) reads this round's
			// item. With 3 items, rounds read positions 0, 1 and 2, and the fourth call takes the
			// finish branch.
			index++;
			_initViewDisplay();
			final Channel cl = list.get(index - 1);
			tv_test_title_anim.setVisibility(View.VISIBLE);
			tv_test_title_anim.setText(cl.title);
			tv_test_title_anim.clearAnimation();
			ll_test_title_box.clearAnimation();
			ll_test_content.clearAnimation();
			tv_test_title.setText(cl.title + "请点击选择");
			// randomly place the two pictures on the left or right: 1 or 2
			final int snumber = 1+(int)(Math.random()*2.0);
			class Test {
				public void RandFun() {
					// With snumber 1, x_pic goes on the left view; with 2, it goes on the right.
					// The click listeners test the same value, so a tally follows the picture, not
					// its position.
					if (snumber == 1) {
						Picasso.with(_this).load(cl.x_pic)
								.into(iv_test_one);
						Picasso.with(_this).load(cl.y_pic)
								.into(iv_test_two);
					} else {
						Picasso.with(_this).load(cl.y_pic)
								.into(iv_test_one);
						Picasso.with(_this).load(cl.x_pic)
								.into(iv_test_two);
					}
					// Re-arms picking for this round. The listeners are replaced each round so
					// they capture this round's snumber.
					isclick = false;
					iv_test_one.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isclick == false) {
								isclick = true;
								// The left view holds x_pic when snumber is 1, so the pick counts
								// for xiuqu; otherwise it counts for yuqu.
								if (snumber == 1)
									xiuqu++;
								else
									yuqu++;
								iv_test_one
										.setBackgroundColor(_this
												.getResources()
												.getColor(R.color.cedf8fc));
								iv_test_one_gou.setVisibility(View.VISIBLE);
								handlerTimering.postDelayed(runnableTimering,
										500);
							}
						}

					});
					iv_test_two.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isclick == false) {
								isclick = true;
								// Mirror of the left view: here snumber 1 means the right view
								// holds y_pic.
								if (snumber == 1)
									yuqu++;
								else
									xiuqu++;
								iv_test_two
										.setBackgroundColor(_this
												.getResources()
												.getColor(R.color.cedf8fc));
								iv_test_two_gou.setVisibility(View.VISIBLE);
								handlerTimering.postDelayed(runnableTimering,
										500);
							}
						}

					});
				}
			}
			new Test().RandFun();
			// Fade-in over 1 s, used after the title animation to reveal the question box and the
			// pictures.
			AlphaAnimation aa01 = new AlphaAnimation(0, 1.0f);
			aa01.setDuration(1000);
			AnimationSet as1 = new AnimationSet(true);
			// The animated title waits 1 s (start offset), then over 1.5 s slides up from half the
			// parent's height below its place while fading out.
			TranslateAnimation ta = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.5f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
			as1.addAnimation(ta);
			AlphaAnimation aa = new AlphaAnimation(1.0f, 0);
			as1.addAnimation(aa);
			as1.setDuration(1500);
			as1.setStartOffset(1000);
			as1.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// The question box and pictures become visible only when the title animation
					// ends, so a pick is only possible after the title has played.
					tv_test_title_anim.setVisibility(View.GONE);
					ll_test_title_box.startAnimation(aa01);
					ll_test_content.startAnimation(aa01);
					ll_test_title_box.setVisibility(View.VISIBLE);
					ll_test_content.setVisibility(View.VISIBLE);
				}

			});
			tv_test_title_anim.startAnimation(as1);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every result, success or failure.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			switch (msg.what) {
			case 1:
				JSONArray ja = (JSONArray) msg.obj;
				// Clearing first keeps a repeated resume from appending duplicates. Missing fields
				// default to 0 or the empty string. A JSONException stops parsing at that entry,
				// but the items already added are kept and the quiz still starts.
				list.clear();
				try {
					for (int i = 0; i < ja.length(); i++) {
						Channel cl = new Channel();
						JSONObject jo = ja.getJSONObject(i);
						cl.id = jo.has("id") ? jo.getInt("id") : 0;
						cl.title = jo.has("title") ? jo.getString("title") : "";
						cl.x_pic = jo.has("xiu_pic") ? jo.getString("xiu_pic") : "";
						cl.y_pic = jo.has("yu_pic") ? jo.getString("yu_pic") : "";
						list.add(cl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				_startTestChannel();
				break;
			case 2:
				// The toast text is either the server's msg field or the fixed load-error text
				// from the fetch thread.
				new ToastMakeText(_this).toast((String) msg.obj);
				break;
			}
		};
	};

	public ArrayList<Channel> list = new ArrayList<Channel>();

	private void getChannelTestList() {
		// dialog is created in onResume, which runs before initView calls this method.
		dialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread and reports back through myHandler: what 1 carries the
				// data array, and what 2 carries a message string.
				String uri = "http://api.service.example/index.php/index/getChannelTestList?oauth_token="
						+ MagicWandApplication.sp.getString("access_token",
								"");
				try {
					JSONObject json = MagicWandHttpClient.get(uri);
					int state = json.getInt("state");
					String msg = json.getString("msg");
					// A state other than 1, or a missing or null data field, is reported with the
					// server's msg text instead of the list.
					if (state == 1 && json.has("data")
							&& !json.isNull("data")) {
						JSONArray ja = json.getJSONArray("data");
						myHandler.obtainMessage(1, ja).sendToTarget();
					} else {
						myHandler.obtainMessage(2, msg).sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
					myHandler.obtainMessage(2, "加载数据失败").sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.obtainMessage(2, "加载数据失败").sendToTarget();
				} catch (URISyntaxException e) {
					e.printStackTrace();
					myHandler.obtainMessage(2, "加载数据失败").sendToTarget();
				}
			}
		});
		t.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		index = 0;
		if (runnableTimering != null) {
			handlerTimering.removeCallbacks(runnableTimering);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a pending advance when the screen leaves the foreground, so no round starts
		// while paused; the next onResume restarts the quiz anyway.
		if (runnableTimering != null) {
			handlerTimering.removeCallbacks(runnableTimering);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (runnableTimering != null) {
			handlerTimering.removeCallbacks(runnableTimering);
		}
	}

	/**
	 * One quiz item from the server: the title shown as the question, and two picture URLs that
	 * Picasso loads into the two views.
	 */
	class Channel {
		public int id;
		public String title;
		public String x_pic;
		public String y_pic;
	}
}

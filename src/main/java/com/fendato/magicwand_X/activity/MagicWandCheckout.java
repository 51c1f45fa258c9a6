/*
 * Runs a multiple-choice test screen whose question set is chosen by the "sort" extra. A
 * background thread downloads the questions and posts them to myHandler, which sets up the answer
 * arrays and shows the first question; position is 1-based. Answers are held in two parallel
 * arrays, score and scoreIndex, and each redraw rebuilds the option list and the answered counter
 * from them. Buttons and horizontal swipes both go through positionAction, which redraws the page
 * and slides a snapshot overlay off screen. Submit sums the scores on another thread, and the
 * Handler's message code decides whether confirming the result dialog opens MagicWandReward or
 * just closes the screen.
 */
package com.fendato.magicwand_X.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.util.Tools;
import com.drabeno.widget.YMDialog;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.start.MagicWandLanding;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.view.ViewUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周考核/阶段考核
 */
public class MagicWandCheckout extends BasicActivity implements
		android.view.View.OnClickListener {

	/**
	 * Message codes for myHandler; code 0 delivers the loaded question list. US_WEEK and
	 * US_WEEK_STAGE show a result dialog that opens MagicWandReward on confirm, while US_WEEK_FAIL
	 * shows a message and closes the screen.
	 */
	private final static int US_WEEK = 1;
	private final static int US_WEEK_STAGE = 2;
	private final static int US_WEEK_FAIL = 3;
	/**
	 * Loading dialog created in initView and shown again by setWeekStage; every Handler branch and
	 * postSubmitError dismiss it.
	 */
	private Dialog dialog = null;
	private TextView tici, tv_week_test_hint;
	private LinearLayout magicwand_checkout_image;
	private TextView magicwand_checkout_rubric;
	private RadioGroup rg_daan;
	private DisplayMetrics dm;
	private LayoutInflater inflater;
	/**
	 * Swipe gate: cleared when a swipe starts a page change and set again when the slide animation
	 * ends, so one drag moves at most one question.
	 */
	private boolean isLoading = true;
	private LinearLayout ll_bottom_box;
	private ScrollView ll_content_box;
	protected int startX = 0;// 滑动开始的位置
	/**
	 * Whether a left or right swipe may act; initPage sets both from the current position.
	 */
	private boolean isTouchLeft = true;
	private boolean isTouchRight = true;

	private ImageView iv_cut_view = null;

	/**
	 * score holds the points of the chosen option per question, with 999 meaning unanswered;
	 * scoreIndex holds the chosen option index, with -1 meaning none.
	 */
	private int[] score;
	private int[] scoreIndex;

	/**
	 * "week_test" selects the weekly test and its submit call; any other value, including empty,
	 * selects the stage test. The value is also sent as the sort parameter when loading questions.
	 */
	private String sort = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_checkout_cafard);
		Intent intent = this.getIntent();
		if (intent.hasExtra("sort")) {
			sort = intent.getStringExtra("sort");
		}
		this.inflater = this.getLayoutInflater();
		setTitle("week_test".equals(sort) ? "周测考核" : "阶段周考核");
		this.setBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});
		// Density from these metrics scales the top margin of question images.
		dm = _this.getResources().getDisplayMetrics();
		initView();

		ViewUtils.setLayoutColor(findViewById(R.id.rl_week_test_head_bg),
				"c21a9e9", "back");

		ViewUtils.setLayoutImage(
				findViewById(R.id.magicwand_checkout_shangyiti), "icon_up",
				"left");
		ViewUtils.setLayoutImage(
				findViewById(R.id.magicwand_checkout_item_tijiao),
				"icon_submit", "left");
		ViewUtils.setLayoutImage(
				findViewById(R.id.magicwand_checkout_xiayiti), "icon_next",
				"right");
	}

	// 加载初始化组件
	public void initView() {
		// 控件初始化
		findViewById(R.id.magicwand_checkout_item_tijiao).setOnClickListener(this);

		this.tici = (TextView) this.findViewById(R.id.magicwand_checkout_tici);
		this.findViewById(R.id.magicwand_checkout_shangyiti).setOnClickListener(this);
		this.findViewById(R.id.magicwand_checkout_xiayiti).setOnClickListener(this);
		tv_week_test_hint = (TextView) findViewById(R.id.tv_week_test_hint);
		// The week number comes from shared preferences, defaults to "0" and is shown only for the
		// weekly test.
		String us_week = MagicWandApplication.sp.getString("us_week", "0");
		tv_week_test_hint
				.setText(Html
						.fromHtml("week_test".equals(sort) ? ("当前第<font color=\"#ff8f8f\">"
								+ us_week + "</font>周周测")
								: "当前阶段周测试"));
		iv_cut_view = (ImageView) this._this.findViewById(R.id.iv_cut_view);
		ll_content_box = (ScrollView) this.findViewById(R.id.ll_content_box);
		ll_bottom_box = (LinearLayout) this.findViewById(R.id.ll_bottom_box);
		// Content and bottom bar stay hidden until the question list arrives; Handler case 0 shows
		// them.
		ll_content_box.setVisibility(View.GONE);
		ll_content_box.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (isLoading) {
					switch (event.getAction()) {
					// 手指按下
					case MotionEvent.ACTION_DOWN:
						// Start point for measuring horizontal drag distance in ACTION_MOVE.
						startX = (int) event.getX();// 获取滑动开始的位置
						break;

					// 手指移动了
					case MotionEvent.ACTION_MOVE: {
						int tempX = (int) event.getX();
						// More than 100 px to the right goes to the previous question. For
						// example, down at x=300 and move to x=420 gives 120, so positionAction(1)
						// runs; x=380 gives 80 and nothing happens.
						if (tempX - startX > 100 && isTouchRight) {
							isLoading = false;
							positionAction(1);
						}
						// More than 100 px to the left goes to the next question.
						if (tempX - startX < -100 && isTouchLeft) {
							isLoading = false;
							positionAction(2);
						}
					}
						break;
					}
				}
				// Returning false leaves the event to the ScrollView, so vertical scrolling still
				// works alongside swipe detection.
				return false;
			}
		});
		ll_bottom_box.setVisibility(View.GONE);

		magicwand_checkout_rubric = (TextView) this
				.findViewById(R.id.magicwand_checkout_rubric);
		magicwand_checkout_image = (LinearLayout) this
				.findViewById(R.id.magicwand_checkout_image);
		rg_daan = (RadioGroup) this.findViewById(R.id.rg_daan);

		// The dialog is shown before the loader thread starts, so it covers the whole fetch.
		dialog = Tools.showLoadingDialog(this);
		dialog.show();
		new Thread(new myThread()).start();
	}

	/**
	 * 1-based index of the shown question; 0 until the list arrives.
	 */
	private int position = 0;
	protected List<HashMap<String, Object>> listmap = new ArrayList<HashMap<String, Object>>();
	/**
	 * Created with the default constructor on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				listmap = (List<HashMap<String, Object>>) msg.obj;
				// Both arrays are sized to the question list and filled with the unanswered
				// markers, 999 and -1.
				score = new int[listmap.size()];
				scoreIndex = new int[listmap.size()];
				for (int i = 0; i < listmap.size(); i++) {
					score[i] = 999;
					scoreIndex[i] = -1;
				}
				ll_content_box.setVisibility(View.VISIBLE);
				ll_bottom_box.setVisibility(View.VISIBLE);
				// Moves position from 0 to 1 so initPage shows the first question.
				position++;
				initPage();
				break;
			case US_WEEK:
			case US_WEEK_STAGE:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				String msgs = (String) msg.obj;
				final YMDialog ym1 = new YMDialog(_this, 1, false);
				ym1.setTitle("提示").setHintMsg(msgs)
						.setConfigButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ym1.dismiss();
								// Closes this screen on confirm before opening the reward screen.
								MagicWandCheckout.this.finish();
								startActivity(new Intent(_this,
										MagicWandReward.class));
							}
						});
				break;
			case US_WEEK_FAIL:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				String msgss = (String) msg.obj;
				final YMDialog ym2 = new YMDialog(_this, 1, false);
				ym2.setTitle("提示").setHintMsg(msgss)
						.setConfigButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ym2.dismiss();
								MagicWandCheckout.this.finish();
							}
						});
				break;
			default:
				break;
			}
		}
	};

	class myThread implements Runnable {

		@Override
		public void run() {
			// The access token comes from shared preferences and is empty if missing.
			String str = "http://api.training.example/index.php/index/getTopicList?sort=" + sort
					+ "&oauth_token="
					+ MagicWandApplication.sp.getString("access_token", "");
			JSONObject json;
			try {
				json = MagicWandHttpClient.get(str);
				JSONObject data = json.getJSONObject("data");
				JSONArray exams = data.getJSONArray("exams");
				int length = exams.length();
				HashMap<String, Object> map;
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < length; i++) {
					JSONObject item = exams.getJSONObject(i);
					map = new HashMap<String, Object>();
					// topic and exam must exist in each item or getString/getJSONArray throws and
					// the whole load fails. eq_content is stored as null when absent or JSON null.
					map.put("topic", item.getString("topic"));
					map.put(
							"eq_content",
							item.has("eq_content")
									&& !item.isNull("eq_content") ? item
									.getJSONArray("eq_content") : null);
					JSONArray exam = item.getJSONArray("exam");
					map.put("exam", exam);
					list.add(map);
				}
				// With no questions the screen is closed through the failure dialog instead of
				// being shown.
				if (list.isEmpty()) {
					myHandler.obtainMessage(US_WEEK_FAIL, "暂无题目").sendToTarget();
				} else {
					myHandler.obtainMessage(0, list).sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Any network, JSON or URI error shows the failure dialog, and confirming it
				// closes the screen.
				myHandler.obtainMessage(US_WEEK_FAIL, "加载失败").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.obtainMessage(US_WEEK_FAIL, "加载失败").sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				myHandler.obtainMessage(US_WEEK_FAIL, "加载失败").sendToTarget();
			}
		}
	}

	/**
	 * Reassigned for each question image in initPage.
	 */
	LinearLayout.LayoutParams params = null;

	// 初始化
	public void initPage() {
		// Sets which swipe directions apply. With 5 questions, position 1 allows only a left swipe
		// (next), position 5 only a right swipe (previous), and position 3 both. With a single
		// question, position 1 >= 1 takes the first branch.
		if (position >= listmap.size()) {
			isTouchLeft = false;
			isTouchRight = true;
		} else if (position == 1) {
			isTouchLeft = true;
			isTouchRight = false;
		} else {
			isTouchLeft = true;
			isTouchRight = true;
		}
		// position is 1-based, so the list index is one less.
		HashMap<String, Object> item = listmap.get(position - 1);
		magicwand_checkout_rubric.setText((String) item.get("topic"));
		Object eq_content = item.get("eq_content");
		// 清除上一题的图片
		magicwand_checkout_image.removeAllViews();
		// 判断题目是否带图片
		if (eq_content == null || eq_content.equals("")) {
			magicwand_checkout_image.setVisibility(View.GONE);
		} else {
			magicwand_checkout_image.setVisibility(View.VISIBLE);
			try {
				// 题目带图片
				JSONArray eq_content_imgs = (JSONArray) eq_content;
				// 循环加载图片
				for (int i = 0; i < eq_content_imgs.length(); i++) {
					ImageView iv = new ImageView(_this);
					// Top margin is 5 dp in pixels; at density 2.0 it is 10 px.
					params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = (int) (dm.density * 5);
					iv.setLayoutParams(params);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// An empty URL still adds a blank ImageView but skips the Picasso load.
					if (!"".equals(eq_content_imgs.getString(i))) {
						Picasso.with(_this)
								.load(eq_content_imgs.getString(i)).into(iv);
					}
					magicwand_checkout_image.addView(iv);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		final JSONArray exam = (JSONArray) item.get("exam");

		// initPage is called from the UI thread, so runOnUiThread runs refreshView immediately.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshView(exam);
			}
		});
	}

	/**
	 * 刷新页面
	 * 
	 * @param exam
	 */
	private void refreshView(final JSONArray exam) {
		// Counter reads answered count over total; for example, 3 of 10 answered shows 3/10.
		tici.setText(Html.fromHtml(getIsScore() + "<font color=\"#ff8f8f\">"
				+ "/" + "</font>" + listmap.size()));
		// Options are rebuilt on every call. Each row is an inflated layout, not a direct
		// RadioButton child, so RadioGroup does no exclusive checking; only the scoreIndex
		// comparison below keeps one option checked.
		rg_daan.removeAllViews();
		try {
			for (int i = 0; i < exam.length(); i++) {
				JSONObject jo = exam.getJSONObject(i);
				View view = inflater.inflate(R.layout.item_week_test, null);

				RadioButton rb_select = (RadioButton) view
						.findViewById(R.id.rb_select);
				ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
				TextView tv_content = (TextView) view
						.findViewById(R.id.tv_content);

				if (scoreIndex[position - 1] == i) {
					rb_select.setChecked(true);
				} else {
					rb_select.setChecked(false);
				}

				// Attachments are optional; only the first entry's url is loaded into the option
				// image.
				JSONArray attach = jo.has("attach") && !jo.isNull("attach") ?jo.getJSONArray("attach"):null;
				if (attach != null && attach.length() > 0) {
					iv_img.setVisibility(View.VISIBLE);
					Picasso.with(_this)
							.load(attach.getJSONObject(0).getString("url"))
							.into(iv_img);
				} else {
					iv_img.setVisibility(View.GONE);
				}
				tv_content.setText(jo.getString("title"));

				// A missing score or title throws JSONException and stops adding the remaining
				// options.
				final int fenshu = jo.getInt("score");
				final int index = i;
				// Clicking the row or its radio button records the option's points and index for
				// the current question, then redraws so the checks and counter update.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						score[position - 1] = fenshu;
						scoreIndex[position - 1] = index;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshView(exam);
							}
						});
					}
				});
				rb_select.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						score[position - 1] = fenshu;
						scoreIndex[position - 1] = index;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshView(exam);
							}
						});
					}
				});

				rg_daan.addView(view);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到已经做过的题目数量
	 * 
	 * @return
	 */
	private int getIsScore() {
		// Counts questions whose score slot is not the 999 marker.
		int count = 0;
		for (int i = 0; i < score.length; i++) {
			if (score[i] != 999) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 位置移动
	 * 
	 * @param type
	 */
	private void positionAction(int type) {
		// Type 1 moves to the previous question and type 2 to the next; the page is redrawn before
		// switchView starts the slide.
		if (type == 1) {
			if (position == 1) {
				Toast.makeText(this, "已经是第一题!", Toast.LENGTH_SHORT).show();
			} else {
				position--;
				initPage();
				switchView(1);
			}
		} else if (type == 2) {
			if (position == listmap.size()) {
				Toast.makeText(this, "已经是最后一题!", Toast.LENGTH_SHORT).show();
			} else {
				position++;
				initPage();
				switchView(2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_checkout_shangyiti:
			positionAction(1);
			break;
		case R.id.magicwand_checkout_xiayiti:
			positionAction(2);
			break;
		case R.id.magicwand_checkout_item_tijiao:
			// Submitting needs every question answered; otherwise only a toast is shown.
			if (getIsScore() < listmap.size()) {
				Toast.makeText(this, "请完成所有题目!", Toast.LENGTH_SHORT).show();
			} else {
				final YMDialog ym1 = new YMDialog(_this, 3);
				ym1.setTitle("温馨提示")
						.setHintMsg("系统将根据你的考核情况判定是否进入下一周训练，确定提交？")
						.setConfigButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ym1.dismiss();
								// Sums the chosen points; answers worth 10, 5 and 0 send 15.
								int scores = 0;
								for (int i = 0; i < score.length; i++) {
									if (score[i] != 999) {
										scores += score[i];
									}
								}
								setWeekStage(scores);
							}
						}).setCloseButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ym1.dismiss();
							}
						});
			}
			break;
		}
	}

	private void setWeekStage(final int scores) {
		// Reshows the loading dialog created in initView during the submit call.
		if (this.dialog != null && !this.dialog.isShowing()) {
			this.dialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Weekly test path: state 1 with ispass 0 calls replan and shows the server
				// message through US_WEEK_FAIL. Any other ispass fetches current user info and
				// passes it to MagicWandLanding.initClass before sending US_WEEK. A state other
				// than 1 shows the server message and closes the screen.
				if ("week_test".equals(sort)) {
					JSONObject json;
					String str = "http://api.training.example/index.php/index/weekTest?answer_score="
							+ scores
							+ "&oauth_token="
							+ MagicWandApplication.sp.getString(
									"access_token", "");
					try {
						json = MagicWandHttpClient.get(str);
						int state = json.getInt("state");
						if (state == 1) {
							String msg = json.getString("msg");
							int ispass = json.getInt("ispass");

							if (ispass == 0) {
								String strs = "http://api.training.example/index.php"
										+ "/index/replan?oauth_token="
										+ MagicWandApplication.sp.getString(
												"access_token", "");
								// The replan response is not read.
								MagicWandHttpClient.get(strs);
								myHandler.obtainMessage(US_WEEK_FAIL, msg)
										.sendToTarget();
							} else {
								String xiyizhou = "http://api.training.example/index.php"
										+ "/user/getCurrUserInfo?oauth_token="
										+ MagicWandApplication.sp.getString(
												"access_token", "");
								JSONObject jsons = MagicWandHttpClient
										.get(xiyizhou);
								MagicWandLanding.initClass(MagicWandCheckout.this, jsons,
										MagicWandApplication.sp);
								myHandler.obtainMessage(US_WEEK, msg)
										.sendToTarget();
							}
						} else {
							myHandler.obtainMessage(US_WEEK_FAIL, json.getString("msg")).sendToTarget();
						}
					} catch (IOException e) {
						e.printStackTrace();
						// Submit errors keep the screen open with a toast so the user can submit
						// again.
						postSubmitError();
					} catch (JSONException e) {
						e.printStackTrace();
						postSubmitError();
					} catch (URISyntaxException e) {
						e.printStackTrace();
						postSubmitError();
					}
				} else {
					// Stage test path: the same sum goes to weekStage as "score", and on state 1
					// the user info is refreshed before US_WEEK_STAGE.
					String str = "http://api.training.example/index.php/index/weekStage?score=" + scores
							+ "&oauth_token="
							+ MagicWandApplication.sp.getString(
									"access_token", "");
					JSONObject json;
					try {
						json = MagicWandHttpClient.get(str);
						int state = json.getInt("state");
						if (state == 1) {
							String xiyizhou = "http://api.training.example/index.php"
									+ "/user/getCurrUserInfo?oauth_token="
									+ MagicWandApplication.sp.getString(
											"access_token", "");
							JSONObject jsons = MagicWandHttpClient.get(xiyizhou);
							MagicWandLanding.initClass(MagicWandCheckout.this, jsons,
									MagicWandApplication.sp);
							myHandler.obtainMessage(US_WEEK_STAGE,
									"阶段周测试完成").sendToTarget();
						} else {
							myHandler.obtainMessage(US_WEEK_FAIL, json.getString("msg")).sendToTarget();
						}
					} catch (IOException e) {
						e.printStackTrace();
						postSubmitError();
					} catch (JSONException e) {
						e.printStackTrace();
						postSubmitError();
					} catch (URISyntaxException e) {
						e.printStackTrace();
						postSubmitError();
					}
				}
			}
		}).start();
	}

	/**
	 * Runs on myHandler's thread, so a background thread can dismiss the dialog and show a toast.
	 */
	private void postSubmitError() {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(_this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	TranslateAnimation FormLeftToRightAnimation = null;
	TranslateAnimation FormRightToLeftAnimation = null;

	/**
	 * Copies rl_cut_view's drawing cache into the iv_cut_view overlay and slides that overlay off
	 * by its own width over 400 ms: right for sign 1 and left otherwise. When the animation ends
	 * it hides and clears the overlay and sets isLoading again.
	 */
	private void switchView(final int sign) {
		_this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 创建一个新的和屏幕大小一致的 bitmap
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				int w = display.getWidth();
				int h = display.getHeight();
				Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				View decorview = findViewById(R.id.rl_cut_view);
				decorview.setDrawingCacheEnabled(true);
				Bmp = decorview.getDrawingCache();
				iv_cut_view.setImageBitmap(Bmp);
				// Sign 1 comes from the previous-question action, so the snapshot moves right in
				// the same direction as the swipe.
				if (sign == 1) {
					FormLeftToRightAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0);
					FormLeftToRightAnimation.setDuration(400);
					FormLeftToRightAnimation
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									iv_cut_view.setVisibility(View.GONE);
									iv_cut_view.setImageBitmap(null);
									isLoading = true;
								}
							});
					iv_cut_view.startAnimation(FormLeftToRightAnimation);
				} else {
					FormRightToLeftAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, -1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0);
					FormRightToLeftAnimation.setDuration(400);
					FormRightToLeftAnimation
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									iv_cut_view.setVisibility(View.GONE);
									iv_cut_view.setImageBitmap(null);
									isLoading = true;
								}
							});
					iv_cut_view.startAnimation(FormRightToLeftAnimation);
				}
				// Shows the overlay in the same UI pass that starts its animation.
				iv_cut_view.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed, so the screen closes only through the handler passed
		// to setBack or a result dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

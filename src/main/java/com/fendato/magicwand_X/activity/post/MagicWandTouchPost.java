package com.fendato.magicwand_X.activity.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.adapter.BasicAdapter.OnClickDataPress;
import com.drabeno.adapter.BasicAdapter.OnProcess;
import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.entity.PageList;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.drabeno.util.activity.ActivityTools;
import com.drabeno.widget.ListViewNoScroll;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandTopPostAdaper;
import com.fendato.magicwand_X.http.data.BarManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MagicWandTouchPost extends BasicActivity {
	private PullToRefreshScrollView sv_view;
	private ListViewNoScroll lv_my_attr_post_ba;
	private MagicWandTopPostAdaper myAttradapter;

	private TextView tv_change_top_post;
	private RelativeLayout rl_top_post;

	private MagicWandTopPostAdaper tpadapter;
	private MagicWandTopPostAdaper tpadapter2;
	private DisplayMetrics dm;
	private ImageView ib_head_right2_hint;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			msgHint();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = DimensionUtility.getDm(_this);
		runOnUiThread(new Runnable() {
			public void run() {
				setContentView(R.layout.magicwand_post_touch_post);
				initView();
			}
		});
	}

	private void initView() {
		setBack(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setTitle(getResources().getString(R.string.radiobutton_touch));
		final ImageButton ib_head_right = (ImageButton) findViewById(R.id.ib_head_right);
		ib_head_right.setVisibility(View.VISIBLE);
		ib_head_right.setImageResource(R.drawable.button_post_search_selector);
		ib_head_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ActivityTools.startActivity(_this, MagicWandSearchPost.class);
			}
		});
		ib_head_right2_hint = (ImageView) findViewById(R.id.ib_head_right2_hint);
		final ImageButton ib_head_right2 = (ImageButton) findViewById(R.id.ib_head_right2);
		ib_head_right2.setVisibility(View.VISIBLE);
		ib_head_right2
				.setImageResource(R.drawable.button_post_bell_select);
		ib_head_right2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ib_head_right2_hint.setVisibility(View.GONE);
				ActivityTools.startActivity(_this,
						MagicWandTouchPostMsg.class);
			}
		});

		sv_view = (PullToRefreshScrollView) findViewById(R.id.sv_view);
		sv_view.setMode(Mode.PULL_FROM_START);
		sv_view.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if (refreshView.isRefreshing()) {
					thisPage = 1;
					pageCount = 0;
					_loadData();
					_initLoadData();
				}
			}
		});
		lv_my_attr_post_ba = (ListViewNoScroll) findViewById(R.id.lv_my_attr_post_ba);
		myAttradapter = new MagicWandTopPostAdaper(_this);
		myAttradapter.setType(2);
		lv_my_attr_post_ba.setAdapter(myAttradapter);
		myAttradapter.setOnClickDataPress(new OnClickDataPress() {
			@Override
			public void onDataPress(DrabenoEntity_I entity, int index) {
				ActivityCommonDataProcess.startBarDetail(((Bar) entity).pb_id,
						_this);

			}
		});

		// data
		_loadData();

		_initTopPost();
		_initLoadData();
		// msgHint
		IntentFilter filter = new IntentFilter();
		filter.addAction("chat_new_message_action");
		registerReceiver(receiver, filter);
		msgHint();
	}

	private void _loadData() {
		sv_view.getLoadingLayoutProxy().setLastUpdatedLabel(
				getResources().getString(R.string.xlistview_header_last_time)
						+ new SimpleDateFormat("MM-dd HH:mm")
								.format(new Date()));
		sv_view.onRefreshComplete();
	}

	protected void _initTopPost() {
		tv_change_top_post = (TextView) findViewById(R.id.tv_change_top_post);
		tv_change_top_post.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isTopPostChangeEnd) {
					if (thisPage >= pageCount) {
						thisPage = 1;
					} else {
						thisPage++;
					}
					DrabenoAlertDialog.loadDialog(_this);
					getRecommendBar(new OnAsynGetListListener() {

						@Override
						public void OnAsynRequestFail(String errorCode,
								String errorMsg) {
							DrabenoAlertDialog.closeDialog();
							new ToastMakeText(_this).toast(errorMsg);
							isTopPostChangeEnd = false;
							if (thisPage != 1) {
								thisPage--;
							}
						}

						@Override
						public void OnGetListDone(
								ArrayList<DrabenoEntity_I> list) {
							DrabenoAlertDialog.closeDialog();
							if (list != null) {
								PageList pl = (PageList) list;
								pageCount = pl.getPageCount();
								changeTopPost(list);
							} else {
								isTopPostChangeEnd = false;
								if (thisPage != 1) {
									thisPage--;
								}
							}
						}
					});
				}
			}
		});
		rl_top_post = (RelativeLayout) findViewById(R.id.rl_top_post);
		ListViewNoScroll lv1 = addTopPersonOrTopView(rl_top_post);
		tpadapter = new MagicWandTopPostAdaper(_this);
		lv1.setAdapter(tpadapter);

		onItemClickListener(tpadapter);
	}

	private boolean isTopPostChangeEnd = false;

	private void changeTopPost(ArrayList<DrabenoEntity_I> list) {
		isTopPostChangeEnd = true;
		ListViewNoScroll lv1 = addTopPersonOrTopView(rl_top_post);
		tpadapter2 = new MagicWandTopPostAdaper(_this);
		tpadapter2.addList(list, false);
		lv1.setAdapter(tpadapter2);
		tpadapter = tpadapter2;

		lv1.startAnimation(getAnimaRightToLeft(null));

		onItemClickListener(tpadapter2);

		// the old list is still the first child; slide it out and remove it afterwards
		final ListViewNoScroll lv2 = (ListViewNoScroll) rl_top_post
				.getChildAt(0);
		lv2.startAnimation(getAnimaRightToLeft2(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				handle.obtainMessage(1, lv2).sendToTarget();
			}
		}));
	}

	Handler handle = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				rl_top_post
						.removeView((ListViewNoScroll) msg.obj);
				isTopPostChangeEnd = false;
				break;
			}
			return false;
		}
	});

	private void onItemClickListener(BasicAdapter tpa) {
		tpa.setOnClickDataPress(new OnClickDataPress() {

			@Override
			public void onDataPress(DrabenoEntity_I item, int position) {
				ActivityCommonDataProcess.startBarDetail(((Bar) item).pb_id,
						_this);
			}
		});
		final BasicAdapter ba = tpa;
		tpa.setOnProcess(new OnProcess() {

			@Override
			public void process() {
				DrabenoAlertDialog.loadDialog(_this);
				getRecommendBar(new OnAsynGetListListener() {

					@Override
					public void OnAsynRequestFail(String errorCode,
							String errorMsg) {
						DrabenoAlertDialog.closeDialog();

						new ToastMakeText(_this).toast(errorMsg);

					}

					@Override
					public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
						DrabenoAlertDialog.closeDialog();
						if (list != null) {

							PageList pl = (PageList) list;
							pageCount = pl.getPageCount();
							ba.removeAllNoRefresh();
							ba.addList(list, false);
						}
					}
				});
			}
		});
	}

	private void _initLoadData() {
		DrabenoAlertDialog.loadDialog(_this);
		RequestParams params = new RequestParams();
		params.put("num", 1000);
		params.put("thisPage", thisPage);
		BarManage.getInstance().getMyFollowBar(params,
				new OnAsynGetListListener() {

					@Override
					public void OnAsynRequestFail(String errorCode,
							String errorMsg) {
						DrabenoAlertDialog.closeDialog();
						toast(errorMsg);
					}

					@Override
					public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
						DrabenoAlertDialog.closeDialog();
						if (list != null && list.size() > 0) {
							myAttradapter.removeAllNoRefresh();
							myAttradapter.addList(list, false);
						}

					}
				});

		// topBar
		getRecommendBar(new OnAsynGetListListener() {

			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				toast(errorMsg);

			}

			@Override
			public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
				if (list != null) {
					PageList pl = (PageList) list;
					pageCount = pl.getPageCount();
					tpadapter.removeAllNoRefresh();
					tpadapter.addList(list, false);
				}

			}
		});
	}

	private void getRecommendBar(OnAsynGetListListener listener) {
		RequestParams params = new RequestParams();
		params.put("num", 3);
		params.put("thisPage", thisPage);
		params.put("ab_id", MagicWandApplication.sp.getString("area", ""));
		BarManage.getInstance().getRecommendBar(params, listener);
	}

	private int thisPage = 1;
	private int pageCount = 0;

	private ListViewNoScroll addTopPersonOrTopView(RelativeLayout rl) {
		ListViewNoScroll lv1 = new ListViewNoScroll(_this);
		LayoutParams params = new LayoutParams(dm.widthPixels,
				LayoutParams.WRAP_CONTENT);
		lv1.setLayoutParams(params);
		rl.addView(lv1);
		return lv1;
	}

	// 动画效果
	/**
	 * 从右到左进入的动画效果
	 */
	private AnimationSet getAnimaRightToLeft(AnimationListener animationListener) {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(1000);
		if (animationListener != null) {
			translateAnimation.setAnimationListener(animationListener);
		}
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}

	private AnimationSet getAnimaRightToLeft2(AnimationListener animationListener) {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(1000);
		if (animationListener != null) {
			translateAnimation.setAnimationListener(animationListener);
		}
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	public void msgHint() {
		_this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int reply_me_count = MagicWandApplication.sp.getInt(
						"reply_me", 0);
				int at_me_count = MagicWandApplication.sp.getInt(
						"at_me", 0);
				ib_head_right2_hint
						.setVisibility((reply_me_count + at_me_count) > 0 ? View.VISIBLE
								: View.GONE);
			}
		});
	}

}

/*
 * Hosts three rollback tabs, for days, weeks and weekly tests, in a ViewPager driven by a
 * PagerSlidingTabStrip. onCreate registers the activity with DrabenoService, builds the layout and
 * calls _init. _init connects the pager to a TimeLineMyPagerAdapter that holds one instance of
 * each fragment. Whenever a tab is selected, the fragment shown there re-reads its stored progress
 * through initUI, so a change made on another tab shows up. onResume and onPause report to the
 * Umeng MobclickAgent.
 */
package com.fendato.magicwand_X.activity.timeline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.drabeno.util.DimensionUtility;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.service.DrabenoService;
import com.fendato.magicwand_X.view.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class TimelineActivity extends FragmentActivity {
	private TimelineActivity _this = this;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DrabenoService.getInstance().appendActivity(this);
		// Because onCreate runs on the UI thread, runOnUiThread runs this Runnable at once. The
		// content view and _init are therefore in place before onCreate returns.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setContentView(R.layout.magicwand_timeline);
				TextView title = (TextView) findViewById(R.id.tv_title);
				title.setText(R.string.radiobutton_timeline);
				ViewUtils.setLayoutColor(findViewById(R.id.rl_background), "c21a9e9", "back");

				ImageButton tv_back = (ImageButton) findViewById(R.id.magicwand_landing_run);
				tv_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						_this.finish();
					}
				});
				_init();
			}
		});
	}

	/**
	 * 实例化页面
	 */
	private void _init() {
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabss);
		// Tab colors are overridden only when the stored "area" is "1"; otherwise the strip keeps
		// its own styling.
		if (MagicWandApplication.sp.getString("area", "").equals("1")) {
			tabs.setTextColor(getResources().getColor(R.color.c8e8d8d));
			tabs.settabTextSizeColorSel(getResources().getColor(R.color.c21a9e9)); // 选中文字的颜色

			tabs.setUnderlineColor(getResources().getColor(R.color.c21a9e9));// 下划线颜色

			tabs.setIndicatorColor(getResources().getColor(R.color.c21a9e9));// 指示线颜色
		}

		final ViewPager pager = (ViewPager) findViewById(R.id.pagers);
		adapter = new TimeLineMyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(0); // 默认第一项被选中

		// Converts 4dp to pixels using the display metrics, and the cast truncates the result; at
		// a density of 2.0 this gives 8px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				DimensionUtility.getDm(_this));
		pager.setPageMargin(pageMargin);// 设置每个子item之间的距离

		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// instantiateItem returns the fragment the pager already holds for that position,
				// so each cast follows the adapter order: 0 is DayFragment, 1 is WeekFragment and
				// any other position is WeekTestFragment. Refreshing matters because WeekFragment
				// and WeekTestFragment both read and write "us_week".
				if (arg0 == 0) {
					DayFragment timelineFragment = (DayFragment) adapter.instantiateItem(pager, arg0);
					if (timelineFragment != null) {
						timelineFragment.initUI();
					}
				} else if (arg0 == 1) {
					WeekFragment timelineFragment = (WeekFragment) adapter.instantiateItem(pager, arg0);
					if (timelineFragment != null) {
						timelineFragment.initUI();
					}
				} else {
					WeekTestFragment timelineFragment = (WeekTestFragment) adapter.instantiateItem(pager, arg0);
					if (timelineFragment != null) {
						timelineFragment.initUI();
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Assigned in _init before the page listener that reads it is registered.
	 */
	private TimeLineMyPagerAdapter adapter;

	public class TimeLineMyPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { "天回滚", "周回滚", "周测回滚" };
		/**
		 * Created once per adapter. getItem returns these same instances each time; onPageSelected
		 * refreshes the fragment the pager actually holds, which may be a restored instance.
		 */
		private final Fragment[] FRAGMENT = { new DayFragment(), new WeekFragment(),
				new WeekTestFragment() };

		public TimeLineMyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int i) {
			return TITLES[i];
		}

		@Override
		public int getCount() {
			// The page count comes from TITLES, so TITLES and FRAGMENT must keep the same length
			// and the same order as the casts in onPageSelected.
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int i) {
			return FRAGMENT[i];
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}

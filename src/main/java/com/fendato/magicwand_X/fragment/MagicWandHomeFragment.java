/*
 * Shows a three-page tab pager and a share button that cycles through five images and drifts
 * around the screen. onCreateView builds the UI in processView, which also creates the timer
 * handler and the pager's child fragments, and then takes the first animation step. onResume reads
 * share and guide flags from shared preferences and starts a 150 ms timer. Each tick swaps the
 * share image and, when allowed, moves the button a small random step inside bounds computed from
 * the screen size. Any of onPause, onStop, onDestroyView or onDestroy cancels the timer.
 */
package com.fendato.magicwand_X.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareTools;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.drabeno.util.DimensionUtility;
import com.drabeno.widget.SharePopupWindow;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.slidingCommon.SlidingMenuCommonActivity;
import com.fendato.magicwand_X.view.ViewUtils;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

public class MagicWandHomeFragment extends Fragment {
	private DisplayMetrics dm;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private MagicWandAdvancedFragment magicWandAdvancedFragment;
	private MagicWandCorrectFragment magicWandCorrectFragment;
	private MagicWandAdvertisementFragment magicWandAdvertisementFragment;
	private PagerSlidingTabStrip tabs;
	private ImageView share;

	private int moverminX;
	private int moverminY;
	private int movermaxX;
	private int movermaxY;
	private Handler handlerTimering;
	private Runnable runnableTimering;
	private int isShare = 0;
	private static MagicWandHomeFragment fragment = null;
	private View view = null;
    int index = 0;
	public boolean isGuide = true;
	/**
	 * Returns one cached instance held in a static field, so repeated calls hand back the same
	 * fragment and its state.
	 */
	public static MagicWandHomeFragment newInstance() {
		fragment = fragment != null ? fragment : new MagicWandHomeFragment();
		return fragment;

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// set mChildFragmentManager field to null
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.magicwand_home_activity_cafard, null);

		// Order matters: processView sets share and the movement bounds that _shareAnimate reads.
		// Both go through runOnUiThread, which runs the task at once when called on the UI thread,
		// as onCreateView is.
		processView();
		_shareAnimate();
		return view;
	}

	private void processView() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dm = DimensionUtility.getDm(getActivity());
				moverminX = 0;
				// The button may move while its left margin stays below the screen width minus 23
				// dp.
				movermaxX = dm.widthPixels
						- DimensionUtility.dip2px(getActivity(), 23);
				moverminY = 0;
				// The vertical bound subtracts status bar height / 2 + 157 dp; for example, if
				// getStatusBarHeight returns 60, dip2px receives 187.
				movermaxY = dm.heightPixels
						- DimensionUtility.dip2px(getActivity(),
								((getStatusBarHeight() / 2) + 157));

				ViewUtils.setLayoutColor(view.findViewById(R.id.rl_background),
						"c21a9e9", "back");
				ViewUtils.setLayoutImage(
						view.findViewById(R.id.ib_head_right),
						"home_cafard", "src");

				view.findViewById(R.id.magicwand_landing_run).setVisibility(
						View.GONE);

				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_title.setText(getResources().getString(R.string.app_name));
				Drawable drawable = getResources().getDrawable(R.drawable.head_logo);
				drawable
						.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_title.setCompoundDrawables(drawable, null, null, null);

				ImageButton ib_head_right = (ImageButton) view
						.findViewById(R.id.ib_head_right);
				ib_head_right.setVisibility(View.INVISIBLE);
				ib_head_right.setImageResource(R.drawable.head_help);

				ib_head_right.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),SlidingMenuCommonActivity.class);
						intent.putExtra("select", 2);
						intent.putExtra("sort", 2);
						startActivity(intent);
					}
				});

				tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
				// Only the preference value "1" for "area" recolours the tabs; any other value,
				// including a missing one, keeps the tab strip's own colours.
				if (MagicWandApplication.sp.getString("area", "").equals("1")) {
					tabs.setTextColor(getResources().getColor(R.color.c8e8d8d));
					tabs.settabTextSizeColorSel(getResources().getColor(
							R.color.c21a9e9));
					tabs.setUnderlineColor(getResources().getColor(
							R.color.c21a9e9));
					tabs.setIndicatorColor(getResources().getColor(
							R.color.c21a9e9));			
				}

				pager = (ViewPager) view.findViewById(R.id.pager);
				// Must come before the adapter is built, because MyPagerAdapter copies the three
				// fragment fields into its array when it is constructed.
				_installFragment();

				adapter = new MyPagerAdapter(getChildFragmentManager());

			
				share = (ImageView) view
						.findViewById(R.id.magicwand_share);

				share.setOnClickListener(shareClickListener);

				// Creates handlerTimering, which onResume and every teardown callback use, so this
				// view setup must run before the fragment resumes.
				_TimeringAlarmCountHintDialog();

				pager.setAdapter(adapter);
				// Opens on the second page, the one whose selection also sends the progress
				// broadcast.
				pager.setCurrentItem(1);
				final int pageMargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 4, dm);
				pager.setPageMargin(pageMargin);

				tabs.setViewPager(pager);
				
				tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					// Selecting the second page broadcasts the "progressEventInfo" action, so
					// receivers can refresh progress.
					public void onPageSelected(int position) {
						if (position == 1) {
							Intent progressUIIntent = new Intent();
							progressUIIntent.setAction("progressEventInfo");
							getActivity().sendBroadcast(progressUIIntent);
							
						}
					}

					public void onPageScrollStateChanged(int arg0) {
					}
				});

			}
		});

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The same broadcast is sent each time the fragment is shown again after being hidden.
		if (!hidden)
			getActivity().sendBroadcast(
					new Intent().setAction("progressEventInfo"));
	}

	private int getStatusBarHeight() {
		// Falls back to 60 pixels if the internal dimension cannot be found or read; the failure
		// is only logged.
		int sbar = 60;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = getActivity().getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sbar;
	}

	View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.magicwand_share:
				Intent intent = new Intent(getActivity(), SharePopupWindow.class);
				// Indexes 1 to 4 of the array from ShareTools supply the download URL, title,
				// content and picture, and the array is fetched again for each extra.
				intent.putExtra("title", ShareTools.getShareContent()[2]);
				intent.putExtra("app_download_url",
						ShareTools.getShareContent()[1]);
				intent.putExtra("litpic", ShareTools.getShareContent()[4]);
				intent.putExtra("content", ShareTools.getShareContent()[3]);
				getActivity().startActivity(intent);
				break;

			}
		}
	};


	

	private void _TimeringAlarmCountHintDialog() {
		handlerTimering = new Handler();
		final int[] shareImg={R.drawable.share1,
         		R.drawable.share2,
         		R.drawable.share3,
        			R.drawable.share4,
        			R.drawable.share5};
		runnableTimering = new Runnable() {
			public void run() {
							
							// Cycles index through 0..4: from 4 it wraps to 0, so each image shows
							// for one 150 ms tick.
							if((index+1)<shareImg.length){
								index=index+1;
							}else{
								index=0;
							}
						
						Picasso.with(getActivity()).load(shareImg[index]).into(share); 
						// The button drifts only when no share count is stored and the guide flag
						// is false; otherwise only the image changes.
						if (isShare <= 0&&!isGuide) {
							_shareAnimate();
						}
				        // Reschedules itself, so the loop runs until removeCallbacks is called.
				        handlerTimering.postDelayed(this, 150); 
			}
		};

	}

	@Override
	public void onResume() {
		super.onResume();
		isShare = MagicWandApplication.sp.getInt("isShare", 0);


		
		isGuide =MagicWandApplication.sp.getBoolean("home", true);

		// With a stored share count the button is placed at a fixed spot, 185 dp up and 5 dp in,
		// and the timer does not move it.
		if (isShare > 0) {

			RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) share
					.getLayoutParams();
			ll.bottomMargin = DimensionUtility.dip2px(getActivity(), 185);
			ll.leftMargin = DimensionUtility.dip2px(getActivity(), 5);
			share.setLayoutParams(ll);

		}
		
		handlerTimering.postDelayed(runnableTimering, 150);
	}

	@Override
	public void onPause() {
		super.onPause();
		handlerTimering.removeCallbacks(runnableTimering);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handlerTimering.removeCallbacks(runnableTimering);
	}

	@Override
	public void onStop() {
		super.onStop();
		handlerTimering.removeCallbacks(runnableTimering);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handlerTimering.removeCallbacks(runnableTimering);
	}

    int mY = 0;
	int mX = 0;
	int randstep = 0;
	int sportStatus = 0;
	/**
	 * Each edge array holds the two directions that lead away from it. Direction 0 is +x,+y; 1 is
	 * +x,-y; 2 is -x,-y; 3 is -x,+y on the left and bottom margins. For example, top {2,1} both
	 * lower bottomMargin.
	 */
	int[] top = { 2, 1 };
	int[] right = { 3, 2 };
	int[] bottom = { 0, 3 };
	int[] left = { 0, 1 };
	int arrow = 0;

	private void _shareAnimate() {

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
						
					// randstep is 0, 1 or 2 pixels; 0 leaves the button where it is for that tick.
					randstep = (int) (Math.random() * (3 - 0) + 0);

					RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) share
							.getLayoutParams();
					// Edges are checked in a fixed order (top, right, bottom, left), and only the
					// first match picks a new random direction. Away from all edges sportStatus
					// keeps its previous value, so the button continues in a straight line.
					if ((ll.bottomMargin + randstep) >= movermaxY) {						
						arrow = (int) (Math.random() * (2 - 0) + 0);
						sportStatus = top[arrow];
					} else if ((ll.leftMargin + randstep) >= movermaxX) {						
						arrow = (int) (Math.random() * (2 - 0) + 0);
						sportStatus = right[arrow];

					} else if ((ll.bottomMargin - randstep) <= 0) {						
						arrow = (int) (Math.random() * (2 - 0) + 0);
						sportStatus = bottom[arrow];

					} else if ((ll.leftMargin - randstep) <= 0) {						
						arrow = (int) (Math.random() * (2 - 0) + 0);
						sportStatus = left[arrow];

					}

					if (sportStatus == 1) {

						mY = -randstep;
						mX = randstep;

					} else if (sportStatus == 2) {

						mY = -randstep;
						mX = -randstep;

					} else if (sportStatus == 3) {

						mX = -randstep;
						mY = randstep;

					} else if (sportStatus == 0) {
						mX = mY = randstep;
					}
					// bottomMargin grows upward, so a negative mY moves the button down, away from
					// the top bound.
					ll.bottomMargin += mY;
					ll.leftMargin += mX;
					share.setLayoutParams(ll);
				
			}
		});

	}

	private void _installFragment() {
		// Creates the three pages only on the first call; if any of them already exists, none is
		// replaced.
		if (magicWandAdvancedFragment == null && magicWandCorrectFragment == null
				&& magicWandAdvertisementFragment == null) {
			 
			 magicWandAdvancedFragment=new MagicWandAdvancedFragment();
			 magicWandCorrectFragment=new MagicWandCorrectFragment();
			 magicWandAdvertisementFragment=new MagicWandAdvertisementFragment();
		
		}

	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The three titles fix the page count and match getItem's positions 0 to 2.
		 */
		private final String[] TITLES = { "健康管理", "行为训练", "关于摩杖" };
		/**
		 * Filled when the adapter is constructed, so it holds whatever the three fields contain at
		 * that moment.
		 */
		private final Fragment[] FRAGMENT = {  magicWandAdvancedFragment, magicWandCorrectFragment,
				magicWandAdvertisementFragment};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return FRAGMENT[position];
		}

	}

}

/*
 * Shows a two-page screen that switches between a sectioned friend list and a friend-request list
 * through a radio group. onCreate sets the layout and calls initView. initView inflates both pages
 * into a pager, with the friend page at index 0 and the request page at index 1, and fills the
 * friend list at once. The radio listener moves the pager and builds the request list the first
 * time its tab is picked. Each adapter field also acts as a built-once flag, so each list is set
 * up a single time until onDestroy clears the fields.
 */
package com.fendato.magicwand_X.activity.post;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drabeno.entity.PageList;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.widget.NoScrollViewPager;
import com.drabeno.widget.listgroup.PinnedHeaderListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.Main_PaperAdapter;
import com.fendato.magicwand_X.adapter.post.MagicWandMyFriendGroupAdapter;
import com.fendato.magicwand_X.adapter.post.MagicWandRequestedAdapter;
import com.fendato.magicwand_X.view.ViewUtils;

import java.util.ArrayList;

public class MagicWandPostMyFriendGroup extends  BasicActivity{
	/**
	 * Created lazily by _initRequestList on the first switch to the request tab; null means the
	 * request list has not been set up yet.
	 */
	private MagicWandRequestedAdapter magicWandRequestedAdapter;
	/**
	 * Built by _initMyFriendList, which initView calls; non-null means the friend adapter, its
	 * sections and its rows are already in place.
	 */
	private MagicWandMyFriendGroupAdapter magicWandMyFriendAdapter;
	
	private NoScrollViewPager vp_box;
	private RadioGroup rg_select;
	private RadioButton rb_requested,rb_friend;
	
	private PullToRefreshListView list_view_requested;
	private PinnedHeaderListView list_view_friend;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs on the UI thread, so this Runnable executes right away rather than being
		// queued; initView must come after setContentView because its findViewById calls need the
		// inflated layout.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_my_friend);
				
				initView();
			}
		});
	}
	
	private void initView(){
		ViewUtils.setLayoutColor(findViewById(R.id.rl_background), "c21a9e9", "back");
		vp_box = (NoScrollViewPager) findViewById(R.id.vp_box);
		
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		rb_requested = (RadioButton) findViewById(R.id.rb_requested);
		rb_friend = (RadioButton) findViewById(R.id.rb_friend);
		
		// Pager index 1 holds the request page and index 0 the friend page, matching the order the
		// pages are added to viewlist below; any checked id other than rb_requested takes the
		// friend branch.
		rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (R.id.rb_requested == checkedId) {
					vp_box.setCurrentItem(1,true);
					_initRequestList();
				}else {
					// Calling this again costs nothing, because it returns at once once the friend
					// adapter exists.
					_initMyFriendList();
					vp_box.setCurrentItem(0,true);
				}
			}
		});
		
		LayoutInflater inflater =this.getLayoutInflater();
		// Both pages are inflated with no parent, and their list views are looked up inside each
		// page rather than in the activity layout.
		View magicwand_post_my_firend_list = inflater.inflate(R.layout.magicwand_post_my_firend_list, null);
		View magicwand_post_requested = inflater.inflate(R.layout.magicwand_post_requested, null);
		
		list_view_friend = (PinnedHeaderListView) magicwand_post_my_firend_list
				.findViewById(R.id.list_view_friend);
		
		list_view_requested = (PullToRefreshListView) magicwand_post_requested
				.findViewById(R.id.list_view_requested);

		// 设置ViewPage显示的布局
		final ArrayList<View> viewlist = new ArrayList<View>();
		viewlist.add(magicwand_post_my_firend_list);
		viewlist.add(magicwand_post_requested);

		// 设置滑动方式，参数为（Activity里面的ViewPage，传入的参数布局）
		Main_PaperAdapter main_pa = new Main_PaperAdapter(viewlist);
		// viewpager开始添加view
		vp_box.setAdapter(main_pa);
		
		// The friend tab is the one shown first, so only its list is filled here; the request list
		// waits until its tab is chosen.
		_initMyFriendList();
	}
	
	//初始化好友列表
			private void _initMyFriendList(){
				// The null check makes the whole setup run once; a second call does nothing.
				if (magicWandMyFriendAdapter == null){
					magicWandMyFriendAdapter = new MagicWandMyFriendGroupAdapter(_this);
					
					list_view_friend.setAdapter(magicWandMyFriendAdapter);
					

					// Both pull directions are enabled, but getLoadingLayoutProxy(false, true)
					// addresses only the end (pull-up) loading layout, so the three labels below
					// change the bottom indicator and leave the top one as it was.
					list_view_friend.setMode(PullToRefreshBase.Mode.BOTH);
					// 加载数据方式设置
					list_view_friend.getLoadingLayoutProxy(false, true).setPullLabel(
							getString(R.string.pull_to_load));
					list_view_friend.getLoadingLayoutProxy(false, true).setRefreshingLabel(
							getString(R.string.loading));
					list_view_friend.getLoadingLayoutProxy(false, true).setReleaseLabel(
							getString(R.string.release_to_load));
					list_view_friend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						
						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
							
						}
					});
					
					// The pinned title is reconfigured on every scroll callback, not only when
					// scrolling stops, so it follows rows as they pass; a firstVisibleItem of 3
					// reaches configureHeaderView as 2.
					list_view_friend.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							//置标题
							list_view_friend.configureHeaderView(firstVisibleItem - 1);
						}
					});
					// Inflated with the list as parent but not attached, so the title view takes
					// layout parameters from the list without becoming one of its children.
					list_view_friend.setPinnedHeaderView(LayoutInflater.from(_this).inflate(R.layout.viewpage_titled,list_view_friend,false));
					ArrayList<String> mSections = new ArrayList<String>(); 
					ArrayList<Integer> mPositions = new ArrayList<Integer>();
					PageList pl = new PageList();
					
					Friend friend1 = new Friend();
					friend1.ub_name = "1";
					pl.add(friend1);
					Friend friend2 = new Friend();
					friend2.ub_name = "2";
					pl.add(friend2);
					// Each section's label and start are appended after its rows, so the start
					// must be the index of the section's first row: A's rows land at 0 and 1, then
					// 0 is recorded.
					mSections.add("A");
					mPositions.add(0);
					Friend friend3 = new Friend();
					friend3.ub_name = "3";
					pl.add(friend3);
					Friend friend33 = new Friend();
					friend33.ub_name = "4";
					pl.add(friend33);
					Friend friend333 = new Friend();
					// This third entry makes B a three-row section, which moves C's start to 5.
					friend333.ub_name = "44";
					pl.add(friend333);
					mSections.add("B");
					mPositions.add(2);
					Friend friend4 = new Friend();
					friend4.ub_name = "5";
					pl.add(friend4);
					Friend friend5 = new Friend();
					friend5.ub_name = "6";
					pl.add(friend5);
					mSections.add("C");
					mPositions.add(5);
					Friend friend6 = new Friend();
					friend6.ub_name = "7";
					pl.add(friend6);
					Friend friend7 = new Friend();
					friend7.ub_name = "8";
					pl.add(friend7);
					mSections.add("D");
					mPositions.add(7);
					Friend friend8 = new Friend();
					friend8.ub_name = "9";
					pl.add(friend8);
					Friend friend9 = new Friend();
					friend9.ub_name = "10";
					pl.add(friend9);
					mSections.add("E");
					mPositions.add(9);
					Friend friend10 = new Friend();
					friend10.ub_name = "11";
					pl.add(friend10);
					Friend friend11 = new Friend();
					friend11.ub_name = "12";
					pl.add(friend11);
					mSections.add("F");
					mPositions.add(11);
					Friend friend12 = new Friend();
					friend12.ub_name = "13";
					pl.add(friend12);
					Friend friend13 = new Friend();
					friend13.ub_name = "14";
					pl.add(friend13);
					mSections.add("G");
					mPositions.add(13);
					Friend friend14 = new Friend();
					friend14.ub_name = "15";
					pl.add(friend14);
					Friend friend15 = new Friend();
					friend15.ub_name = "16";
					pl.add(friend15);
					mSections.add("H");
					mPositions.add(15);
					Friend friend16 = new Friend();
					friend16.ub_name = "17";
					pl.add(friend16);
					Friend friend17 = new Friend();
					friend17.ub_name = "18";
					pl.add(friend17);
					Friend friend18 = new Friend();
					friend18.ub_name = "19";
					pl.add(friend18);
					mSections.add("I");
					mPositions.add(17);
					
					// Positions and sections are set before addList, so they are already in the
					// adapter when the rows arrive.
					magicWandMyFriendAdapter.setFriendsPositions(mPositions);
					magicWandMyFriendAdapter.setFriendsSections(mSections);
					magicWandMyFriendAdapter.addList(pl, false);
					
				}
			}
			
			
			// 初始化好友请求列表
			private void _initRequestList(){
				// Runs only on the first selection of the request tab; list_view_requested already
				// exists because initView found it in the request page.
				if (magicWandRequestedAdapter == null){
					magicWandRequestedAdapter = new MagicWandRequestedAdapter(
							_this);
					list_view_requested
							.setAdapter(magicWandRequestedAdapter);

					list_view_requested.setMode(PullToRefreshBase.Mode.BOTH);
					// 加载数据方式设置
					list_view_requested.getLoadingLayoutProxy(false, true).setPullLabel(
							getString(R.string.pull_to_load));
					list_view_requested.getLoadingLayoutProxy(false, true).setRefreshingLabel(
							getString(R.string.loading));
					list_view_requested.getLoadingLayoutProxy(false, true).setReleaseLabel(
							getString(R.string.release_to_load));
					list_view_requested.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						
						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
							
						}
					});
					list_view_requested.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
						}
					});
				}
			}
			
			@Override
			protected void onDestroy() {
				super.onDestroy();
				// With both fields null again, the init methods would treat the lists as unbuilt
				// if called on this instance.
				magicWandMyFriendAdapter = null;
				magicWandRequestedAdapter = null;
			}
}

/*
 * Screen listing friend-related entries in one pull-to-refresh list, split into three sections:
 * incoming friend requests, the user's own published requests, and recommended friends. initView
 * sets up the header button that opens MagicWandPostMyFriend, enables pulling in both directions,
 * attaches the adapter and starts a first load behind a loading dialog. _loadData posts the stored
 * area id to FriendManage.getFriendRequestList. It flattens the JSON reply into a PageList: each
 * non-empty section gets a header entry followed by its items, tagged with groupIndex 1, 2 or 3.
 * That PageList replaces the adapter's contents. Both pull directions reload the whole list rather
 * than fetching a next page.
 */
package com.fendato.magicwand_X.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.framework.xmpp.entity.EntityRequest;
import com.drabeno.util.DrabenoAlertDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandRequestedAdapter;
import com.fendato.magicwand_X.http.data.FriendManage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求活动页面
 *
 */
public class MagicWandPostAddRequest extends BasicActivity {
    private PullToRefreshListView lv_view;
    private MagicWandRequestedAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the main thread, so this block runs immediately and the views exist
        // once onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.magicwand_post_add_request);
                initView();
            }
        });

    }

    private void initView() {
        setTitle("请求");
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               _this.finish();
            }
        });
       final ImageButton ib_head_right = (ImageButton) findViewById(R.id.ib_head_right);
        ib_head_right.setVisibility(View.VISIBLE);
        ib_head_right.setImageResource(R.drawable.button_post_add_select);
        ib_head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(_this,MagicWandPostMyFriend.class));
            }
        });
        lv_view = (PullToRefreshListView) findViewById(R.id.lv_view);
        // BOTH allows pull-down and pull-up. The custom labels below are set only on the end
        // (pull-up) loading layout, selected by getLoadingLayoutProxy(false, true).
        lv_view.setMode(PullToRefreshBase.Mode.BOTH);
        lv_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));

        lv_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both directions run the same full reload, and only while the view reports that
                // it is refreshing.
                if (lv_view.isRefreshing()) {
                    _loadData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (lv_view.isRefreshing()) {
                    _loadData();
                }
            }
        });

        adapter = new MagicWandRequestedAdapter(_this);
        adapter.setType(2);
        lv_view.setAdapter(adapter);
        // The dialog is shown only for this first load. Pull refreshes rely on the list's own
        // indicator, though both callbacks close the dialog either way.
        DrabenoAlertDialog.loadDialog(_this);
        _loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 100010 touches the adapter. Other results are
        // ignored apart from the super call.
        if (resultCode == RESULT_OK && requestCode == 100010) {
            adapter.setItemValue();
        }
    }

    /**
     * Reloads all three sections and replaces the list. Each callback ends the refresh animation,
     * so the list does not stay spinning after success or failure.
     */
    private void _loadData() {
        RequestParams params = new RequestParams();
        //所在城市ID
        params.put("ab_id", MagicWandApplication.sp.getString("area", ""));
        FriendManage.getInstance().getFriendRequestList(params, new DrabenoManager_I.OnAsynGetJsonObjectListener() {
            @Override
            public void OnAsynRequestFail(String errorCode, String errorMsg) {
                DrabenoAlertDialog.closeDialog();
                toast(errorMsg);
                lv_view.onRefreshComplete();
            }

            @Override
            public void OnGetJSONObjectDone(JSONObject jo) {
                DrabenoAlertDialog.closeDialog();
                lv_view.onRefreshComplete();
                // The last-updated label is stamped only when a response arrives, not on failure.
                initRefreshTime();
                if (null != jo) {
                    PageList pl = new PageList();
                    //加好友请求
                    try {
                        // A missing key or an explicit JSON null yields an empty array, so that
                        // section is skipped without throwing.
                        JSONArray jr = jo.has("myFriendRequestList") && !jo.isNull("myFriendRequestList") ?
                                jo.getJSONArray("myFriendRequestList") : new JSONArray();
                        // The section header is an entry with only group set. It is added only
                        // when the section has items, so empty sections get no heading. Example: 2
                        // friend requests and nothing else give 3 entries, a header followed by
                        // two items with groupIndex 1.
                        if (jr.length() > 0){
                            EntityRequest entity = new EntityRequest();
                            entity.group = "加好友请求";
                            pl.add(entity);
                        }
                        for (int i = 0; i < jr.length(); i++) {
                            EntityRequest entity = new EntityRequest();
                            // Each item carries its JSON object serialized to a string, and
                            // groupIndex records which section it belongs to.
                            entity.data = jr.getJSONObject(i).toString();
                            entity.groupIndex = 1;
                            pl.add(entity);
                        }
                    } catch (JSONException e) {
                        // A parse error in one section is only logged. Entries added before it
                        // stay in the list, and the next section is still read.
                        e.printStackTrace();
                    }
                    //我的请求
                    try {
                        // Same shape as the first section: the header "我的请求" plus items tagged
                        // groupIndex 2.
                        JSONArray jr = jo.has("myPubRequestList") && !jo.isNull("myPubRequestList") ?
                                jo.getJSONArray("myPubRequestList") : new JSONArray();
                        if (jr.length() > 0){
                            EntityRequest entity = new EntityRequest();
                            entity.group = "我的请求";
                            pl.add(entity);
                        }
                        for (int i = 0; i < jr.length(); i++) {
                            EntityRequest entity = new EntityRequest();
                            entity.data = jr.getJSONObject(i).toString();
                            entity.groupIndex = 2;
                            pl.add(entity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //推荐好友
                    try {
                        // The last section uses the key spelled "recommendFriendlist" and tags its
                        // items groupIndex 3.
                        JSONArray jr = jo.has("recommendFriendlist") && !jo.isNull("recommendFriendlist") ?
                                jo.getJSONArray("recommendFriendlist") : new JSONArray();
                        if (jr.length() > 0){
                            EntityRequest entity = new EntityRequest();
                            entity.group = "推荐好友";
                            pl.add(entity);
                        }
                        for (int i = 0; i < jr.length(); i++) {
                            EntityRequest entity = new EntityRequest();
                            entity.data = jr.getJSONObject(i).toString();
                            entity.groupIndex = 3;
                            pl.add(entity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Clearing before adding makes every load, including pull-up, replace the rows
                    // instead of appending.
                    adapter.removeAllNoRefresh();
                    adapter.addList(pl, false);
                } else
                    toast("没有获取到数据");

            }
        });
    }

    private void initRefreshTime() {
        // The label is the xlistview_header_last_time string followed by the current local time as
        // month-day hour:minute, for example "MM-dd HH:mm" filled in.
        lv_view.getLoadingLayoutProxy()
                .setLastUpdatedLabel(new StringBuilder(
                        getResources().getString(R.string.xlistview_header_last_time)).append(
                        new SimpleDateFormat("MM-dd HH:mm").format(new Date())).toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

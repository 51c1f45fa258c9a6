/*
 * Shows one Bar: a header with its logo, name, follower and post counts and follow, sign-in and
 * level controls, above a pull-to-refresh list of its posts loaded 15 per page. onCreate reads the
 * Bar from the intent extras, then initView wires the title-bar buttons, the list and the header
 * and registers a broadcast receiver; onStart then loads page 1 of posts and a fresh Bar. Every
 * network callback works on the shared bar, thisPage and adapter fields: _loadBarDetail replaces
 * bar and redraws the header through _initBarDetailView, and post pages are replaced or appended
 * according to thisPage. SharedPreferences hold the per-bar unread transaction count behind the
 * red dots and a per-user flag for each opened post.
 */
package com.fendato.magicwand_X.activity.post.ba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.RadioEntity;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.image.ImageShow;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.StringUtil;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.drabeno.util.activity.ActivityTools;
import com.drabeno.widget.MyToast;
import com.drabeno.widget.PopupWindowWidget;
import com.drabeno.widget.Resource;
import com.drabeno.widget.YMDialogRadio;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.post.action.MagicWandPostTheme;
import com.fendato.magicwand_X.activity.post.action.MagicWandPostVideo;
import com.fendato.magicwand_X.activity.post.action.MagicWandPostVote;
import com.fendato.magicwand_X.adapter.post.MagicWandPostListAdaper;
import com.fendato.magicwand_X.http.data.BarManage;
import com.fendato.magicwand_X.http.data.PostManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Every handler below reads the bar field when it runs, not when it was created, so once
 * _loadBarDetail replaces the object all later clicks and broadcasts act on the fresh one.
 */
public class MagicWandPostDetail extends BasicActivity {

    /**
     * Red dot beside the directory button; msgHint shows it when the stored unread transaction
     * count for this bar is above zero.
     */
    private ImageView ib_head_right_hint;
    private MagicWandPostListAdaper adapter;
    private PullToRefreshListView lv_view;
    /**
     * Comes from the "bar" intent extra, then is replaced by each successful detail load; must
     * stay non-null because almost every method dereferences it.
     */
    private Bar bar = null;
    /**
     * Labels of the directory popup, rebuilt on each click; the popup's click handler uses the
     * clicked view's tag as an index into this array, so tags must match positions.
     */
    private String[] dir = null;
    private Button bt_bar_attr;
    private Button bt_bar_sign_in;
    private ImageView iv_bar_level;
    /**
     * Handles two actions whose key_value extra differs in form: a JSON string for bar_level, and
     * a plain bar id for bar_transaction.
     */
    BroadcastReceiver bookShelfBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing extra becomes an empty string, which both branches below treat as nothing
            // to do.
            String key_value = intent.hasExtra("key_value") ? intent
                    .getStringExtra("key_value") : "";
            if ("bar_level".equals(action)) {
                if (key_value != null && !"".equals(key_value)) {
                    // asJSONObject can throw DrabenoException and the reads can throw
                    // JSONException; both are only logged, so a bad message is ignored.
                    Response res = new Response(key_value);

                    try {
                        JSONObject data = res.asJSONObject();
                        // Missing keys stay 0. For example {"pb_id":12,"level":3} arriving while
                        // bar has pb_id 12 and mp_level 2 passes the check below and reloads the
                        // detail.
                        int level = 0;
                        long pb_id = 0;
                        if (data.has("level")) {
                            level = data.getInt("level");
                        }
                        if (data.has("pb_id")) {
                            pb_id = data.getLong("pb_id");
                        }
                        // reload only when this bar's level changed
                        if (bar.pb_id == pb_id && bar.mp_level != level) {
                            _loadBarDetail();
                        }

                    } catch (DrabenoException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else if ("bar_transaction".equals(action)) {
                // The extra is parsed as an int and compared with this bar's id; for example "12"
                // while showing bar 12 calls msgHint, which re-reads the stored count and shows or
                // hides the dot.
                if (key_value != null && !"".equals(key_value) && Integer.valueOf(key_value) == bar.pb_id) {
                	msgHint();
                }
            }
        }
    };
    /**
     * One-based page number sent to the server: pull-down and onStart reset it to 1, pull-up adds
     * one, and a failed request steps it back.
     */
    private int thisPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The caller must put a Serializable Bar under "bar"; without it the later field reads
        // fail.
        bar = (Bar) intent.getExtras().getSerializable("bar");
        // onCreate already runs on the UI thread, so runOnUiThread runs this at once; the layout
        // and initView are therefore in place before onStart loads data into lv_view and adapter.
        runOnUiThread(new Runnable() {
            public void run() {
                setContentView(R.layout.magicwand_post_detail);
                initView();
            }
        });
    }

    private void initView() {
        setTitle(bar.pb_name + "");
        // The back button only finishes this screen.
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                _this.finish();
            }
        });
        ib_head_right_hint = (ImageView) findViewById(R.id.ib_head_right_hint);
        ImageButton ib_head_right = (ImageButton) findViewById(R.id.ib_head_right);
        ib_head_right.setVisibility(View.VISIBLE);
        ib_head_right.setImageResource(R.drawable.button_post_dir_selector);
        ib_head_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The menu depends on pm_to_pbr_id: 0 or 3 gives two entries (view members, follow
                // toggle), 1 or 2 gives three with the bar transaction entry at index 1.
                if (bar.pm_to_pbr_id == 3 || bar.pm_to_pbr_id == 0) {
                    dir = new String[]{"查看吧友", bar.isfollow == 1 ? "取消关注" : "+关注"};
                } else if (bar.pm_to_pbr_id == 2 || bar.pm_to_pbr_id == 1) {
                    dir = new String[]{"查看吧友", "吧内事务", bar.isfollow == 1 ? "取消关注" : "+关注"};
                }
                final PopupWindowWidget pww = new PopupWindowWidget(
                        v, -70,
                        -10, dir);
                pww.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The tag is the position of the tapped entry, used to look up its label
                        // in dir.
                        int tag = (Integer) arg0.getTag();
                        if (dir[tag].equals("查看吧友")) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("pb_id", bar.pb_id);
                            bundle.putSerializable("bar", bar);
                            ActivityTools.startActivity(_this,
                                    MagicWandPostFriend.class, bundle);
                        } else if (dir[tag].equals("吧内事务")) {
                            // Opening transactions marks them all read: the stored count for this
                            // bar is set to 0, the menu's red hint on entry 1 is cleared and
                            // msgHint hides the header dot before the screen starts.
                            SharedPreferences.Editor edit = MagicWandApplication.sp.edit();
                            edit.putInt("bar_transaction_" + bar.pb_id, 0);
                            edit.commit();
                            pww.clearTextViewRedHint(1);
                            msgHint();
                            Bundle bundle = new Bundle();
                            bundle.putLong("pb_id", bar.pb_id);
                            ActivityTools.startActivity(_this,
                                    MagicWandPostTransaction.class, bundle);
                        } else if (dir[tag].equals("取消关注")) {
                            // Unlike the header button, this path does not open the loading dialog
                            // before the request; the callbacks still call closeDialog.
                            unfollow();
                        } else if (dir[tag].equals("+关注")) {
                            follow();
                        }
                        // The popup closes after any choice, including the follow toggles, whose
                        // results arrive later.
                        pww.dismiss();
                    }
                });
                // The menu's red hint goes on entry 1 only when the menu has three entries,
                // because in the two-entry menu index 1 is the follow toggle.
                int un_read_transaction_count = MagicWandApplication.sp.getInt("bar_transaction_" + bar.pb_id, 0);
                if (un_read_transaction_count > 0 && dir.length >= 3) {
                    pww.setTextViewRedHint(1);
                }
            }
        });

        ImageButton ib_head_right2 = (ImageButton) findViewById(R.id.ib_head_right2);
        ib_head_right2.setVisibility(View.VISIBLE);
        ib_head_right2.setImageResource(R.drawable.button_post_post_add_selector);
        ib_head_right2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Posting of any kind needs is_canpub_post of at least 1; otherwise only a toast
                // is shown and no menu is built.
                if (bar.is_canpub_post < 1) {
                    toast(" 2级以上才可以发帖。");
                } else {
                    // Three choices whose ids the listener below maps to screens: 1 theme post, 2
                    // vote post, 3 video post.
                    final ArrayList<DrabenoEntity_I> al = new ArrayList<DrabenoEntity_I>();
                    RadioEntity re = new RadioEntity();
                    re.id = 1;
                    re.name = "主题帖";
                    al.add(re);
                    RadioEntity re1 = new RadioEntity();
                    re1.id = 2;
                    re1.name = "投票帖";
                    al.add(re1);
                    RadioEntity re2 = new RadioEntity();
                    re2.id = 3;
                    re2.name = "视频帖";
                    al.add(re2);
                    final YMDialogRadio ym = new YMDialogRadio(_this, al, null);
                    ym.setTitle("选择发帖选项")
                            .setSelectListener(
                                    new YMDialogRadio.OnSelectListener() {

                                        @Override
                                        public void onSelect(
                                                DrabenoEntity_I item) {
                                            // The dialog is closed before any level check, so a
                                            // blocked choice ends with just a toast.
                                            ym.dismiss();
                                            RadioEntity re = (RadioEntity) item;
                                            Bundle bundle = new Bundle();
                                            // Each post screen gets both the bar id and the whole
                                            // Bar in the bundle.
                                            bundle.putLong("pb_id", bar.pb_id);
                                            bundle.putSerializable("bar", bar);
                                            if (re.id == 1) {
                                                ActivityTools.startActivity(
                                                        _this, MagicWandPostTheme.class,
                                                        bundle);
                                            } else if (re.id == 2) {
                                                // Vote posts need is_canpubvote_post of at least 1
                                                // on top of the general posting permission.
                                                if (bar.is_canpubvote_post < 1) {
                                                    toast("4级以上才可以发表投票帖。");
                                                } else {
                                                    ActivityTools.startActivity(
                                                            _this, MagicWandPostVote.class,
                                                            bundle);
                                                }
                                            } else {
                                                // Video posts are checked against the same
                                                // is_canpubvote_post flag as vote posts.
                                                if (bar.is_canpubvote_post < 1) {
                                                    toast("4级以上才可以发表视频帖。");
                                                } else {
                                                    ActivityTools.startActivity(_this, MagicWandPostVideo.class, bundle);
                                                }
                                            }
                                        }

                                    });
                }
            }
        });

        lv_view = (PullToRefreshListView) findViewById(R.id.lv_view);
        // BOTH enables pull-down refresh and pull-up loading; the label overrides below go only to
        // the bottom loading layout, as getLoadingLayoutProxy(false, true) selects the end layout
        // alone.
        lv_view.setMode(PullToRefreshBase.Mode.BOTH);
        lv_view.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.pull_to_load));
        lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.loading));
        lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.release_to_load));
        lv_view
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Work starts only while the widget is actually in refreshing state.
                        if (lv_view.isRefreshing()) {
                            // Pull-down restarts from page 1, and the success handler then clears
                            // the adapter before adding rows.
                            thisPage = 1;
                            _initLoadPostData();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (lv_view.isRefreshing()) {
                            // Pull-up asks for the next page; the failure handler undoes this
                            // increment so the same page is retried next time.
                            thisPage++;
                            _initLoadPostData();
                        }
                    }
                });
        adapter = new MagicWandPostListAdaper(_this);
        // The adapter is handed the inner ListView, not the pull-to-refresh wrapper.
        adapter.setListView(lv_view.getRefreshableView());
        lv_view.setAdapter(adapter);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is inflated against the list for layout parameters but not attached, then
        // added as a list header; _initBarDetailView finds its views by id.
        View list_head = inflater.inflate(R.layout.list_post_detail_list_head, lv_view.getRefreshableView(), false);
        lv_view.getRefreshableView().addHeaderView(list_head);

        // Fills the header from the intent's Bar at once, before the network copy arrives in
        // onStart.
        _initBarDetailView();

        // This loading dialog is closed by the first post-list response, whether it succeeds or
        // fails.
        DrabenoAlertDialog.loadDialog(_this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bar_level");
        intentFilter.addAction("bar_transaction");
        // The receiver stays registered for the whole life of the screen and is unregistered in
        // onDestroy.
        registerReceiver(bookShelfBroadcastReceiver, intentFilter);

        msgHint();
    }

    /**
     * Reads the unread count stored under "bar_transaction_" plus the bar id, default 0, and shows
     * the header dot only when it is positive.
     */
    public void msgHint() {
        int un_read_transaction_count = MagicWandApplication.sp.getInt("bar_transaction_" + bar.pb_id, 0);
        ib_head_right_hint.setVisibility(un_read_transaction_count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs when returning from another screen, such as a post editor, so the list
        // restarts at page 1 and the bar details are fetched again each time.
        thisPage = 1;
        _initLoadPostData();
        _loadBarDetail();
    }

    /**
     * Fetches the current Bar by id; on success it replaces the field and redraws the header,
     * while a failure is ignored and the old data stays on screen.
     */
    private void _loadBarDetail() {
        ActivityCommonDataProcess.startBarDetail(bar.pb_id,
                this, new DrabenoManager_I.OnAsynGetOneListener() {

                    @Override
                    public void OnGetOneDone(DrabenoEntity_I entity) {
                        // A level-up toast appears only when the new level is higher, for example
                        // old 2 and new 3; an equal or lower level shows nothing.
                        if (((Bar) entity).mp_level > bar.mp_level) {
                            MyToast.showCustomToastLevel(_this);
                        }
                        bar = (Bar) entity;
                        _initBarDetailView();
                    }

                    @Override
                    public void OnAsynRequestFail(String errorCode, String errorMsg) {
                    }
                });
    }

    /**
     * Binds the header views to the current bar; it runs at start and after each detail load, and
     * each run replaces the click listeners on the same views.
     */
    private void _initBarDetailView() {

        ImageView iv_head = (ImageView) findViewById(R.id.iv_head_bar_logo);
        Tools.setImageViewUrl(_this, bar.pb_pic, iv_head);

        TextView tv_bar_name = (TextView) findViewById(R.id.tv_bar_name);
        tv_bar_name.setText(bar.pb_name);

        TextView tv_bar_des = (TextView) findViewById(R.id.tv_bar_des);

        // Follower and post counts are built as HTML so each number gets its own colour, with
        // non-breaking spaces between the two groups.
        tv_bar_des.setText((Html.fromHtml("关注<font color='#f54a4a'>" +
                bar.pb_attention_count + "</font>&nbsp;&nbsp;&nbsp;&nbsp;帖子<font color='#f54a4a'>" +
                bar.pb_posts_count + "</font>")));

        bt_bar_attr = (Button) findViewById(R.id.bt_bar_attr);
        bt_bar_sign_in = (Button) findViewById(R.id.bt_bar_sign_in);
        iv_bar_level = (ImageView) findViewById(R.id.iv_bar_level);

        // Must come after the three view fields above are assigned, since it sets their visibility
        // and content.
        isFollowViewSwitch();

        bt_bar_attr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog opened here is closed by whichever callback of follow() or unfollow()
                // runs.
                DrabenoAlertDialog.loadDialog(_this);
                if (bar.isfollow <= 0) {
                    follow();
                } else {
                    unfollow();
                }
            }
        });

        bt_bar_sign_in.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Sign-in is sent only when not yet signed in; a click on an already signed-in bar
                // does nothing.
                if (bar.isSignin <= 0) {
                    DrabenoAlertDialog.loadDialog(_this);
                    RequestParams params = new RequestParams();
                    params.put("pb_id", bar.pb_id);
                    BarManage.getInstance().signin(params, new DrabenoManager_I.OnAsynUpdateListener() {

                        @Override
                        public void onUpdateDone(String id) {
                            DrabenoAlertDialog.closeDialog();
                            new ToastMakeText(_this)
                                    .toast("签到成功");
                            // The local flag and label update right away, then _loadBarDetail
                            // replaces bar with the server's state and redraws the header.
                            bar.isSignin = 1;
                            bt_bar_sign_in.setText("已签");
                            _loadBarDetail();
                        }

                        @Override
                        public void OnAsynRequestFail(String errorCode, String errorMsg) {
                            DrabenoAlertDialog.closeDialog();
                            new ToastMakeText(_this)
                                    .toast(errorMsg);
                        }
                    });
                }
            }
        });

        iv_bar_level.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DrabenoAlertDialog.loadDialog(_this);
                RequestParams params = new RequestParams();
                params.put("pb_id", bar.pb_id);
                // The level-intro JSON is passed to the level screen as a string extra under
                // "level".
                BarManage.getInstance().getBarLevelIntro(params, new DrabenoManager_I.OnAsynGetJsonObjectListener() {

                    @Override
                    public void OnGetJSONObjectDone(JSONObject data) {
                        DrabenoAlertDialog.closeDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("level", data.toString());
                        ActivityTools.startActivity(_this, MagicWandPostLevel.class, bundle);
                    }

                    @Override
                    public void OnAsynRequestFail(String errorCode, String errorMsg) {
                        DrabenoAlertDialog.closeDialog();
                        new ToastMakeText(_this)
                                .toast(errorMsg);
                    }
                });
            }
        });

        // Tapping the header opens the full bar detail screen with the current Bar.
        findViewById(R.id.ll_item_select_click).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("bar", bar);
                ActivityTools.startActivity(_this, MagicWandBarDetail.class,
                        bundle);
            }
        });
    }

    /**
     * A followed bar shows the sign-in button (labelled signed or sign in) and the level badge; an
     * unfollowed bar shows only the follow button.
     */
    private void isFollowViewSwitch() {
        if (bar.isfollow > 0) {
            bt_bar_attr.setVisibility(View.GONE);
            bt_bar_sign_in.setVisibility(View.VISIBLE);
            if (bar.isSignin > 0) {
                bt_bar_sign_in.setText("已签");
            } else {
                bt_bar_sign_in.setText("签到");
            }
            iv_bar_level.setVisibility(View.VISIBLE);
            // The drawable is found by name built from the level, so mp_level 3 looks up "leval_3"
            // in the drawable resources.
            iv_bar_level.setImageResource(Resource.getResourceId("leval_" + (bar.mp_level), "drawable"));
        } else {
            bt_bar_attr.setVisibility(View.VISIBLE);
            bt_bar_sign_in.setVisibility(View.GONE);
            iv_bar_level.setVisibility(View.GONE);
        }
    }

    /**
     * On success the follow flag is set locally before the reload, so the header is correct even
     * if the reload fails; a failure shows the server message.
     */
    private void follow() {     //关注
        ActivityCommonDataProcess.followBar(bar.pb_id,
                new DrabenoManager_I.OnAsynUpdateListener() {
                    @Override
                    public void onUpdateDone(String id) {
                        DrabenoAlertDialog.closeDialog();
                        bar.isfollow = 1;
                        _loadBarDetail();
                    }

                    @Override
                    public void OnAsynRequestFail(String errorCode, String errorMsg) {
                        DrabenoAlertDialog.closeDialog();
                        new ToastMakeText(_this)
                                .toast(errorMsg);
                    }
                });
    }

    /**
     * Unfollowing also clears the sign-in flag, because isFollowViewSwitch hides sign-in for
     * unfollowed bars.
     */
    private void unfollow() {     //取消关注
        ActivityCommonDataProcess.nofollowBar(bar.pb_id,
                new DrabenoManager_I.OnAsynUpdateListener() {

                    @Override
                    public void onUpdateDone(String id) {
                        DrabenoAlertDialog.closeDialog();
                        bar.isfollow = 0;
                        bar.isSignin = 0;
                        _loadBarDetail();
                    }

                    @Override
                    public void OnAsynRequestFail(String errorCode, String errorMsg) {
                        DrabenoAlertDialog.closeDialog();
                        new ToastMakeText(_this)
                                .toast(errorMsg);
                    }
                });
    }

    /**
     * Requests one page of posts: bar id, page size 15, the current thisPage, and the area and
     * us_week values from preferences (empty string when unset).
     */
    private void _initLoadPostData() {
        RequestParams params = new RequestParams();
        params.put("pb_id", bar.pb_id);
        params.put("num", 15);
        params.put("thisPage", thisPage);
        params.put("ab_id", MagicWandApplication.sp.getString("area", ""));
        params.put("us_week", MagicWandApplication.sp.getString("us_week", ""));

        PostManage.getInstance().getPostList(params,
                new DrabenoManager_I.OnAsynGetListListener() {

                    @Override
                    public void OnAsynRequestFail(String errorCode, String errorMsg) {
                        DrabenoAlertDialog.closeDialog();
                        lv_view.onRefreshComplete();
                        // On failure the page number steps back so the next pull-up asks for the
                        // same page; page 1 is never decremented.
                        if (thisPage > 1) {
                            thisPage--;
                        }
                        new ToastMakeText(_this)
                                .toast(errorMsg);
                    }

                    @Override
                    public void OnGetListDone(final ArrayList<DrabenoEntity_I> list) {
                        // Row updates happen on the UI thread because this callback's thread is
                        // not assumed to be the main one.
                        _this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DrabenoAlertDialog.closeDialog();
                                lv_view.onRefreshComplete();
                                if (list != null && list.size() > 0) {
                                    // Page 1 replaces the list and stamps the last-updated time;
                                    // later pages append to the existing rows.
                                    if (thisPage == 1) {
                                        initRefreshTime();
                                        adapter.removeAllNoRefresh();
                                    }
                                    // mark posts the current user has already opened
                                    for (int i = 0; i < list.size(); i++) {
                                        Post post = (Post) list.get(i);
                                        // The flag key is the stored ub_id (default "0") plus
                                        // "_post_id_" plus the post id, so user 7 and post 42 read
                                        // "7_post_id_42", false when absent.
                                        post.isClick = MagicWandApplication.sp
                                                .getBoolean(MagicWandApplication.sp
                                                        .getString("ub_id", "0")
                                                        + "_post_id_" + post.pt_id, false);
                                        list.set(i, post);
                                    }
                                    adapter.addList(list, false);
                                } else {
                                    // An empty page clears the list only when it is page 1; for
                                    // later pages the loaded rows stay, and a no-data toast shows
                                    // in both cases.
                                    if (thisPage == 1) adapter.removeAll();
                                    new ToastMakeText(_this).toast("没有数据");
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Sets the pull-to-refresh label to the fixed prefix string followed by the current month-day
     * and hour:minute.
     */
    private void initRefreshTime() {
        lv_view.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(
                R.string.xlistview_header_last_time) +
                new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any audio the adapter is playing so it does not outlive the screen.
        if (adapter != null) {
            adapter.stopAudio();
        }
        if (bookShelfBroadcastReceiver != null) {
            // Matches the registerReceiver call in initView.
            unregisterReceiver(bookShelfBroadcastReceiver);
        }
    }

    /**
     * Fetches every picture URL of post pt_id and opens the image viewer at the one matching
     * currImgUrl; a null or empty URL returns before any request.
     */
    public void getAllPostPicurl(final String currImgUrl,long pt_id) {
        if (currImgUrl == null || "".equals(currImgUrl)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("pt_id", pt_id);
        params.put("ab_id", MagicWandApplication.sp.getString("area", ""));
        params.put("us_week",MagicWandApplication.sp.getString("us_week", ""));
        PostManage.getInstance().getAllPostPicurl(params, new DrabenoManager_I.OnAsynGetJsonObjectListener() {

            @Override
            public void OnGetJSONObjectDone(final JSONObject data) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            try {
                                JSONArray datalist = null;
                                // A response without "datas" becomes an empty array, which leads
                                // to the failure toast rather than an exception.
                                if (data != null && data.has("datas")) {
                                    datalist = data.getJSONArray("datas");
                                } else {
                                    datalist = new JSONArray();
                                }
                                if (datalist.length() > 0) {
                                    int index = 0;
                                    String[] imgs = new String[datalist.length()];
                                    for (int i = 0; i < datalist.length(); i++) {
                                        imgs[i] = datalist.getString(i);
                                        // A match is an exact string match or a partial match from
                                        // isImageUrlEquals; if several match, the last one wins,
                                        // and with none the viewer opens at index 0.
                                        if (imgs[i].equals(currImgUrl) || isImageUrlEquals(imgs[i], currImgUrl)) {
                                            index = i;
                                        }
                                    }
                                    ImageShow.jumpDisplayPic(imgs,
                                            index, _this);
                                } else {
                                    toast("获取图片失败！");
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void OnAsynRequestFail(String errorCode, String errorMsg) {
                // The failure toast is called straight from the callback, not through
                // runOnUiThread.
                toast(errorMsg);
            }
        });
    }

    /**
     * Splits the candidate URL on "=" and checks whether the current URL contains one part: the
     * first part for GIFs, the last part otherwise. For "a=b", a GIF tests contains("a") and any
     * other type tests contains("b"); a URL without "=" is tested whole.
     */
    private boolean isImageUrlEquals(String imgUrl, String currImgUrl) {
        boolean z = false;
        if (StringUtil.isGif(imgUrl)) {
            String[] imgUrl_arr = imgUrl.split("=");
            if (imgUrl_arr != null && imgUrl_arr.length > 0) {
                z = currImgUrl.contains(imgUrl_arr[0]);
            }
        } else {
            String[] imgUrl_arr = imgUrl.split("=");
            if (imgUrl_arr != null && imgUrl_arr.length > 0) {
                z = currImgUrl.contains(imgUrl_arr[imgUrl_arr.length - 1]);
            }
        }
        return z;
    }

    @Override
    public void onPause() {
        super.onPause();
        // unRegister here and register in onResume bracket the time the screen is in the
        // foreground; both are inherited and separate from the broadcast receiver above.
        unRegister();
    }

    @Override
    public void onResume() {
        super.onResume();
        register();
    }
}

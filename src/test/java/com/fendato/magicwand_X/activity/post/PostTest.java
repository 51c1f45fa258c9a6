/*
 * Tests topic posts from writing to moderation. ownBar creates a bar through BarManage as the
 * current user, finds it by search and raises that user's experience on the in-process server;
 * writePost fills the topic screen and reads the post back from the user's released-post list.
 * firstPost waits for the first non-header item of a screen's list, and menu and pick drive the
 * choice dialog. Screens.loggedIn makes a new user current and MagicWandLanding.initClass switches
 * back to an earlier one; every screen acts as the user current when it opens.
 */
package com.fendato.magicwand_X.activity.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.widget.FlowLayout;
import com.drabeno.widget.ListViewNoScroll;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.activity.post.action.MagicWandPostPostDetail;
import com.fendato.magicwand_X.activity.post.action.MagicWandPostTheme;
import com.fendato.magicwand_X.activity.post.action.MagicWandPostVote;
import com.fendato.magicwand_X.http.data.BarManage;
import com.fendato.magicwand_X.server.BarArea;
import com.fendato.magicwand_X.server.MagicWandApiServer;
import com.fendato.magicwand_X.server.PostArea;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Topic posts: written in a bar, read as a thread with its replies, collected, and listed as mine.
 */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

    /** A bar the logged-in user owns, at level 2 so that it may post; returns it as the bar list gives it. */
    private static Bar ownBar(JSONObject login) throws Exception {
        // nanoTime keeps the name unique, so the search returns this bar as its first item.
        String name = "帖" + System.nanoTime();
        RequestParams create = new RequestParams();
        create.put("pb_name", name);
        // A one-element array is used because the listener can only capture effectively final
        // locals, yet must report back to the waiting test.
        boolean[] done = new boolean[1];
        BarManage.getInstance().createBar(create, listener(() -> done[0] = true));
        Screens.idleUntil(() -> done[0]);
        RequestParams search = new RequestParams();
        search.put("keyword", name);
        Bar[] bar = new Bar[1];
        // The failure callback does nothing, so bar[0] then stays null and the wait below never
        // sees it set.
        BarManage.getInstance().searchBar(search, new DrabenoManager_I.OnAsynGetListListener() {
            @Override
            public void OnGetListDone(java.util.ArrayList<DrabenoEntity_I> list) {
                bar[0] = (Bar) list.get(0);
            }

            @Override
            public void OnAsynRequestFail(String code, String msg) {
            }
        });
        Screens.idleUntil(() -> bar[0] != null);
        // Sets experience 10 for the user in this bar on the in-process server, reading the user
        // id from the login reply.
        MagicWandApiServer.start().area(BarArea.class).setExperience(uid(login), bar[0].pb_id, 10);
        return bar[0];
    }

    /**
     * Adapts a Runnable to the update listener; only success runs it.
     */
    private static DrabenoManager_I.OnAsynUpdateListener listener(Runnable done) {
        return new DrabenoManager_I.OnAsynUpdateListener() {
            @Override
            public void onUpdateDone(String id) {
                done.run();
            }

            @Override
            public void OnAsynRequestFail(String code, String msg) {
            }
        };
    }

    /** The first post of a list screen's pull-to-refresh list, once it has one. */
    private static Post firstPost(Activity screen) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_view)).getRefreshableView();
        // The adapter counts header views, so a post exists only once the count passes the header
        // count; with one header the wait needs 2 and item 1 is taken.
        Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return (Post) list.getAdapter().getItem(list.getHeaderViewsCount());
    }

    private static Post writePost(Bar bar, String title) throws Exception {
        // The bar goes in twice: its id as pb_id and the whole object as "bar".
        Activity theme = Screens.open(MagicWandPostTheme.class, new Intent().putExtra("pb_id", bar.pb_id).putExtra("bar", bar));
        Screens.tap(theme, R.id.tv_head_right);
        // Submitting with no title toasts at once, with no wait.
        assertTrue(ShadowToast.showedToast("请填写标题"));
        Screens.type(theme, R.id.et_post_title, title);
        Screens.type(theme, R.id.et_apply_reason, "内容");
        Screens.tap(theme, R.id.tv_head_right);
        // The screen finishing marks a successful post; the new post is then expected first in the
        // released-post list opened with from=1.
        Screens.idleUntil(theme::isFinishing);
        Post post = firstPost(Screens.open(MagicWandPostMyReleasePost.class, new Intent().putExtra("from", 1)));
        assertEquals(title, post.pt_title);
        return post;
    }

    @Test
    public void aTopicPostIsWrittenAndShownInItsBar() throws Exception {
        Bar bar = ownBar(Screens.loggedIn());
        writePost(bar, "第一帖");
        // The bar's own post list must show the same post first.
        assertEquals("第一帖", firstPost(Screens.open(com.fendato.magicwand_X.activity.post.ba.MagicWandPostDetail.class,
                new Intent().putExtra("bar", bar))).pt_title);
    }

    @Test
    public void aVotePostTakesOneVoteEach() throws Exception {
        JSONObject owner = Screens.loggedIn();
        Bar bar = ownBar(owner);
        // The owner's experience is raised from 10 to 60 before the vote screen opens.
        MagicWandApiServer.start().area(BarArea.class).setExperience(uid(owner), bar.pb_id, 60);
        Activity vote = Screens.open(MagicWandPostVote.class, new Intent().putExtra("pb_id", bar.pb_id).putExtra("bar", bar));
        Screens.type(vote, R.id.et_post_title, "去哪");
        Screens.type(vote, R.id.et_apply_reason, "选一个");
        Screens.tap(vote, R.id.tv_head_right);
        // A vote with no options toasts at once and is not sent.
        assertTrue(ShadowToast.showedToast("请新建投票选项"));
        LinearLayout options = (LinearLayout) vote.findViewById(R.id.ll_vote_option);
        // Adding an option inserts a row into ll_vote_option; its text field reuses the
        // et_post_title id, so it is looked up inside that row.
        Screens.tap(vote, R.id.tv_add_vote_position);
        ((EditText) options.getChildAt(0).findViewById(R.id.et_post_title)).setText("山");
        Screens.tap(vote, R.id.tv_head_right);
        Screens.idleUntil(vote::isFinishing);

        Post post = firstPost(Screens.open(MagicWandPostMyReleasePost.class, new Intent().putExtra("from", 1)));
        // A vote post comes back with pt_type 1.
        assertEquals(1, post.pt_type);
        Activity thread = Screens.open(MagicWandPostPostDetail.class, new Intent().putExtra("post", post));
        FlowLayout box = (FlowLayout) thread.findViewById(R.id.ll_post_img_box);
        // Waits for the single option to show, selects it with its own vote action, then submits
        // with iv_post_vote.
        Screens.idleUntil(() -> box.getChildCount() == 1);
        box.getChildAt(0).findViewById(R.id.iv_vote_action).performClick();
        Screens.tap(thread, R.id.iv_post_vote);
        Screens.idleUntil(() -> ShadowToast.showedToast("投票成功"));
        Post voted = firstPost(Screens.open(MagicWandPostMyReleasePost.class, new Intent().putExtra("from", 1)));
        assertEquals(1, voted.isVote);
        // posts_votes is JSON text; its first option now counts one vote, and isVote marks that
        // the current user has voted.
        assertEquals(1, new JSONArray(voted.posts_votes).getJSONObject(0).getInt("pv_count"));
    }

    /** Chooses a row of the thread's menu. */
    private static void menu(Activity thread, int row) {
        Screens.tap(thread, R.id.ib_head_right);
        pick(row);
    }

    /** Chooses a row of the choice dialog showing. */
    private static void pick(int row) {
        // Builds a fresh row through the adapter's getView and clicks its radio view, so the
        // dialog's list need not be laid out.
        ListViewNoScroll rows = (ListViewNoScroll) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.tv_hobby_radio).performClick();
        Screens.idle();
    }

    @Test
    public void theOwnerModeratesAMembersPostAndAnotherReportsIt() throws Exception {
        JSONObject owner = Screens.loggedIn();
        Bar bar = ownBar(owner);
        // A member is made and becomes current; the follow, the experience and the post below are
        // all the member's.
        JSONObject member = Screens.loggedIn();
        boolean[] following = new boolean[1];
        BarManage.getInstance().followBar(params("pb_id", bar.pb_id), listener(() -> following[0] = true));
        Screens.idleUntil(() -> following[0]);
        MagicWandApiServer.start().area(BarArea.class).setExperience(uid(member), bar.pb_id, 10);
        Post post = writePost(bar, "求助");

        // A third user becomes current to read the thread and report it through menu row 2.
        Screens.loggedIn();
        Activity reader = Screens.open(MagicWandPostPostDetail.class, new Intent().putExtra("post", post));
        menu(reader, 2);
        Activity report = Screens.next();
        Screens.tap(report, R.id.bt_comfir);
        assertTrue(ShadowToast.showedToast("选择理由"));
        ((LinearLayout) ((LinearLayout) report.findViewById(R.id.rg_reason)).getChildAt(0)).getChildAt(0).performClick();
        Screens.tap(report, R.id.bt_comfir);
        Screens.idleUntil(() -> ShadowToast.showedToast("举报成功，等待处理！"));
        // The in-process PostArea records each report as "post id:reason", for example "12:广告" for
        // post 12.
        assertEquals(post.pt_id + ":广告", MagicWandApiServer.start().area(PostArea.class).reports().get(0));

        com.fendato.magicwand_X.activity.start.MagicWandLanding.initClass(com.fendato.magicwand_X.MagicWandApplication.getContext(),
                owner, com.fendato.magicwand_X.MagicWandApplication.sp);
        // The owner reads the post afresh from the bar's list before opening the thread.
        Post asOwner = firstPost(Screens.open(com.fendato.magicwand_X.activity.post.ba.MagicWandPostDetail.class,
                new Intent().putExtra("bar", bar)));
        Activity thread = Screens.open(MagicWandPostPostDetail.class, new Intent().putExtra("post", asOwner));
        // Menu row 4 marks the post as digest; menu row 6 opens a second dialog whose row 0 bans
        // the member.
        menu(thread, 4);
        Screens.idleUntil(() -> ShadowToast.showedToast("加精成功"));
        menu(thread, 6);
        pick(0);
        Screens.idleUntil(() -> ShadowToast.showedToast("已封禁"));

        com.fendato.magicwand_X.activity.start.MagicWandLanding.initClass(com.fendato.magicwand_X.MagicWandApplication.getContext(),
                member, com.fendato.magicwand_X.MagicWandApplication.sp);
        // Back as the member, a reply is refused with the ban toast, and the member's list shows
        // both the digest and the closing flag set to 1.
        Activity banned = Screens.open(MagicWandPostPostDetail.class, new Intent().putExtra("post", post));
        Screens.type(banned, R.id.magicwand_chat_text, "为什么");
        Screens.tap(banned, R.id.magicwand_chat_send);
        Screens.idleUntil(() -> ShadowToast.showedToast("你已被本吧封禁"));
        Post seen = firstPost(Screens.open(MagicWandPostMyReleasePost.class, new Intent().putExtra("from", 1)));
        assertEquals(1, seen.pt_isdig);
        assertEquals(1, seen.pm_isclosing);
    }

    /**
     * Wraps one key and value in a new RequestParams.
     */
    private static RequestParams params(String key, Object value) {
        RequestParams params = new RequestParams();
        params.put(key, value);
        return params;
    }

    /**
     * Reads data.user_info.ub_id from a login reply as a long.
     */
    private static long uid(JSONObject login) throws Exception {
        return login.getJSONObject("data").getJSONObject("user_info").getLong("ub_id");
    }

    @Test
    public void aThreadTakesRepliesAndIsCollected() throws Exception {
        Bar bar = ownBar(Screens.loggedIn());
        Post post = writePost(bar, "问一下");
        Activity thread = Screens.open(MagicWandPostPostDetail.class, new Intent().putExtra("post", post));
        // The author replies in its own thread; menu row 1 then collects it, and the collected
        // list shows the post with a reply count of 1.
        Screens.type(thread, R.id.magicwand_chat_text, "第一楼");
        Screens.tap(thread, R.id.magicwand_chat_send);
        Screens.idleUntil(() -> ShadowToast.showedToast("回复成功"));

        menu(thread, 1);
        Screens.idleUntil(() -> ShadowToast.showedToast("收藏成功"));
        Post kept = firstPost(Screens.open(MagicWandPostMyKeepPost.class, new Intent().putExtra("from", 1)));
        assertEquals(post.pt_id, kept.pt_id);
        assertEquals(1, kept.pt_reply_count);
    }

    @Test
    public void aReplyToMyPostReachesMyMessagesAndIsAnsweredThere() throws Exception {
        JSONObject owner = Screens.loggedIn();
        Bar bar = ownBar(owner);
        Post post = writePost(bar, "打卡");
        // A second user becomes current and replies to the owner's post.
        JSONObject member = Screens.loggedIn();
        Activity thread = Screens.open(MagicWandPostPostDetail.class, new Intent().putExtra("post", post));
        Screens.type(thread, R.id.magicwand_chat_text, "加油");
        Screens.tap(thread, R.id.magicwand_chat_send);
        Screens.idleUntil(() -> ShadowToast.showedToast("回复成功"));

        com.fendato.magicwand_X.activity.start.MagicWandLanding.initClass(com.fendato.magicwand_X.MagicWandApplication.getContext(),
                owner, com.fendato.magicwand_X.MagicWandApplication.sp);
        // As the owner, the reply shows on the message screen, and its "回复" button opens the input
        // for an answer.
        Activity messages = Screens.open(MagicWandTouchPostMsg.class, new Intent());
        Screens.idleUntil(() -> Screens.shown(messages.getWindow().getDecorView(), "加油") != null);
        Screens.shown(messages.getWindow().getDecorView(), "回复").performClick();
        Screens.type(messages, R.id.magicwand_chat_text, "谢谢");
        Screens.tap(messages, R.id.magicwand_chat_send);
        Screens.idleUntil(() -> ShadowToast.showedToast("回复成功"));

        com.fendato.magicwand_X.activity.start.MagicWandLanding.initClass(com.fendato.magicwand_X.MagicWandApplication.getContext(),
                member, com.fendato.magicwand_X.MagicWandApplication.sp);
        Activity mine = Screens.open(MagicWandTouchPostMsg.class, new Intent());
        // The member sees the owner's answer but not the member's own reply.
        Screens.idleUntil(() -> Screens.shown(mine.getWindow().getDecorView(), "谢谢") != null);
        assertTrue(Screens.shown(mine.getWindow().getDecorView(), "加油") == null);
    }
}

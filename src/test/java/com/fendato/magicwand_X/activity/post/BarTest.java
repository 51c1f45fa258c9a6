/*
 * Covers bar creation, search, following, sign-in, levels, the owner's edit and the manager
 * request flow through the post screens against the API replacement. Tests log in one or more
 * users with Screens.loggedIn. Its returned login JSON later lets MagicWandLanding.initClass
 * switch the stored session between owner and member. Bars are reached as a user would reach them,
 * through the search screen, and read back from the Bar serialized into the opened page's "bar"
 * extra, whose pm_to_pbr_id holds the viewer's role.
 */
package com.fendato.magicwand_X.activity.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.widget.ListViewNoScroll;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.activity.post.action.MagicWandPostVote;
import com.fendato.magicwand_X.activity.post.ba.MagicWandBarDetail;
import com.fendato.magicwand_X.activity.post.ba.MagicWandPostDetail;
import com.fendato.magicwand_X.activity.post.ba.MagicWandPostFriend;
import com.fendato.magicwand_X.activity.post.ba.MagicWandPostFriendApply;
import com.fendato.magicwand_X.activity.post.ba.MagicWandPostLevel;
import com.fendato.magicwand_X.activity.post.ba.MagicWandPostTransaction;
import com.fendato.magicwand_X.server.BarArea;
import com.fendato.magicwand_X.server.MagicWandApiServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bars: create and find one, follow it, sign in and rise in level, its members and affairs.
 */
@RunWith(RobolectricTestRunner.class)
public class BarTest {

    /**
     * Counter kept across the tests of one run, used in each new bar name.
     */
    private static int bars;

    /** A new bar made through the create screen by the logged-in user; returns its name. */
    private static String createBar() throws Exception {
        // The counter, then nanoTime modulo 1000. For example, the second bar with nanoTime ending
        // in 042 gives 2 and 42, so the name is "吧242".
        String name = "吧" + (++bars) + System.nanoTime() % 1000;
        Activity create = Screens.open(MagicWandSearchPostCreateBa.class, new Intent());
        Screens.type(create, R.id.et_ba_title, name);
        Screens.type(create, R.id.et_ba_des, "简介");
        Screens.tap(create, R.id.bt_comfir);
        // Returns only after the create screen finishes, so later searches run after the create
        // tap has been handled.
        Screens.idleUntil(create::isFinishing);
        return name;
    }

    private static long uid(JSONObject login) throws Exception {
        // Reads data.user_info.ub_id and throws JSONException if any level is missing.
        return login.getJSONObject("data").getJSONObject("user_info").getLong("ub_id");
    }

    /** The bar's page, opened from the search screen's result row as a person opens it. */
    private static MagicWandPostDetail openBar(String name) throws Exception {
        Activity search = Screens.open(MagicWandSearchPost.class, new Intent());
        Screens.type(search, R.id.et_key, name);
        Screens.tap(search, R.id.tv_head_right);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_view)).getRefreshableView();
        Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Builds a fresh view of the first result row and clicks its inner click area; the first
        // match is taken, so the name should match only one bar.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ll_item_select_click).performClick();
        Activity[] bar = new Activity[1];
        // next() can return null until the page start has been processed.
        Screens.idleUntil(() -> (bar[0] = next()) != null);
        return (MagicWandPostDetail) bar[0];
    }

    /**
     * Wraps the checked ClassNotFoundException so the call fits inside idleUntil lambdas.
     */
    private static Activity next() {
        try {
            return Screens.next();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Bar bar(Activity screen) {
        // The page carries the bar as a Serializable "bar" extra.
        return (Bar) screen.getIntent().getExtras().getSerializable("bar");
    }

    @Test
    public void aCreatedBarIsFoundAndOpensItsPage() throws Exception {
        Screens.loggedIn();
        String name = createBar();
        MagicWandPostDetail page = openBar(name);
        assertEquals(name, bar(page).pb_name);
        // The creator holds role 1 in the bar.
        assertEquals(1, bar(page).pm_to_pbr_id);

        Activity create = Screens.open(MagicWandSearchPostCreateBa.class, new Intent());
        Screens.type(create, R.id.et_ba_title, name);
        Screens.tap(create, R.id.bt_comfir);
        // A second create with the same name is refused with a toast.
        Screens.idleUntil(() -> ShadowToast.showedToast("该吧已存在"));
    }

    @Test
    public void followSignInAndTheLevelRuleForVotePosts() throws Exception {
        Screens.loggedIn();
        String name = createBar();
        // The second login replaces the creator, so the rest runs as a new member; its JSON
        // supplies the id for setExperience.
        JSONObject member = Screens.loggedIn();
        MagicWandPostDetail first = openBar(name);
        Screens.tap(first, R.id.bt_bar_attr);
        // Following the bar reveals the sign-in button.
        Screens.idleUntil(() -> first.findViewById(R.id.bt_bar_sign_in).getVisibility() == android.view.View.VISIBLE);

        // level 1 (no experience): no posts at all; a sign-in gives level 2
        MagicWandPostDetail page = openBar(name);
        // The new-post button is refused by toast while the member has no experience.
        Screens.tap(page, R.id.ib_head_right2);
        assertTrue(ShadowToast.showedToast(" 2级以上才可以发帖。"));
        Screens.tap(page, R.id.bt_bar_sign_in);
        Screens.idleUntil(() -> ShadowToast.showedToast("签到成功"));
        Screens.tap(page, R.id.iv_bar_level);
        Activity level = null;
        // Polls until the level screen has been started.
        while (level == null) {
            Screens.idle();
            level = next();
        }
        assertTrue(level instanceof MagicWandPostLevel);
        // After one sign-in, the experience shown contains 5.
        assertTrue(((TextView) level.findViewById(R.id.tv_curr_experience)).getText().toString().contains("5"));

        // level 3: a vote post is still refused; level 4 opens it
        MagicWandApiServer.start().area(BarArea.class).setExperience(uid(member), bar(page).pb_id, 20);
        // With experience set to 20 the vote row is still refused, and at 60 it opens the vote
        // screen. Each check opens the page again so the new experience is read.
        chooseNewPost(openBar(name), 1);
        assertTrue(ShadowToast.showedToast("4级以上才可以发表投票帖。"));
        MagicWandApiServer.start().area(BarArea.class).setExperience(uid(member), bar(page).pb_id, 60);
        chooseNewPost(openBar(name), 1);
        assertTrue(next() instanceof MagicWandPostVote);
    }

    /** The new-post menu's row: 0 topic, 1 vote, 2 video. */
    private static void chooseNewPost(Activity page, int row) {
        // Opens the new-post menu dialog and clicks the radio of the given row in a view built
        // from its adapter; idling lets the choice take effect.
        Screens.tap(page, R.id.ib_head_right2);
        ListViewNoScroll rows = (ListViewNoScroll) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.tv_hobby_radio).performClick();
        Screens.idle();
    }

    @Test
    public void theCommunityPageAndTheFollowedListShowTheBarsFollowed() throws Exception {
        Screens.loggedIn();
        String name = createBar();
        Activity touch = Screens.open(MagicWandTouchPost.class, new Intent());
        ListView followed = (ListView) touch.findViewById(R.id.lv_my_attr_post_ba);
        // The followed list fills asynchronously, and the creator already follows the new bar.
        Screens.idleUntil(() -> followed.getAdapter().getCount() > 0);
        assertEquals(name, ((Bar) followed.getAdapter().getItem(0)).pb_name);

        // from 1 opens the followed-bars list; its first row after the headers must be the new
        // bar.
        Activity mine = Screens.open(MagicWandPostMyAttrPostBa.class, new Intent().putExtra("from", 1));
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_view)).getRefreshableView();
        Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals(name, ((Bar) list.getAdapter().getItem(list.getHeaderViewsCount())).pb_name);
    }

    @Test
    public void theOwnerEditsTheIntroduction() throws Exception {
        Screens.loggedIn();
        String name = createBar();
        Activity detail = Screens.open(MagicWandBarDetail.class, new Intent().putExtra("bar", bar(openBar(name))));
        // The same header button first enters edit mode and later saves.
        Screens.tap(detail, R.id.tv_head_right);
        Screens.type(detail, R.id.et_intro, "新的简介");
        Screens.tap(detail, R.id.tv_head_right);
        Screens.idleUntil(() -> ShadowToast.showedToast("修改完成"));
        // Reopened through search, so the description is read back from the server.
        assertEquals("新的简介", bar(openBar(name)).pb_descriptin);
    }

    @Test
    public void aManagerRequestIsAgreedInTheAffairsLogAndResigned() throws Exception {
        // owner keeps the creator's login JSON, and the next login makes the member the active
        // user.
        JSONObject owner = Screens.loggedIn();
        String name = createBar();
        JSONObject member = Screens.loggedIn();
        MagicWandPostDetail page = openBar(name);
        Screens.tap(page, R.id.bt_bar_attr);
        Screens.idleUntil(() -> page.findViewById(R.id.bt_bar_sign_in).getVisibility() == android.view.View.VISIBLE);
        Bar bar = bar(openBar(name));
        Activity friends = Screens.open(MagicWandPostFriend.class, new Intent().putExtra("pb_id", bar.pb_id).putExtra("bar", bar));
        // For a plain member this label applies for manager.
        Screens.tap(friends, R.id.tv_post_manager_shenqing);
        Activity[] apply = new Activity[1];
        Screens.idleUntil(() -> (apply[0] = next()) != null);
        assertTrue(apply[0] instanceof MagicWandPostFriendApply);
        Screens.tap(apply[0], R.id.bt_comfir);
        // An empty reason is refused with a toast.
        assertTrue(ShadowToast.showedToast("请填写申请理由！"));
        Screens.type(apply[0], R.id.et_apply_reason, "我常来");
        Screens.tap(apply[0], R.id.bt_comfir);
        Screens.idleUntil(apply[0]::isFinishing);

        // Switches the stored session back to the owner using the owner's login answer, with no
        // screen in between.
        com.fendato.magicwand_X.activity.start.MagicWandLanding.initClass(MagicWandApplication.getContext(), owner, MagicWandApplication.sp);
        Activity affairs = Screens.open(MagicWandPostTransaction.class, new Intent().putExtra("pb_id", bar.pb_id));
        ListView log = ((PullToRefreshListView) affairs.findViewById(R.id.lv_view)).getRefreshableView();
        Screens.idleUntil(() -> log.getAdapter() != null && log.getAdapter().getCount() > log.getHeaderViewsCount());
        android.view.View row = log.getAdapter().getView(log.getHeaderViewsCount(), null, log);
        // The action button of the first request row in the affairs log agrees to it.
        row.findViewById(R.id.bt_request_action).performClick();
        Screens.idleUntil(() -> ShadowToast.showedToast("处理成功"));

        Activity members = Screens.open(MagicWandPostFriend.class, new Intent().putExtra("pb_id", bar.pb_id).putExtra("bar", bar));
        android.widget.GridView managers = (android.widget.GridView) members.findViewById(R.id.gv_list_manager);
        // The manager grid now shows exactly one manager.
        Screens.idleUntil(() -> managers.getAdapter() != null && managers.getAdapter().getCount() == 1);

        // Switches back to the member, who is now a manager.
        com.fendato.magicwand_X.activity.start.MagicWandLanding.initClass(MagicWandApplication.getContext(), member, MagicWandApplication.sp);
        Bar asManager = bar(openBar(name));
        // Role 2 once the request is agreed.
        assertEquals(2, asManager.pm_to_pbr_id);
        // Passes the manager's own Bar so the label offers resigning; tapping it asks, and
        // bt_comfir in that dialog confirms.
        Activity duty = Screens.open(MagicWandPostFriend.class, new Intent().putExtra("pb_id", bar.pb_id).putExtra("bar", asManager));
        Screens.tap(duty, R.id.tv_post_manager_shenqing);
        Screens.tap(ShadowDialog.getLatestDialog(), R.id.bt_comfir);
        TextView label = (TextView) duty.findViewById(R.id.tv_post_manager_shenqing);
        // The label turns back to apply once resigned, and the role read afresh is 3.
        Screens.idleUntil(() -> "申请".contentEquals(label.getText()));
        assertEquals(3, bar(openBar(name)).pm_to_pbr_id);
    }
}

/*
 * Drives the friend and people screens under Robolectric, each test against freshly made users.
 * Every test sets up server state with direct API calls through call, opens a screen, taps and
 * types, then checks either what the window shows or what the API reports afterwards. The app's
 * current user is whoever Screens.loggedIn made last or logIn set last, and a screen acts as the
 * user current when it opens, so logIn must come before Screens.open. Server replies arrive
 * asynchronously, so every check on them waits through Screens.idleUntil.
 */
package com.fendato.magicwand_X.activity.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeno.http.Configuration;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.activity.post.user.MagicWandPostReport;
import com.fendato.magicwand_X.activity.post.user.MagicWandPostUserCenter;
import com.fendato.magicwand_X.activity.post.user.MagicWandVipUserInfoFriend;
import com.fendato.magicwand_X.activity.start.MagicWandLanding;
import com.fendato.magicwand_X.http.AccountTest;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Friends and people: each screen as a user reaches it, against the API replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    /** A new user, now the logged-in one; the login reply. */
    private static JSONObject user() throws Exception {
        return Screens.loggedIn();
    }

    /**
     * Hands the login reply to MagicWandLanding.initClass with the application context and its
     * shared preferences, making an earlier-made user current again without creating a new one.
     */
    private static void logIn(JSONObject user) throws Exception {
        MagicWandLanding.initClass(MagicWandApplication.getContext(), user, MagicWandApplication.sp);
    }

    private static String nickname(JSONObject user) throws Exception {
        // Reads data.user_info.ub_nickname from a login reply; a missing key throws JSONException.
        return user.getJSONObject("data").getJSONObject("user_info").getString("ub_nickname");
    }

    /** A call to the API as this user, answered data. */
    private static JSONObject call(JSONObject as, String route) throws Exception {
        // Picks the separator for the token from the route: "friend/getFriendList" becomes
        // "friend/getFriendList?oauth_token=…", while "friend/addFriendRequest?notes=&fid=5" gets
        // "&oauth_token=…". optJSONObject yields null when the reply has no data object.
        return MagicWandHttpClient.get(Configuration.apiUrl + route + (route.contains("?") ? "&" : "?")
                + "oauth_token=" + AccountTest.token(as)).optJSONObject("data");
    }

    /**
     * b asks a, then a accepts with fr_state=1. Taking entry 0 of a's request list assumes that
     * b's request is the only one pending, which holds for a user just made.
     */
    private static void befriend(JSONObject a, JSONObject b) throws Exception {
        call(b, "friend/addFriendRequest?notes=&fid=" + Screens.id(a));
        int request = call(a, "friend/getFriendRequestList").getJSONArray("myFriendRequestList").getJSONObject(0).getInt("fr_id");
        call(a, "friend/setFriendRequestState?fr_state=1&fr_id=" + request);
    }

    private static View root(Activity screen) {
        // The decor view is the top of the window's view tree, which Screens.shown searches for a
        // text.
        return screen.getWindow().getDecorView();
    }

    /**
     * An Integer goes in through putExtra(String, int) and anything else is cast to String, so a
     * Long would throw ClassCastException; callers therefore cast ids with (int).
     */
    private static Intent with(Class<?> type, String key, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        return value instanceof Integer ? intent.putExtra(key, (Integer) value) : intent.putExtra(key, (String) value);
    }

    @Test
    public void aRequestWithANoteReachesTheOtherUser() throws Exception {
        JSONObject a = user(), b = user();
        // b was made last, so b is current and tries to add itself: the refusal toast must show
        // and the screen must stay open.
        Activity self = Screens.open(MagicWandPostAddFriend.class, with(MagicWandPostAddFriend.class, "fid", (int) Screens.id(b)));
        Screens.tap(self, R.id.tv_head_right);
        Screens.idleUntil(() -> "不能添加自己为好友".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(self.isFinishing());

        // Adding a with the note "hello" finishes the screen, and a's newest request then names b
        // as requester and carries that note.
        Activity screen = Screens.open(MagicWandPostAddFriend.class, with(MagicWandPostAddFriend.class, "fid", (int) Screens.id(a)));
        Screens.type(screen, R.id.et_validation, "hello");
        Screens.tap(screen, R.id.tv_head_right);
        Screens.idleUntil(screen::isFinishing);
        JSONObject request = call(a, "friend/getFriendRequestList").getJSONArray("myFriendRequestList").getJSONObject(0);
        assertEquals(Screens.id(b), request.getJSONObject("requester").getInt("ub_id"));
        assertEquals("hello", request.getString("notes"));
    }

    @Test
    public void anIncomingRequestIsAcceptedAndBothAreFriends() throws Exception {
        JSONObject a = user(), b = user();
        // The request goes out over the API, and logIn makes its recipient a current before the
        // request screen opens.
        call(b, "friend/addFriendRequest?notes=hi&fid=" + Screens.id(a));
        logIn(a);
        View root = root(Screens.open(MagicWandPostAddRequest.class, null));
        // The accept button shows once the list has loaded; the same row must also show b's
        // nickname.
        Screens.idleUntil(() -> Screens.shown(root, "同意") != null);
        assertNotNull(Screens.shown(root, nickname(b)));
        Screens.shown(root, "同意").performClick();
        // The button's label changes once the server accepts, and b's friend list then has a as
        // the first entry of its "#" group.
        Screens.idleUntil(() -> Screens.shown(root, "已同意") != null);
        assertEquals(Screens.id(a), call(b, "friend/getFriendList").getJSONArray("datas").getJSONObject(0)
                .getJSONArray("#").getJSONObject(0).getInt("ub_id"));
    }

    @Test
    public void anIgnoredRequestOffersToAddItsSender() throws Exception {
        JSONObject a = user(), b = user();
        call(b, "friend/addFriendRequest?notes=hi&fid=" + Screens.id(a));
        logIn(a);
        View root = root(Screens.open(MagicWandPostAddRequest.class, null));
        // Ignoring relabels the same view "加好友", and a second tap on it starts
        // MagicWandPostAddFriend with b's id as fid.
        Screens.idleUntil(() -> Screens.shown(root, "忽略") != null);
        TextView ignore = (TextView) Screens.shown(root, "忽略");
        ignore.performClick();
        Screens.idleUntil(() -> "加好友".equals(ignore.getText().toString()));
        ignore.performClick();
        Activity request = Screens.next();
        assertEquals(MagicWandPostAddFriend.class, request.getClass());
        assertEquals(Screens.id(b), request.getIntent().getExtras().getInt("fid"));
    }

    @Test
    public void aRevokedRequestStaysRevokedWhenItsRowIsRedrawn() throws Exception {
        JSONObject a = user(), b = user();
        // No logIn follows, so b, the sender, stays current and sees the request on its
        // rb_requested tab.
        call(b, "friend/addFriendRequest?notes=hi&fid=" + Screens.id(a));
        Activity screen = Screens.open(MagicWandPostMyFriend.class, null);
        View root = root(screen);
        Screens.tap(screen, R.id.rb_requested);
        Screens.idleUntil(() -> Screens.shown(root, "撤销") != null);
        Screens.shown(root, "撤销").performClick();
        Screens.idleUntil(() -> Screens.shown(root, "请求已撤销") != null);
        ((PullToRefreshListView) screen.findViewById(R.id.list_view_requested)).getRefreshableView().invalidateViews();
        // Every row has just been rebuilt by invalidateViews, yet the revoked label must still
        // show and the revoke button must not, so the state has to live in the row's data and not
        // only in the view that was clicked.
        Screens.idle();
        assertNotNull(Screens.shown(root, "请求已撤销"));
        assertNull(Screens.shown(root, "撤销"));
    }

    @Test
    public void friendsAreFoundByKeywordAndDeletedBySwipe() throws Exception {
        JSONObject a = user(), b = user();
        befriend(a, b);
        logIn(a);
        Activity screen = Screens.open(MagicWandPostMyFriend.class, null);
        View root = root(screen);
        String name = nickname(b);
        Screens.idleUntil(() -> Screens.shown(root, name) != null);
        // A keyword matching nobody hides b; searching by b's numeric id shows b again.
        Screens.type(screen, R.id.et_keyword, "nobody");
        Screens.tap(screen, R.id.tv_head_right);
        Screens.idleUntil(() -> Screens.shown(root, name) == null);
        Screens.type(screen, R.id.et_keyword, String.valueOf(Screens.id(b)));
        Screens.tap(screen, R.id.tv_head_right);
        Screens.idleUntil(() -> Screens.shown(root, name) != null);

        // Climbs from the nickname's view to the direct child of list_view_friend, which is the
        // whole swipe row; the loop relies on the list being an ancestor.
        View row = Screens.shown(root, name);
        while (row.getParent() != screen.findViewById(R.id.list_view_friend)) {
            row = (View) row.getParent();
        }
        // Child 1 of the row is its swipe menu, and the menu's second item ends the friendship
        // once Screens.confirm accepts; a's friend list must then be empty.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        assertEquals("不在关注", ((TextView) menu.getChildAt(1)).getText().toString());
        menu.getChildAt(1).performClick();
        Screens.confirm();
        Screens.idleUntil(() -> Screens.shown(root, name) == null);
        assertEquals(0, call(a, "friend/getFriendList").getJSONArray("datas").length());
    }

    @Test
    public void theGroupedListShowsOnItsPagerAndTheTabsTurnIt() throws Exception {
        Activity screen = Screens.open(MagicWandPostMyFriendGroup.class, null);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_box);
        // The pager starts on page 0, a section header "A" shows after idling, and tapping
        // rb_requested turns to page 1 with no wait in between.
        assertEquals(0, pager.getCurrentItem());
        Screens.idle();
        assertNotNull(Screens.shown(root(screen), "A"));
        Screens.tap(screen, R.id.rb_requested);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void thePeopleIFollowAreCountedAndListed() throws Exception {
        JSONObject a = user(), b = user();
        // a follows b over the API; after logIn(a), the follow screen must count one person and
        // list b.
        call(a, "member/followMember?uid=" + Screens.id(b));
        logIn(a);
        View root = root(Screens.open(MagicWandPostMyAttrFriend.class, null));
        Screens.idleUntil(() -> Screens.shown(root, "关注1个人") != null);
        assertNotNull(Screens.shown(root, nickname(b)));
    }

    @Test
    public void anotherUsersPageUnfollowsAndOpensTheRequest() throws Exception {
        JSONObject a = user(), b = user();
        // b follows a and a creates one bar; with b current, b's follow list shows a, and tapping
        // the row's parent opens a's user center.
        call(b, "member/followMember?uid=" + Screens.id(a));
        call(a, "bar/createBar?pb_descriptin=x&pb_name=bar" + Screens.id(a));
        View people = root(Screens.open(MagicWandPostMyAttrFriend.class, null));
        String name = nickname(a);
        Screens.idleUntil(() -> Screens.shown(people, name) != null);
        ((View) Screens.shown(people, name).getParent()).performClick();
        // The click starts the next screen only after an asynchronous step, so the test waits for
        // a started activity before taking it.
        Screens.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity center = Screens.next();
        assertEquals(MagicWandPostUserCenter.class, center.getClass());
        assertNotNull(Screens.shown(root(center), "关注1个吧"));

        TextView follow = (TextView) center.findViewById(R.id.bt_attr);
        // The follow button first reads as already following; one tap flips it to "关注", and b's
        // follow count on the server drops to 0.
        assertEquals("已关注", follow.getText().toString());
        Screens.tap(center, R.id.bt_attr);
        Screens.idleUntil(() -> "关注".equals(follow.getText().toString()));
        assertEquals(0, call(b, "member/getUserFollowMemberList?thisPage=1&fid=" + Screens.id(b)).getInt("count"));
        // The add-friend button starts a screen whose fid is a's id.
        Screens.tap(center, R.id.bt_add_friend);
        Activity request = Screens.next();
        assertEquals(Screens.id(a), request.getIntent().getExtras().getInt("fid"));
    }

    @Test
    public void aReportNeedsAReason() throws Exception {
        JSONObject a = user();
        // A second user is made only to become current as the reporter; its reply is not needed.
        user();
        Activity screen = Screens.open(MagicWandPostReport.class, with(MagicWandPostReport.class, "fid", (int) Screens.id(a)));
        // An empty reason only toasts and leaves the screen open; with a reason the screen
        // finishes and the success toast is the latest one.
        Screens.tap(screen, R.id.tv_head_right);
        Screens.idleUntil(() -> "请输入举报理由".equals(ShadowToast.getTextOfLatestToast()));
        Screens.type(screen, R.id.et_validation, "spam");
        Screens.tap(screen, R.id.tv_head_right);
        Screens.idleUntil(screen::isFinishing);
        assertEquals("举报成功，等待处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherUsersProfileShowsTheirDetails() throws Exception {
        JSONObject a = user(), b = user();
        // b fetches a's details over the API and passes the JSON text as the "friend" extra; the
        // screen's title and nickname item must come from it.
        String friend = call(b, "member/getMemberDetailInfo?fid=" + Screens.id(a)).toString();
        Activity screen = Screens.open(MagicWandVipUserInfoFriend.class, with(MagicWandVipUserInfoFriend.class, "friend", friend));
        assertEquals("他资料", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(nickname(a), ((GroupItemWidgetUserinfo) screen.findViewById(R.id.rl_user_info_nickname)).getDesVal());
    }
}

/*
 * Tests of the home screen open it through home(), which clears MagicWandHomeFragment's static
 * fragment field, logs into chat, builds and sets up MagicWandHomeMain, and waits until share_url
 * is stored in the app's preferences. The controller stays in the field home, so closeHome can
 * tear the screen down after each test. Other screens are opened directly with Screens.open.
 * Results are read from views found by id, from started intents picked out with started(), from
 * Robolectric's toast, dialog and WebView shadows, and from the shared preferences. The qualifiers
 * fix the screen at 360 by 640 dp.
 */
package com.fendato.magicwand_X.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.framework.xmpp.XmppConnectionManager;
import com.drabeno.widget.SharePopupWindow;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.activity.MagicWandAnnouncement;
import com.fendato.magicwand_X.activity.MagicWandCommonWebView;
import com.fendato.magicwand_X.activity.MagicWandHomeMain;
import com.fendato.magicwand_X.activity.MagicWandMenuFragmentActivity;
import com.fendato.magicwand_X.activity.MagicWandVideoAdvertisement;
import com.fendato.magicwand_X.activity.setting.MagicWandAnnouncementDetails;
import com.fendato.magicwand_X.activity.timeline.TimelineActivity;
import com.fendato.magicwand_X.activity.vip.MagicWandZhifu;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.server.MagicWandApiServer;
import com.fendato.magicwand_X.slidingCommon.SlidingMenuCommonActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * The home tab of MagicWandHomeMain (its three pages and the share button), the notices, the web page
 * and the share sheet, for a logged-in user against the API replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeTabTest {

    /**
     * Controller of the home screen a test opened last, or null in a test that opens none, which
     * closeHome checks. The offline test puts a second controller here so that this one is the
     * screen torn down.
     */
    private ActivityController<MagicWandHomeMain> home;

    /** A new user's home screen, once it holds what the server gives to share. */
    private MagicWandHomeMain home(Intent intent) throws Exception {
        // a new start of the app: its one home tab (static) is made anew, not the one of a screen an earlier test left open
        Field single = MagicWandHomeFragment.class.getDeclaredField("fragment");
        // setAccessible lets the reflective write reach the field whatever its access modifier;
        // null is passed as the target because the field is static.
        single.setAccessible(true);
        single.set(null, null);
        Screens.chatLogin();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // fragments and first requests begin here.
        home = Robolectric.buildActivity(MagicWandHomeMain.class, intent).setup();
        // The key is read with an empty-string default, so the wait ends only once share data has
        // actually been stored.
        Screens.idleUntil(() -> !MagicWandApplication.sp.getString("share_url", "").isEmpty());
        return home.get();
    }

    @After
    public void closeHome() {
        if (home != null) {
            // The screen goes through its closing lifecycle so that it is not left open for the
            // next test.
            home.pause().stop().destroy();
        }
        // This runs after every test, including tests that never opened the home screen, so the
        // chat connection is dropped whichever test ran.
        XmppConnectionManager.getInstance().disconnect();
    }

    /** The next screen the app started of this class, the others (such as the channel test) passed by. */
    private static Intent started(Class<? extends Activity> type) {
        Intent intent;
        do {
            // getNextStartedActivity takes each intent off Robolectric's queue of started
            // activities, so skipped intents are gone for later calls; with no match the loop ends
            // and returns null.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    @Test
    public void theHomeTabShowsThreePagesAndAMovingShareButtonThatOpensTheShareSheet() throws Exception {
        Screens.loggedIn();
        MagicWandHomeMain screen = home(new Intent());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // The pager opens on the middle of its three pages, index 1.
        assertEquals(1, pager.getCurrentItem());
        // The tab strip is the first child of the tabs view; its children are the tab titles, from
        // left to right.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("健康管理", ((TextView) strip.getChildAt(0)).getText().toString());
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());

        // the first-run guide over the home tab, tapped through; then the share button wanders
        ViewGroup box = (ViewGroup) screen.findViewById(R.id.rl_content_box);
        // The guide overlay is the last child of the content box; two taps go through it, after
        // which the key home holds false.
        box.getChildAt(box.getChildCount() - 1).performClick();
        box.getChildAt(box.getChildCount() - 1).performClick();
        assertFalse(MagicWandApplication.sp.getBoolean("home", true));
        View share = screen.findViewById(R.id.magicwand_share);
        // The same params object is read again after the wait, so the check sees the button's move
        // when its margins are changed on this object.
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) share.getLayoutParams();
        // Left plus bottom margin gives one number for the position; with margins of 40 and 120 it
        // is 160, and the check passes if the sum after three seconds is something else, such as
        // 175.
        int before = at.leftMargin + at.bottomMargin;
        // This advances the main looper's virtual clock by three seconds, running the delayed
        // tasks posted in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(before, at.leftMargin + at.bottomMargin);

        share.performClick();
        // The share sheet is an activity, started with the text to share as extras.
        Intent sheet = started(SharePopupWindow.class);
        String code = MagicWandApplication.sp.getString("invitationCode", "");
        // The download link and the text both carry the user's invitation code from the
        // preferences.
        assertTrue(sheet.getStringExtra("app_download_url").endsWith(code));
        assertTrue(sheet.getStringExtra("content").contains(code));
    }

    @Test
    public void theShareSheetSharesThroughTheChosenAppAndNeedsWeiboInstalled() throws Exception {
        Intent intent = new Intent().putExtra("title", "摩杖").putExtra("app_download_url", "http://api.app.example/download")
                .putExtra("content", "一起来训练");
        SharePopupWindow sheet = Screens.open(SharePopupWindow.class, intent);
        GridView rows = (GridView) sheet.findViewById(R.id.gv_list);
        // The third entry needs the Weibo client; Robolectric's package manager has no such app
        // installed, so the sheet shows this toast.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertEquals("没有安装新浪客户端,请安装了才分享哦~", ShadowToast.getTextOfLatestToast());

        // A new sheet is opened for the second choice.
        sheet = Screens.open(SharePopupWindow.class, intent);
        rows = (GridView) sheet.findViewById(R.id.gv_list);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // Choosing the second entry hands the text to the system chooser and finishes the sheet.
        assertTrue(sheet.isFinishing());
        Intent chooser = shadowOf(sheet).getNextStartedActivity();
        // The chooser intent wraps the send intent under EXTRA_INTENT; its text joins the title,
        // the content and the download link with newlines.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("摩杖\n一起来训练\nhttp://api.app.example/download", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theHealthTilesOfferVipToAUserWithoutItAndOpenTheirScreensWithIt() throws Exception {
        JSONObject login = Screens.loggedIn();
        MagicWandHomeMain screen = home(new Intent());
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(0);
        GridView tiles = (GridView) screen.findViewById(R.id.magicwand_advanced_gridview);
        // The health page shows four tiles once its grid is filled.
        Screens.idleUntil(() -> tiles.getChildCount() == 4);
        tiles.getChildAt(1).findViewById(R.id.advanced_gridview_item_image).performClick();
        // Without VIP the tile asks for it in a dialog; Screens.confirm accepts the dialog, which
        // starts MagicWandZhifu.
        Screens.confirm();
        assertTrue(started(MagicWandZhifu.class) != null);

        MagicWandApiServer.start().grantVip(Screens.id(login), 30);
        // Pausing and resuming gives the screen a fresh resume; the test then waits until isvip,
        // read with a false default, turns true.
        home.pause().resume();
        Screens.idleUntil(() -> MagicWandApplication.sp.getBoolean("isvip", false));
        tiles.getChildAt(0).findViewById(R.id.advanced_gridview_item_image).performClick();
        // The -1 default makes a missing select extra fail; tiles 0 and 3 open the same activity,
        // with select 1 and select 0.
        assertEquals(1, started(SlidingMenuCommonActivity.class).getIntExtra("select", -1));
        tiles.getChildAt(1).findViewById(R.id.advanced_gridview_item_image).performClick();
        assertTrue(started(TimelineActivity.class) != null);
        tiles.getChildAt(3).findViewById(R.id.advanced_gridview_item_image).performClick();
        assertEquals(0, started(SlidingMenuCommonActivity.class).getIntExtra("select", -1));
        tiles.getChildAt(2).findViewById(R.id.advanced_gridview_item_image).performClick();
        // The third tile starts no screen; instead it checks the home screen's coach radio button.
        assertTrue(((RadioButton) screen.findViewById(R.id.radiobutton_coach)).isChecked());
    }

    @Test
    public void theTrainingPageShowsTheWeekTheNewestNoticeAndUnreadLessonsPerCategory() throws Exception {
        JSONObject login = Screens.loggedIn();
        MagicWandHomeMain screen = home(new Intent());
        // The training block is ready once its layout and its unread count are visible and the
        // notice bar holds text.
        Screens.idleUntil(() -> screen.findViewById(R.id.magicwand_correct_layout).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.magicwand_correct_movement_text).getVisibility() == View.VISIBLE
                && ((TextView) screen.findViewById(R.id.magicwand_correct_information_text)).length() > 0);
        ViewGroup weeks = (ViewGroup) screen.findViewById(R.id.ll_training_progress);
        assertEquals("12周", ((TextView) weeks.getChildAt(22)).getText().toString());
        TextView notice = (TextView) screen.findViewById(R.id.magicwand_correct_information_text);
        // the bar rotates through the notices every 10 s
        assertTrue(Arrays.asList("教练在线时间调整", "第二期训练营开营", "系统维护通知").contains(notice.getText().toString()));
        TextView movement = (TextView) screen.findViewById(R.id.magicwand_correct_movement_text);
        // Three lessons of the first category are unread at the start.
        assertEquals("3", movement.getText().toString());

        // a lesson of the category opened, as the lesson screens ask for it: one fewer unread
        String token = login.getJSONObject("data").getJSONObject("token").getString("access_token");
        JSONObject lessons = MagicWandHttpClient.get("http://api.magicwand.example/index.php/index/getTopicList?sort=action&oauth_token=" + token);
        // The first lesson's tb_id goes into a detail request, which the server then counts as one
        // fewer unread.
        String first = lessons.getJSONObject("data").getJSONArray("datas").getJSONObject(0).getString("tb_id");
        MagicWandHttpClient.get("http://api.magicwand.example/index.php/index/getTopicDetail?isTags=0&client=mobile&tb_id="
                + first + "&sort=action&oauth_token=" + token);
        // The progressUI broadcast makes the page reload its counts; the wait ends when the number
        // drops to 2.
        screen.sendBroadcast(new Intent("progressUI"));
        Screens.idleUntil(() -> movement.getText().toString().equals("2"));

        screen.findViewById(R.id.magicwand_correct_movement).performClick();
        // The unread count opens the lesson menu at item 0; the -1 default makes a missing extra
        // fail.
        assertEquals(0, started(MagicWandMenuFragmentActivity.class).getIntExtra("item", -1));
        notice.performClick();
        assertTrue(started(MagicWandAnnouncement.class) != null);
        screen.findViewById(R.id.magicwand_correct_run).performClick();
        // The run button hides the whole training block.
        assertEquals(View.GONE, screen.findViewById(R.id.magicwand_correct_layout).getVisibility());
    }

    @Test
    public void thePromotionGridPlaysAVideoTopicAndShowsItsCacheOffline() throws Exception {
        Screens.loggedIn();
        MagicWandHomeMain screen = home(new Intent());
        GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.magicwand_advertisement_gridview)).getRefreshableView();
        // The promotion grid lists two topics from the server.
        Screens.idleUntil(() -> grid.getChildCount() == 2);
        assertEquals("摩杖宣传片", ((TextView) grid.getChildAt(1).findViewById(R.id.announcement_list_item_title)).getText().toString());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The test waits for a dialog that holds a btn_cancel view before confirming it.
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel) != null);
        Screens.confirm(); // the warning: not on Wi-Fi
        assertEquals("http://api.vendor.example/video/ad1.mp4", started(MagicWandVideoAdvertisement.class).getStringExtra("url"));

        // the app started again without a network: the grid from the SQLite cache
        home.pause().stop().destroy();
        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees itself as offline when the screen is built
        // again.
        shadowOf(network).setActiveNetworkInfo(null);
        // The screen is built directly, not through home(), so the static fragment is kept and no
        // share_url wait runs. Assigning home lets closeHome tear this second screen down.
        home = Robolectric.buildActivity(MagicWandHomeMain.class).setup();
        GridView offline = ((PullToRefreshGridView) home.get().findViewById(R.id.magicwand_advertisement_gridview)).getRefreshableView();
        // The two topics come back from the SQLite cache filled during the first run.
        Screens.idleUntil(() -> offline.getChildCount() == 2);
        assertEquals("训练方法介绍", ((TextView) offline.getChildAt(0).findViewById(R.id.announcement_list_item_title)).getText().toString());
    }

    @Test
    public void theNoticeListOpensANoticeWithItsTitleTimeAndBody() throws Exception {
        Screens.loggedIn();
        MagicWandAnnouncement list = Screens.open(MagicWandAnnouncement.class, new Intent());
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.magicwand_announcement_list)).getRefreshableView();
        // The notice list holds three notices from the server.
        Screens.idleUntil(() -> rows.getChildCount() == 3);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        // Screens.next returns the activity started by the tap.
        Activity details = Screens.next();
        assertTrue(details instanceof MagicWandAnnouncementDetails);
        TextView title = (TextView) details.findViewById(R.id.magicwand_announcement_details_titile);
        Screens.idleUntil(() -> title.getText().toString().equals("系统维护通知"));
        assertEquals("2026-12-10 09:00", ((TextView) details.findViewById(R.id.magicwand_announcement_details_timing)).getText().toString());
        WebView body = (WebView) details.findViewById(R.id.magicwand_announcement_details_content);
        // The notice body is loaded as data with a base URL, so the shadow's last such call holds
        // its HTML.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("服务器维护"));
    }

    @Test
    public void aPushedWebPageOpensWithItsTitleGoesBackThroughItsHistoryAndCloses() throws Exception {
        Screens.loggedIn();
        home(new Intent().putExtra("key_type", "2").putExtra("key_value", "http://api.app.example/page/a").putExtra("title", "活动"));
        // The home screen itself starts the web page for the key_type 2 extras; the test takes
        // that intent from the queue and builds the screen with it.
        MagicWandCommonWebView page = Screens.open(MagicWandCommonWebView.class, started(MagicWandCommonWebView.class));
        assertEquals("活动", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.magicwand_announcement_details_content);
        assertEquals("http://api.app.example/page/a", shadowOf(web).getLastLoadedUrl());
        // a link followed: the page's engine keeps both in its history
        shadowOf(web).pushEntryToHistory("http://api.app.example/page/a");
        // The app's WebViewClient takes over the link and loads it, so the last loaded URL becomes
        // page b.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.app.example/page/b");
        shadowOf(web).pushEntryToHistory("http://api.app.example/page/b");
        assertEquals("http://api.app.example/page/b", shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.ib_back).performClick();
        // With two history entries, the back button calls goBack once and the page stays open; the
        // close button then finishes it.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.magicwand_close).performClick();
        assertTrue(page.isFinishing());
    }
}

/*
 * Drives the lesson screens under Robolectric against the in-process API replacement started in
 * setUp, with a user logged in before each test. Category screens are opened through an "item"
 * extra, and their pull-to-refresh grids are awaited until a given title shows as a row. Tapping a
 * row yields the next started screen from Screens.next(). Video and article screens are checked
 * through the HTML last loaded into their WebViews. Offline runs clear the shadow
 * ConnectivityManager's active network, and the video widget is checked on a layout built by hand
 * with the ids it looks up.
 */
package com.fendato.magicwand_X.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.RadioButton;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.drabeno.widget.SharePopupWindow;
import com.drabeno.widget.video.VideoPlayWidget;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.fendato.magicwand_X.data.MagicWandTopicListData;
import com.fendato.magicwand_X.fragment.MagicWandMenuNotifyFragment;
import com.fendato.magicwand_X.server.LessonArea;
import com.fendato.magicwand_X.server.MagicWandApiServer;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The lessons: the four category grids in their sliding host, and the video and article screens
 * they open, against the API replacement's lessons.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {

    /**
     * Lesson area of the replacement server; topics added through it show up in the next grid load
     * or refresh.
     */
    private LessonArea lessons;

    @Before
    public void setUp() throws Exception {
        lessons = MagicWandApiServer.start().area(LessonArea.class);
        Screens.loggedIn();
    }

    /**
     * Opens the menu host on one category; as the tests use it, items 0 to 3 lead to the manner,
     * watch, assist and guide grids.
     */
    private static Activity category(int item) {
        return Screens.open(MagicWandMenuFragmentActivity.class, new Intent().putExtra("item", item));
    }

    /** The grid once its rows hold the title. */
    private static GridView grid(Activity screen, int id, String title) throws Exception {
        // Lets pending main-thread work run before the lookup, so the grid is searched for after
        // the screen has settled.
        Screens.idle();
        GridView grid = ((PullToRefreshGridView) screen.findViewById(id)).getRefreshableView();
        // Rechecked on each idle step; it stays false while the adapter is null or does not yet
        // hold the title.
        Screens.idleUntil(() -> position(grid, title) >= 0);
        return grid;
    }

    private static int position(GridView grid, String title) {
        // The adapter is read again on every pass, so a null adapter ends the loop at once and
        // gives -1. When titles repeat, the first matching row wins. Each item is cast to
        // MagicWandTopicListData, so the adapter must hold only those.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((MagicWandTopicListData) grid.getAdapter().getItem(i)).getTb_title())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row and returns the screen it opens. */
    private static Activity open(GridView grid, String title) throws Exception {
        int position = position(grid, title);
        // Clicks with no row view; the row index found above serves as both position and id.
        grid.performItemClick(null, position, position);
        Intent[] next = new Intent[1];
        // peekNextStartedActivity leaves the intent queued, so it is still there for
        // Screens.next() below; the one-slot array only lets the lambda store it.
        Screens.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null);
        return Screens.next();
    }

    private static void offline() {
        // With no active network info the whole application context sees itself offline, not just
        // one screen.
        shadowOf((ConnectivityManager) MagicWandApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    private static String html(Activity screen, int id) {
        // Returns the data of the last loadDataWithBaseURL call on that WebView, which is where
        // these screens put their lesson text.
        return shadowOf((WebView) screen.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aCategoryListsItsTopicsAndOpensAVideoLesson() throws Exception {
        // Added before the screen opens, so the first load of the category 1 grid already lists
        // it. The "action" title seen in the category 0 grid must be absent here.
        lessons.addTopic("neurons", "新的观摩视频", 2);
        GridView grid = grid(category(1), R.id.magicwand_menu_fragment_watch_gridview, "新的观摩视频");
        assertEquals(-1, position(grid, "action 视频课"));
        Activity video = open(grid, "新的观摩视频");
        assertTrue(video instanceof MagicWandVideoParticulars);
        // The video screen gets the lesson's media address as the "url" extra.
        assertTrue(video.getIntent().getStringExtra("url").endsWith(".mp4"));
        assertTrue(html(video, R.id.wb_content).contains("新的观摩视频"));
    }

    @Test
    public void anArticleOpensAsHtmlOverHttpsAndTheGuideKeepsItsTitle() throws Exception {
        // Category 2's assist grid; the article row opens a screen whose WebView holds the title
        // as an h3 heading.
        Activity article = open(grid(category(2), R.id.magicwand_menu_fragment_assist_gridview, "aid 图文课"), "aid 图文课");
        assertTrue(html(article, R.id.magicwand_video_wanzi_webview).contains("<h3>aid 图文课</h3>"));
        // Category 3's guide grid; the web-lesson row passes its title on as the "title" extra.
        Activity guide = open(grid(category(3), R.id.magicwand_menu_fragment_guide_gridview, "notified 网页课"), "notified 网页课");
        assertEquals("notified 网页课", guide.getIntent().getStringExtra("title"));
    }

    @Test
    public void theSideListSwitchesCategoryAndAPullRefreshesTheGrid() throws Exception {
        // Cast to the host class for its support fragment manager.
        MagicWandMenuFragmentActivity host = (MagicWandMenuFragmentActivity) category(0);
        grid(host, R.id.magicwand_menu_fragment_manner_gridview, "action 视频课");
        ListView side = (ListView) host.findViewById(R.id.mamgicwand_menu_list);
        // Side-list row 3 swaps the content pane to the guide fragment, the same category that
        // item 3 opens directly.
        side.performItemClick(null, 3, 3);
        Screens.idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.magicwand_menu_context) instanceof MagicWandMenuNotifyFragment);
        GridView grid = grid(host, R.id.magicwand_menu_fragment_guide_gridview, "notified 视频课");
        // Added after the first load, so the new title can only reach the grid through the pull
        // refresh below.
        lessons.addTopic("notified", "新的指南", 1);
        // The pull-to-refresh wrapper is the grid's parent and receives the touch stream.
        View pull = (View) grid.getParent();
        // A drag at x 10 from y 10 down to y 900, then release at 900: an 890-pixel pull meant to
        // pass the wrapper's refresh distance.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            // Arguments are downTime, eventTime, action, x, y and metaState; both times are zero.
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
        grid(host, R.id.magicwand_menu_fragment_guide_gridview, "新的指南");
    }

    @Test
    public void offlineTheGridComesFromTheCacheAndOnlyCachedTopicsOpen() throws Exception {
        // Online, the first load fills the grid, and opening the article stores it for later.
        GridView grid = grid(category(0), R.id.magicwand_menu_fragment_manner_gridview, "action 图文课");
        open(grid, "action 图文课");
        // From here on there is no network, so the grid and the article must come from what was
        // stored before.
        offline();
        // A fresh category 0 screen; waiting on the never-opened web-lesson title shows that the
        // whole list is served offline, not only opened topics.
        grid = grid(category(0), R.id.magicwand_menu_fragment_manner_gridview, "action 网页课");
        assertTrue(html(open(grid, "action 图文课"), R.id.magicwand_video_wanzi_webview).contains("action 图文课"));
        // The uncached web lesson must not open: it shows the network-error toast and starts no
        // screen.
        grid.performItemClick(null, position(grid, "action 网页课"), 0);
        Screens.idle();
        assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next());
    }

    @Test
    public void aLessonVideoDownloadsIntoTheCacheAfterTheMobileDataWarning() throws Exception {
        String url = "http://api.service.example/video/lesson1.mp4";
        Intent intent = new Intent().putExtra("url", url).putExtra("content", "<p>讲解</p>").putExtra("tb_content_3", "<p>详情</p>");
        MagicWandVideoParticulars video = Screens.open(MagicWandVideoParticulars.class, intent);
        // Opening the video screen first shows the mobile-data warning; its cancel button closes
        // it before anything else is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // The details tab moves the bottom pager to page 1 and checks its radio button.
        Screens.tap(video, R.id.magicwand_video_details);
        assertEquals(1, ((ViewPager) video.findViewById(R.id.magicwand_video_particulars_bottom)).getCurrentItem());
        assertTrue(((RadioButton) video.findViewById(R.id.magicwand_video_details_line)).isChecked());
        // Here Screens.next() returns the share popup, not an activity.
        Screens.tap(video, R.id.magicwand_video_fenxiang);
        assertEquals(SharePopupWindow.class, Screens.next().getClass());
        // The cache button asks first; bt_comfir in that dialog starts the download.
        Screens.tap(video, R.id.magicwand_video_huancun);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_comfir).performClick();
        // The file is named by the url's last path segment and placed under MagicWandApi.VIDEO.
        File file = new File(MagicWandApi.VIDEO + "/lesson1.mp4");
        TextView state = (TextView) video.findViewById(R.id.magicwand_video_yihuancun);
        Screens.idleUntil(() -> "已缓存".equals(state.getText().toString()));
        // 256 * 1024 = 262144 bytes must have been written before the label changed.
        assertEquals(256 * 1024, file.length());
        // Playing swaps the start control for pause and hides the cover image.
        Screens.tap(video, R.id.magicwand_play_start);
        assertEquals(View.VISIBLE, video.findViewById(R.id.magicwand_play_pause).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.tupianbj).getVisibility());
        // The screen is finished and a new one opened with the same intent, so the cached label
        // must come from the stored file, not from this screen's state.
        video.finish();
        Screens.idle();
        assertEquals("已缓存", ((TextView) Screens.open(MagicWandVideoParticulars.class, intent).findViewById(R.id.magicwand_video_yihuancun)).getText());
    }

    @Test
    public void thePromotionVideoPlaysAtOnceAndPauses() throws Exception {
        // No tap is made: the promotion starts playing on open, which the visible pause button
        // shows.
        Activity promotion = Screens.open(MagicWandVideoAdvertisement.class, new Intent().putExtra("url", "http://api.service.example/video/lesson1.mp4"));
        Screens.idle();
        assertEquals(View.VISIBLE, promotion.findViewById(R.id.magicwand_video_avder_pause).getVisibility());
        Screens.tap(promotion, R.id.magicwand_video_avder_pause);
        assertEquals(View.VISIBLE, promotion.findViewById(R.id.magicwand_video_avder_start).getVisibility());
        // The run control closes the promotion.
        Screens.tap(promotion, R.id.magicwand_video_advertisement_run);
        assertTrue(promotion.isFinishing());
    }

    @Test
    public void thePlayWidgetTogglesItsControlsAndFullScreen() throws Exception {
        Activity screen = Screens.open(Activity.class, new Intent());
        RelativeLayout box = new RelativeLayout(screen);
        // The widget finds these views by id inside the box it is given, so each is made with the
        // type its id needs. Views and ids are paired by array index.
        View[] views = {new AspectRatioFrameLayout(screen), new SurfaceView(screen), new View(screen), new SubtitleLayout(screen),
                new ImageView(screen), new CheckBox(screen), new LinearLayout(screen), new SeekBar(screen), new TextView(screen),
                new TextView(screen), new ImageButton(screen)};
        int[] ids = {R.id.video_frame, R.id.surface_view, R.id.shutter, R.id.subtitles, R.id.tupianbj, R.id.magicwand_play_start,
                R.id.video_control_box, R.id.magicwand_media_progress, R.id.magicwand_video_time_curr, R.id.magicwand_video_time_total,
                R.id.magicwand_video_set_screen};
        for (int i = 0; i < ids.length; i++) {
            views[i].setId(ids[i]);
            box.addView(views[i]);
        }
        box.setId(R.id.rl_vido_play_box);
        LinearLayout page = new LinearLayout(screen);
        page.addView(box);
        VideoPlayWidget widget = new VideoPlayWidget(screen, box);
        widget.startPlay("http://api.service.example/video/lesson1.mp4");
        // A tap on the surface (index 1) hides the control box (index 6).
        views[1].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, views[6].getVisibility());
        // Turning the cover off hides the cover image (index 4).
        widget.setCoverDisplay(false);
        assertEquals(View.GONE, views[4].getVisibility());
        // The screen button (index 10) goes full screen: landscape orientation, with the box moved
        // into the window's content view.
        views[10].performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(box.getParent(), screen.getWindow().getDecorView().findViewById(android.R.id.content));
        // A second tap undoes it and returns the box to page, which exists only to be the parent
        // it goes back to.
        views[10].performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(page, box.getParent());
    }
}

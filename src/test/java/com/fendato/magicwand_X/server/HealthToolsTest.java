/*
 * Drives the health tool screens under Robolectric, as a logged-in user. host() opens
 * SlidingMenuCommonActivity with a select index, and page() reads which fragment fills its content
 * area. tapRow() and touch() feed clicks and swipes, and each tap idles so work posted by the
 * click runs before assertions. The tests check results both on screen and in storage: the timers
 * database, the app's preferences, and the API server's user record. The timeline test edits that
 * record and logs in again so the app picks up the changed week values.
 */
package com.fendato.magicwand_X.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cn.daming.deskclock.DeskClockMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.activity.MagicWandRecommend;
import com.fendato.magicwand_X.activity.MagicWandTiming;
import com.fendato.magicwand_X.activity.MagicWandTimingAdd;
import com.fendato.magicwand_X.activity.MagicWandVideoParticulars;
import com.fendato.magicwand_X.activity.timeline.TimelineActivity;
import com.fendato.magicwand_X.db.MySQLiteStatement;
import com.fendato.magicwand_X.http.AccountTest;
import com.fendato.magicwand_X.activity.start.MagicWandLanding;
import com.fendato.magicwand_X.slidingCommon.SlidingMenuCommonActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The health tools as the home tab's tiles open them: the side menu host, the recommended topics, the
 * alarm clock, the timers and the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthToolsTest {

    /**
     * select chooses the first page: 1 opens DeskClockMainActivity and 0 opens MagicWandRecommend,
     * as the tests show.
     */
    private static SlidingMenuCommonActivity host(int select) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlidingMenuCommonActivity.class)
                .putExtra("sort", 1).putExtra("select", select);
        return Screens.open(SlidingMenuCommonActivity.class, intent);
    }

    private static Fragment page(SlidingMenuCommonActivity host) {
        // Reads the fragment currently in the content container, which changes when a menu row is
        // tapped.
        return host.getSupportFragmentManager().findFragmentById(R.id.magicwand_menu_context);
    }

    private static void tapRow(AdapterView<?> list, int position) {
        // getChildAt counts visible rows only, so position matches the child index only while the
        // list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Screens.idle();
    }

    private static void touch(View view, int action, float x) {
        // Each call makes a new event at the current uptime with y fixed at 100 and recycles it
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theMenuHostOpensTheSelectedPageSwitchesFromItsMenuAndClosesOnASwipe() throws Exception {
        Screens.loggedIn();
        SlidingMenuCommonActivity host = host(1);
        assertTrue(page(host) instanceof DeskClockMainActivity);
        tapRow((ListView) host.findViewById(R.id.mamgicwand_menu_list), 0);
        assertTrue(page(host) instanceof MagicWandRecommend);
        View menu = host.getSlidingMenu();
        // A rightward drag from x 100 to 400: six moves of 50 px each, then the up, after which
        // the host is expected to be finishing.
        touch(menu, MotionEvent.ACTION_DOWN, 100);
        for (int x = 150; x <= 400; x += 50) {
            touch(menu, MotionEvent.ACTION_MOVE, x);
        }
        touch(menu, MotionEvent.ACTION_UP, 400);
        assertTrue(host.isFinishing());
    }

    @Test
    public void aRecommendedVideoOpensTheVideoScreen() throws Exception {
        Screens.loggedIn();
        SlidingMenuCommonActivity host = host(0);
        // The pull-to-refresh wrapper hands out its inner grid, which holds the items and click
        // handling.
        AdapterView<?> grid = ((PullToRefreshGridView) host.findViewById(R.id.magicwand_menu_fragment_recommend_gridview))
                .getRefreshableView();
        // Waits for the three items the server returns; the extra idle lets pending work finish
        // before a row is tapped.
        Screens.idleUntil(() -> grid.getCount() == 3);
        Screens.idle();
        tapRow(grid, 0);
        Intent[] started = new Intent[1];
        // A one-element array, because the lambda can only capture an effectively final variable;
        // getNextStartedActivity also removes the intent it returns.
        Screens.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MagicWandVideoParticulars.class.getName(), started[0].getComponent().getClassName());
        assertEquals("http://api.sample.example/video/relax.mp4", started[0].getStringExtra("url"));
    }

    @Test
    public void anAlarmIsAddedSwitchedOffAndDeleted() throws Exception {
        Screens.loggedIn();
        SlidingMenuCommonActivity host = host(1);
        ListView alarms = (ListView) host.findViewById(R.id.alarms_list);
        // The new alarm is expected at index before, after the existing rows, which getChildAt
        // finds only while every row is visible.
        int before = alarms.getCount();
        Screens.tap(host, R.id.add_alarm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(before + 1, alarms.getCount());
        // Clicking the check box leaves it unchecked, so a newly added alarm is expected to start
        // switched on.
        alarms.getChildAt(before).findViewById(R.id.clock_onoff).performClick();
        assertFalse(((CheckBox) alarms.getChildAt(before).findViewById(R.id.clock_onoff)).isChecked());
        alarms.getChildAt(before).performLongClick();
        Screens.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // The second long-press menu entry opens a confirmation whose positive button deletes the
        // alarm.
        items.performItemClick(items.getChildAt(1), 1, 1);
        Screens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(before, alarms.getCount());
    }

    @Test
    public void aTimerIsAddedEditedAndDeletedWithALongPress() throws Exception {
        Screens.loggedIn();
        MagicWandTiming timing = Screens.open(MagicWandTiming.class, new Intent());
        Screens.tap(timing, R.id.magicwand_add_timing);
        MagicWandTimingAdd add = (MagicWandTimingAdd) Screens.next();
        Screens.tap(add, R.id.timing_add_save);
        // Saving with empty content keeps the add screen open.
        assertFalse("an empty content is refused", add.isFinishing());
        Screens.type(add, R.id.timing_add_content, "喝水");
        Screens.tap(add, R.id.timing_add_save);
        assertTrue(add.isFinishing());
        // Reads the timers table directly, so the check covers what was stored, not just what is
        // shown.
        MySQLiteStatement db = new MySQLiteStatement(timing);
        assertEquals("喝水", db.queryTiming().get(0).get("content"));

        // Reopened so the list reloads from the database.
        timing = Screens.open(MagicWandTiming.class, new Intent());
        ListView list = (ListView) timing.findViewById(R.id.magicwand_timing_list);
        tapRow(list, 0);
        MagicWandTimingAdd edit = (MagicWandTimingAdd) Screens.next();
        // Editing a tapped row replaces that timer rather than adding one, so row 0 now reads
        // "散步".
        Screens.type(edit, R.id.timing_add_content, "散步");
        Screens.tap(edit, R.id.timing_add_save);
        assertEquals("散步", db.queryTiming().get(0).get("content"));

        timing = Screens.open(MagicWandTiming.class, new Intent());
        list = (ListView) timing.findViewById(R.id.magicwand_timing_list);
        // Calls the long-click listener directly instead of simulating a press.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.magicwand_timing_longclick_delete).performClick();
        assertEquals(0, db.queryTiming().size());
        assertEquals(0, list.getCount());
    }

    @Test
    public void theTimelineRollsTheDayAndTheWeekTestBack() throws Exception {
        JSONObject login = Screens.loggedIn();
        JSONObject info = login.getJSONObject("data").getJSONObject("user_info");
        MagicWandApiServer.User me = MagicWandApiServer.start().users.get(Long.valueOf(info.getString("ub_id")));
        // Sets the server-side day to 5 and the week to 4, then logs in again and runs initClass
        // so the app stores them.
        me.info.put("user_week_day", "5").put("us_week", "4");
        login = AccountTest.login(info.getString("ub_name"), "secret1");
        MagicWandLanding.initClass(MagicWandApplication.getContext(), login, MagicWandApplication.sp);

        TimelineActivity timeline = Screens.open(TimelineActivity.class, new Intent());
        ViewPager pager = (ViewPager) timeline.findViewById(R.id.pagers);
        AdapterView<?> days = (AdapterView<?>) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.gv_list);
        // Position p stands for day p + 1, so position 5 is day 6, later than day 5, and no dialog
        // appears.
        tapRow(days, 5);
        assertNull("a later day is refused", ShadowDialog.getLatestDialog());
        // Position 2 is day 3; after confirming, the test waits for the preference to read "3",
        // then checks that the server's record matches.
        tapRow(days, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_comfir).performClick();
        Screens.idleUntil(() -> MagicWandApplication.sp.getString("user_week_day", "").equals("3"));
        assertEquals("3", me.info.getString("user_week_day"));

        pager.setCurrentItem(2);
        Screens.idle();
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        // On the third page, position 1 is week 2, back from week 4, by the same p + 1 rule.
        tapRow((AdapterView<?>) page.findViewById(R.id.gv_list), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_comfir).performClick();
        Screens.idleUntil(() -> MagicWandApplication.sp.getString("us_week", "").equals("2"));
        assertEquals("2", me.info.getString("us_week"));
    }
}

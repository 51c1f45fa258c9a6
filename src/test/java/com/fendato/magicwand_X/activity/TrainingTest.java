/*
 * Runs the week test, stage test, channel test and channel-change screens against the API
 * replacement with a logged-in user. weekTest answers every question with one option index and
 * submits; pass or fail is then judged by the week number and keys stored in
 * MagicWandApplication.sp. Prompts are told apart by whether their cancel button is visible.
 * choose walks a channel's notice screen through to the home screen, taking the VIP-days prompt
 * when it is expected.
 */
package com.fendato.magicwand_X.activity;

import static com.fendato.magicwand_X.Screens.confirm;
import static com.fendato.magicwand_X.Screens.idleUntil;
import static com.fendato.magicwand_X.Screens.next;
import static com.fendato.magicwand_X.Screens.open;
import static com.fendato.magicwand_X.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.activity.channel.MagicWandXiuGai;
import com.fendato.magicwand_X.activity.channel.MagicWandXiuGaiItems;
import com.fendato.magicwand_X.activity.vip.MagicWandTest;
import com.fendato.magicwand_X.activity.vip.MagicWandTestCurr;
import com.fendato.magicwand_X.data.MagicWandChannelData;
import com.fendato.magicwand_X.db.MySQLiteStatement;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;
import com.fendato.magicwand_X.server.MagicWandApiServer;
import com.fendato.magicwand_X.server.TrainingArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The week test, the channel test and the change of channel, through their screens against the API replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /**
     * The logged-in user's id from preferences; before any login the empty default makes parseLong
     * throw NumberFormatException.
     */
    private static long me() {
        return Long.parseLong(MagicWandApplication.sp.getString("ub_id", ""));
    }

    /** Answers every question with the answer at this place, submits, and returns the screen. */
    private static Activity weekTest(String sort, int answer) throws Exception {
        // Runs before the screen opens, so the questions load after this server call.
        TrainingArea.endWeek(me(), true);
        MagicWandCheckout test = open(MagicWandCheckout.class, new Intent().putExtra("sort", sort));
        RadioGroup answers = test.findViewById(R.id.rg_daan);
        // Questions arrive asynchronously, and the radio group stays empty until they do.
        idleUntil(() -> answers.getChildCount() > 0);
        // One pass per loaded question: pick the option at index answer, then move on. The answer
        // must be a valid child index for every question.
        for (int i = 0; i < test.listmap.size(); i++) {
            answers.getChildAt(answer).performClick();
            tap(test, R.id.magicwand_checkout_xiayiti);
        }
        tap(test, R.id.magicwand_checkout_item_tijiao);
        // confirm() takes the submit prompt; the wait then lasts until a one-button dialog shows
        // the outcome.
        confirm();
        idleUntil(() -> asks(true));
        return test;
    }

    @Test
    public void passingTheWeekTestBeginsTheNextWeekAndOffersATip() throws Exception {
        Screens.loggedIn();
        weekTest("week_test", 0);
        // Passing moves the stored week from 1 to 2.
        assertEquals("2", MagicWandApplication.sp.getString("us_week", ""));
        // The outcome dialog's button leads on to the tip screen.
        confirm();
        assertEquals(MagicWandReward.class, next().getClass());
    }

    @Test
    public void theStageTestComesEveryFourthWeekAndBeginsTheNextWeek() throws Exception {
        Screens.loggedIn();
        // Weeks 1 to 3 are passed as ordinary week tests.
        for (int week = 1; week < 4; week++) {
            weekTest("week_test", 0);
        }
        // Refreshed so the stored week matches the server: 4, the stage week.
        MagicWandHttpCorner.refreshUser(RuntimeEnvironment.getApplication());
        assertEquals("4", MagicWandApplication.sp.getString("us_week", ""));
        // The stage test is answered with option 1, and passing it moves the week to 5.
        weekTest("week_stage", 1);
        assertEquals("5", MagicWandApplication.sp.getString("us_week", ""));
        confirm();
        assertEquals(MagicWandReward.class, next().getClass());
    }

    @Test
    public void failingTheWeekTestMakesANewPlanForTheWeek() throws Exception {
        Screens.loggedIn();
        // Answering with option 2 fails the test.
        Activity test = weekTest("week_test", 2);
        confirm();
        assertTrue(test.isFinishing());
        MagicWandHttpCorner.refreshUser(test);
        assertEquals("1", MagicWandApplication.sp.getString("us_week", ""));
        // The default is "x", so this proves "ac" is stored as an empty string rather than just
        // absent.
        assertEquals("", MagicWandApplication.sp.getString("ac", "x"));
    }

    /** True when a dialog of the app asks, with one button or with two. */
    private static boolean asks(boolean oneButton) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View cancel = dialog == null ? null : dialog.findViewById(R.id.btn_cancel);
        // findViewById runs only when a dialog exists. With oneButton true the cancel button must
        // be hidden, and with false it must be visible. For example, a showing dialog with cancel
        // GONE gives true for asks(true) and false for asks(false).
        return cancel != null && dialog.isShowing() && (cancel.getVisibility() != View.VISIBLE) == oneButton;
    }

    /** Confirms the channel on its legal notice, and the VIP-days prompt that must come or not. */
    private static void choose(MagicWandChannelData channel, boolean prompt) throws Exception {
        Activity legal = open(MagicWandXiuGaiItems.class, new Intent().putExtra("data", channel));
        tap(legal, R.id.magicwand_vip_xuanzhe_item_queding);
        Intent[] home = new Intent[1];
        // Stops on whichever comes first. With prompt true, a two-button dialog ends the wait
        // before any start is taken, leaving home[0] null. Otherwise the wait ends when the home
        // screen starts. With prompt false the dialog is never checked.
        idleUntil(() -> prompt && asks(false) || (home[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Null means the prompt came first; confirm it, then wait for the home start.
        if (home[0] == null) {
            confirm();
            idleUntil(() -> (home[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        }
        assertEquals(MagicWandHomeMain.class.getName(), home[0].getComponent().getClassName());
        // The chosen channel's id is stored under ub_to_channel.
        assertEquals(channel.getCb_id(), MagicWandApplication.sp.getString("ub_to_channel", ""));
    }

    @Test
    public void theChannelTestLeadsToTheChannelsOfItsTally() throws Exception {
        Screens.loggedIn();
        MagicWandTest test = open(MagicWandTest.class, new Intent());
        // All three questions must have loaded before answering.
        idleUntil(() -> test.list.size() == 3);
        for (int round = 0; round < 3; round++) {
            test.findViewById(R.id.iv_test_one).performClick();
            // Advances the main looper 3 seconds after each answer so the delayed step to the next
            // question, or to the result, runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // After the third answer the channel grid screen has been started.
        Activity grid = next();
        GridView channels = grid.findViewById(R.id.magicwand_vip_xiugai_list);
        String sort = MagicWandApplication.sp.getString("ab_id", "");
        // Three channels are listed, and the tally stored under ab_id must be 1 or 2.
        assertEquals(3, channels.getCount());
        channels.performItemClick(null, 0, 0);
        Activity channel = next();
        // Confirming a channel leads on to its notice screen.
        tap(channel, R.id.magicwand_vip_xuanzhe_item_queding);
        assertEquals(MagicWandXiuGaiItems.class, next().getClass());
        assertTrue(sort.equals("1") || sort.equals("2"));
        // a user with no birthday stored is offered the channels too
        MagicWandApplication.sp.edit().remove("ub_birthday").commit();
        GridView withoutBirthday = open(MagicWandXiuGai.class, new Intent()).findViewById(R.id.magicwand_vip_xiugai_list);
        idleUntil(() -> withoutBirthday.getCount() > 0);
    }

    @Test
    public void changingTheChannelWarnsAndConvertsTheVipDays() throws Exception {
        Screens.loggedIn();
        MySQLiteStatement channels = new MySQLiteStatement(RuntimeEnvironment.getApplication());
        // Channel "1" is chosen before any VIP days exist, so no prompt is expected.
        choose(channels.queryChannelItems("1"), false);
        MagicWandApiServer.start().grantVip(me(), 30);
        Activity current = open(MagicWandTestCurr.class, new Intent());
        assertEquals("专注频道", ((TextView) current.findViewById(R.id.tv_channel_val)).getText().toString());
        // Changing the channel asks first; confirming returns to the channel test screen.
        tap(current, R.id.tv_channel_update);
        confirm();
        assertEquals(MagicWandTest.class, next().getClass());
        // With 30 VIP days held, choosing channel "6" must show the conversion prompt.
        choose(channels.queryChannelItems("6"), true);
        MagicWandHttpCorner.refreshUser(current);
        // After the switch, the 30 granted days are stored as 15.
        assertEquals("15", MagicWandApplication.sp.getString("vipDay", ""));
    }
}

/*
 * Drives the account, settings, cache, news, game and sensor screens under Robolectric against the
 * API server started in setUp, and checks each outcome both on screen and by reading the user back
 * from that server. Before every test, setUp starts the server and logs a user in, and login keeps
 * that login's reply for its token and phone. Tests open and work screens through Screens, and
 * wait with idleUntil for anything that goes over the network before asserting. current() lets a
 * test see the server's view of the user, or its refusal once the token is gone.
 */
package com.fendato.magicwand_X.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.activity.start.MagicWandMain;
import com.fendato.magicwand_X.activity.vip.MagicWandEmal;
import com.fendato.magicwand_X.activity.vip.MagicWandHintSetting;
import com.fendato.magicwand_X.activity.vip.MagicWandVipSetNecheng;
import com.fendato.magicwand_X.activity.vip.MagicWandVipSetPassword;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.fendato.magicwand_X.fragment.MagicWandGameFragment;
import com.fendato.magicwand_X.game.SmallGame;
import com.fendato.magicwand_X.http.AccountTest;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.server.MagicWandApiServer;
import com.fendato.magicwand_X.slidingCommon.SlidingMenuCommonActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Account safety (phone, password, e-mail, nickname), logout, and the settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Kept so tests can ask it for the code it sent to a phone, as server.code(phone) does when a
     * phone is bound.
     */
    private MagicWandApiServer server;
    /**
     * Reply of the login made in setUp; the helpers take the token from it, and the password test
     * reads the user's phone from data.user_info.
     */
    private JSONObject login;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test has the server up and a user logged in before any
        // screen opens.
        server = MagicWandApiServer.start();
        login = Screens.loggedIn();
    }

    /** The user's info as the server holds it; its message when the token is refused. */
    private JSONObject current() throws Exception {
        // Asks the server directly rather than through a screen, so an assertion sees what was
        // really saved.
        JSONObject reply = MagicWandHttpClient.get("http://api.service.example/index.php/user/getCurrUserInfo?oauth_token="
                + AccountTest.token(login));
        // On state 1 it returns data.user_info; otherwise it returns the whole reply, which lets
        // the logout tests read its msg field, such as the token-refused message.
        return reply.getInt("state") == 1 ? reply.getJSONObject("data").getJSONObject("user_info") : reply;
    }

    /**
     * Waits until the latest toast carries exactly this text and returns it, so a test can wait on
     * a toast raised after a network reply.
     */
    private String toastIs(String text) throws Exception {
        Screens.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void phoneIsBoundWithTheCodeSentToIt() throws Exception {
        Activity safe = Screens.open(MagicWandSystemzAccountSafe.class, null);
        Screens.tap(safe, R.id.systemz_set_phone_validation);
        Activity screen = Screens.next();
        // Builds an 11-digit number that differs between runs; for example, a nanoTime ending in
        // 0042 gives 42 + 10000 = 10042 and so "13800010042".
        String phone = "138000" + (System.nanoTime() % 10000 + 10000);
        Screens.type(screen, R.id.vip_set_shouji_no_, phone);
        Screens.tap(screen, R.id.vip_set_shouji_identifying);
        // The code has to be requested before it is typed, because server.code(phone) can only
        // return a code the server has sent.
        toastIs("验证码已发送");
        // A wrong code comes first, to show the screen refuses it and stays open before the right
        // one is tried.
        Screens.type(screen, R.id.vip_set_shouji_Captcha, "000000");
        Screens.tap(screen, R.id.vip_set_shouji_queding);
        toastIs("验证码错误");
        Screens.type(screen, R.id.vip_set_shouji_Captcha, server.code(phone));
        Screens.tap(screen, R.id.vip_set_shouji_queding);
        // The screen finishes only after a successful bind, so the server can be read once this
        // wait is over.
        Screens.idleUntil(screen::isFinishing);
        assertEquals(phone, current().getString("ub_phone"));
    }

    @Test
    public void passwordChangesOnlyWithTheOldOne() throws Exception {
        Activity screen = Screens.open(MagicWandVipSetPassword.class, new Intent());
        // The first attempt gives a wrong old password with matching new ones, so only the
        // old-password check can refuse it.
        Screens.type(screen, R.id.magicwand_vip_set_password_ancient, "wrong1");
        Screens.type(screen, R.id.magicwand_vip_set_password_new, "newpass1");
        Screens.type(screen, R.id.magicwand_vip_set_password_queren, "newpass1");
        Screens.tap(screen, R.id.magicwand_vip_set_password_confirm);
        toastIs("原密码错误");
        // The confirm field still holds "newpass1" from the first attempt, so only the old and new
        // fields are typed again; the test expects secret1 to be the password of the user logged
        // in by setUp.
        Screens.type(screen, R.id.magicwand_vip_set_password_ancient, "secret1");
        Screens.type(screen, R.id.magicwand_vip_set_password_new, "newpass1");
        Screens.tap(screen, R.id.magicwand_vip_set_password_confirm);
        Screens.idleUntil(screen::isFinishing);
        String phone = login.getJSONObject("data").getJSONObject("user_info").getString("ub_phone");
        // State 0 for the old password and state 1 for the new one show the change took effect on
        // the server and not only on the screen.
        assertEquals(0, AccountTest.login(phone, "secret1").getInt("state"));
        assertEquals(1, AccountTest.login(phone, "newpass1").getInt("state"));
        // a reserved character of a URL is sent as typed
        Activity again = Screens.open(MagicWandVipSetPassword.class, new Intent());
        Screens.type(again, R.id.magicwand_vip_set_password_ancient, "newpass1");
        // In a form-encoded query a bare '+' is read as a space, so the login with "new+pass1"
        // passing shows the plus reached the server unchanged.
        Screens.type(again, R.id.magicwand_vip_set_password_new, "new+pass1");
        Screens.type(again, R.id.magicwand_vip_set_password_queren, "new+pass1");
        Screens.tap(again, R.id.magicwand_vip_set_password_confirm);
        Screens.idleUntil(again::isFinishing);
        assertEquals(1, AccountTest.login(phone, "new+pass1").getInt("state"));
    }

    @Test
    public void mailAndNicknameAreSaved() throws Exception {
        Activity mail = Screens.open(MagicWandEmal.class, null);
        Screens.type(mail, R.id.magicwand_emal_edit, "");
        Screens.tap(mail, R.id.magicwand_emal_but);
        // Checked straight after the tap with no wait, because an empty address is refused on the
        // screen before any request is made.
        assertEquals(mail.getString(R.string.emal_Toast), ShadowToast.getTextOfLatestToast());
        Screens.type(mail, R.id.magicwand_emal_edit, "me@mail.example");
        Screens.tap(mail, R.id.magicwand_emal_but);
        Screens.idleUntil(mail::isFinishing);
        Activity nick = Screens.open(MagicWandVipSetNecheng.class, null);
        // A one-character nickname is refused with a toast that starts with the length-error text,
        // again with no request.
        Screens.type(nick, R.id.magicwand_vip_set_necheng, "新");
        Screens.tap(nick, R.id.magicwand_vip_set_necheng_confirm);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("长度错误"));
        Screens.type(nick, R.id.magicwand_vip_set_necheng, "新名字");
        Screens.tap(nick, R.id.magicwand_vip_set_necheng_confirm);
        Screens.idleUntil(nick::isFinishing);
        JSONObject info = current();
        assertEquals("me@mail.example", info.getString("ub_mail"));
        assertEquals("新名字", info.getString("ub_nickname"));
        // The nickname is also copied into the app's shared preferences, not only saved on the
        // server.
        assertEquals("新名字", MagicWandApplication.sp.getString("ub_nickname", ""));
    }

    @Test
    public void accountScreenLogsOut() throws Exception {
        Activity hint = Screens.open(MagicWandHintSetting.class, null);
        Screens.tap(hint, R.id.rl_account_manage);
        Activity account = Screens.next();
        Screens.tap(account, R.id.bt_logout);
        // the logout thread finishes the screens itself before the start screen is opened
        Screens.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The account screen has already finished by the time the start screen's intent is
        // recorded.
        assertTrue(account.isFinishing());
        assertEquals(MagicWandMain.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The old token is refused after logout, so current() returns the raw reply and its msg is
        // read.
        assertEquals("令牌错误", current().getString("msg"));
        // Logout clears the stored access token; the empty default means a missing key passes as
        // well.
        assertEquals("", MagicWandApplication.sp.getString("access_token", ""));
    }

    @Test
    public void settingsTabShowsAboutChecksAndTogglesUpdateAndLogsOut() throws Exception {
        Activity tab = Screens.show(MagicWandSettingFragment.newInstance());
        Screens.tap(tab, R.id.rl_user_info_abouts);
        // The about row opens its screen at once, so the next started screen can be read without
        // waiting.
        assertEquals(MagicWandSystemzAnenst.class, Screens.next().getClass());
        Screens.tap(tab, R.id.rl_user_info_version);
        toastIs("没有发现最新的版本");
        // Reads the current flag with the same default as the check below, so the test works
        // whichever way the flag starts.
        boolean update = MagicWandApplication.sp.getBoolean("update", true);
        // The click goes to the row's child view with id 1005, not to the row itself.
        tab.findViewById(R.id.rl_user_info_version).findViewById(1005).performClick();
        assertEquals(!update, MagicWandApplication.sp.getBoolean("update", true));
        Screens.tap(tab, R.id.bt_logout);
        Screens.idleUntil(tab::isFinishing);
        assertEquals("令牌错误", current().getString("msg"));
    }

    @Test
    public void cacheSizesShowAndPicturesAreCleared() throws Exception {
        // The folder is created if missing, so that listFiles below returns an array and not null.
        new File(MagicWandApi.PICTURE).mkdirs();
        // the folder outlives a test: other tests' pictures go first
        for (File old : new File(MagicWandApi.PICTURE).listFiles()) {
            old.delete();
        }
        // 3 * 1024 = 3072 bytes is exactly 3K, the size the row must show.
        Files.write(new File(MagicWandApi.PICTURE, "a.jpg").toPath(), new byte[3 * 1024]);
        // With these extras the common screen shows the cache rows that this test reads.
        Activity screen = Screens.open(SlidingMenuCommonActivity.class, new Intent().putExtra("sort", 2).putExtra("select", 1));
        GroupItemWidgetUserinfo pictures = (GroupItemWidgetUserinfo) screen.findViewById(R.id.systemz_set_cache_tu);
        assertEquals("3K", pictures.getDesVal());
        Screens.tap(screen, R.id.systemz_set_cache_tu);
        // Clearing waits for the dialog's confirm button; after the click the row shows 0K and the
        // folder is empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_comfir).performClick();
        assertEquals("0K", pictures.getDesVal());
        assertEquals(0, new File(MagicWandApi.PICTURE).list().length);
    }

    @Test
    public void newsListShowsTheServersNews() throws Exception {
        Activity screen = Screens.open(SlidingMenuCommonActivity.class, new Intent().putExtra("sort", 2).putExtra("select", 3));
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.magicwand_main_list)).getRefreshableView();
        // The news arrives from the server after the screen opens, so the test waits for at least
        // one row before clicking.
        Screens.idleUntil(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Activity details = Screens.next();
        // The details screen shows the title of the first news item the server returned.
        Screens.idleUntil(() -> "魔杖新版本上线".equals(((TextView) details.findViewById(R.id.magicwand_announcement_details_titile)).getText().toString()));
    }

    @Test
    public void systemSettingsAndMessageAlertsToggle() throws Exception {
        // With these extras the common screen shows the system settings with the push and message
        // rows.
        Activity screen = Screens.open(SlidingMenuCommonActivity.class, new Intent().putExtra("sort", 2).putExtra("select", 0));
        boolean push = MagicWandApplication.sp.getBoolean("push", true);
        screen.findViewById(R.id.magicwand_systemz_set_push).findViewById(1005).performClick();
        // The push flag flips, whichever value it had before the click.
        assertEquals(!push, MagicWandApplication.sp.getBoolean("push", true));
        Screens.tap(screen, R.id.magicwand_systemz_set_msg);
        Activity msg = Screens.next();
        int voice = MagicWandApplication.sp.getInt("voice", 1);
        msg.findViewById(R.id.magicwand_systemz_set_msg_voice).findViewById(1005).performClick();
        // voice is stored as an int where above zero counts as on; the click flips that, so for
        // example 1 becomes 0 or less.
        assertEquals(voice > 0, MagicWandApplication.sp.getInt("voice", 1) <= 0);
    }

    @Test
    public void gameListComesFromTheServer() throws Exception {
        Activity host = Screens.show(new MagicWandGameFragment());
        ListView list = (ListView) host.findViewById(R.id.magicwand_game_list);
        // The adapter can be null until the server's list arrives, so it is checked before the
        // count of 3 that the server returns.
        Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    @Test
    public void smallGameShowsTheAccelerometer() throws Exception {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added to the sensor manager before the game opens, so the game
        // finds it when it registers its listener.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE)).addSensor(sensor);
        Activity game = Screens.open(SmallGame.class, null);
        shadowOf((SensorManager) game.getSystemService(Activity.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 1, 2, 9.8f }).setTimestamp(1).build());
        // The reading 1, 2, 9.8 appears in the title as x=1,y=2,z=9, so each value is shown as a
        // whole number with the fraction dropped.
        assertEquals("x=1,y=2,z=9", game.getTitle().toString());
    }
}

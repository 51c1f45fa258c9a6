/*
 * Walks through the app's start screens under Robolectric against the API server: guide pages, the
 * start screen's buttons, register, login, password retrieval, the guest tour, the caller demo and
 * the home screen's checks when it opens. Most steps start a screen from another, so started()
 * peeks at the application's next started intent without using it up, awaitStarted waits for a
 * given class to appear there, and awaitNext then opens it with Screens.next. setUp starts the
 * server and gives the device a fixed Android id before each test. Codes sent to phones are read
 * back with server.code.
 */
package com.fendato.magicwand_X.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drabeno.framework.xmpp.IMChatService;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.activity.MagicWandBindingCaptcha;
import com.fendato.magicwand_X.activity.MagicWandCallerLanding;
import com.fendato.magicwand_X.activity.MagicWandCallerVideo0;
import com.fendato.magicwand_X.activity.MagicWandChannelList;
import com.fendato.magicwand_X.activity.MagicWandFirstTime;
import com.fendato.magicwand_X.activity.MagicWandGuidance;
import com.fendato.magicwand_X.activity.MagicWandHomeMain;
import com.fendato.magicwand_X.activity.MagicWandRegister;
import com.fendato.magicwand_X.activity.MagicWandTouristLanding;
import com.fendato.magicwand_X.activity.channel.MagicWandXiuGaiItem;
import com.fendato.magicwand_X.activity.vip.MagicWandTest;
import com.fendato.magicwand_X.fragment.MagicWandHomeFragment;
import com.fendato.magicwand_X.http.AccountTest;
import com.fendato.magicwand_X.server.MagicWandApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, as a person goes through it: the guide pages, the logged-out start screen, register,
 * login, a forgotten password, the guest's tour, and the home screen's checks on opening.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Kept so the register and retrieval tests can read the code the server sent to a phone.
     */
    private MagicWandApiServer server;

    @Before
    public void setUp() throws Exception {
        server = MagicWandApiServer.start();
        // Every test runs with the same device id in the secure settings, which the app can read.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5ec0e1dd2b1c0a77");
    }

    /** The class of the screen the app started last, without opening it; null when none. */
    private static Class<?> started() throws ClassNotFoundException {
        // Peeking leaves the intent in place, so a later Screens.next or getNextStartedActivity
        // still gets it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    /** Waits until the app starts a screen of this class. */
    private static void awaitStarted(Class<?> type) throws Exception {
        Screens.idleUntil(() -> {
            try {
                // Class objects are compared by identity; a class-loading failure is rethrown
                // unchecked from inside the lambda.
                return started() == type;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static Activity awaitNext(Class<?> type) throws Exception {
        // Waits for the intent first so that Screens.next opens the screen of the expected class.
        awaitStarted(type);
        return Screens.next();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void firstRunShowsFourGuidePagesThenTheStartScreenAndAReturningUserGoesHome() throws Exception {
        // Clearing the preferences makes this a first run with no stored user.
        MagicWandApplication.sp.edit().clear().commit();
        MagicWandGuidance guide = Screens.open(MagicWandGuidance.class, null);
        ViewPager pager = guide.findViewById(R.id.magicwand_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // The guide's button stays hidden until the last of the four pages is shown.
        assertEquals(View.GONE, guide.findViewById(R.id.magicwand_guidance_button).getVisibility());
        // Index 3 is the last of the four pages, where the button can be tapped.
        pager.setCurrentItem(3);
        Screens.tap(guide, R.id.magicwand_guidance_button);
        assertTrue(Screens.next() instanceof MagicWandMain);

        // A stored username makes the guide go straight to the home screen instead.
        MagicWandApplication.sp.edit().putString("username", "13900000001").commit();
        Screens.open(MagicWandGuidance.class, null);
        awaitStarted(MagicWandHomeMain.class);
    }

    @Test
    public void theStartScreenOpensLoginRegisterAndGuest() throws Exception {
        MagicWandMain main = Screens.open(MagicWandMain.class, new Intent());
        int[] buttons = {R.id.magicwand_main_but_landing, R.id.magicwand_main_but_shortcutlanding, R.id.magicwand_main_but_touristlanding};
        Class<?>[] screens = {MagicWandLanding.class, MagicWandBindingShouji.class, MagicWandTouristLanding.class};
        // Each button is paired with the screen it should start, and after every check the intent
        // is taken out so that the next peek sees the next button's screen.
        for (int i = 0; i < buttons.length; i++) {
            Screens.tap(main, buttons[i]);
            assertEquals(screens[i], started());
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    @Test
    public void registerChecksThePhoneCodeThenLogsTheNewUserIn() throws Exception {
        // Builds an 11-digit number that differs between runs; for example, a nanoTime ending in
        // 007 gives 7 + 1000 = 1007 and so "13700001007".
        String phone = "1370000" + (System.nanoTime() % 1000 + 1000);
        Activity binding = Screens.open(MagicWandBindingShouji.class, null);
        Screens.type(binding, R.id.magicwand_binding_shouji_edit, phone);
        Screens.tap(binding, R.id.magicwand_binding_queding);
        Activity captcha = awaitNext(MagicWandBindingCaptcha.class);
        // Right after a code is sent, the resend control is not clickable.
        assertFalse(captcha.findViewById(R.id.magicwand_captcha_huoqu).isClickable());
        Screens.type(captcha, R.id.magicwand_binding_captcha_edit, "000000");
        Screens.tap(captcha, R.id.magicwand_captcha_tijiao);
        // A wrong code shows its toast at once, with a trailing '!' unlike the binding screen's.
        assertEquals("验证码错误!", toast());
        Screens.type(captcha, R.id.magicwand_binding_captcha_edit, server.code(phone));
        Screens.tap(captcha, R.id.magicwand_captcha_tijiao);
        Activity register = awaitNext(MagicWandRegister.class);
        Screens.type(register, R.id.magicwand_register_edittext_password, "secret9");
        Screens.tap(register, R.id.magicwand_register_but);
        awaitStarted(MagicWandHomeMain.class);
        assertEquals(phone, MagicWandApplication.sp.getString("ub_phone", ""));
        // Registering logs the user in and stores the phone but no password.
        assertNull(MagicWandApplication.sp.getString("password", null));
        assertEquals(1, AccountTest.login(phone, "secret9").getInt("state"));
    }

    @Test
    public void aLoginThatRemembersNothingKeepsNoPassword() throws Exception {
        // AccountTest.register returns the phone of a new user with this password.
        String phone = AccountTest.register("secret1");
        MagicWandLanding landing = Screens.open(MagicWandLanding.class, null);
        Screens.type(landing, R.id.magicwand_landing_edittext_account, phone);
        Screens.type(landing, R.id.magicwand_landing_edittext_password, "secret1");
        Screens.tap(landing, R.id.magicwand_landing_but_landing);
        awaitStarted(MagicWandHomeMain.class);
        // With no remember box ticked, a successful login stores no password.
        assertNull(MagicWandApplication.sp.getString("password", null));
    }

    @Test
    public void loginRemembersNameAndPasswordAndShowsTheServersMessage() throws Exception {
        String phone = AccountTest.register("secret1");
        MagicWandLanding landing = Screens.open(MagicWandLanding.class, null);
        Screens.tap(landing, R.id.magicwand_landing_but_landing);
        // A tap with empty fields shows the landing string's toast at once, without a request.
        assertEquals(landing.getString(R.string.landing), toast());
        // Ticks the box that remembers the name; the next landing screen is expected to fill in
        // both the name and the password.
        Screens.tap(landing, R.id.magicwand_landing_cb_memoryName);
        Screens.type(landing, R.id.magicwand_landing_edittext_account, phone);
        Screens.type(landing, R.id.magicwand_landing_edittext_password, "wrong1");
        Screens.tap(landing, R.id.magicwand_landing_but_landing);
        Screens.idleUntil(() -> "用户名或密码错误".equals(toast()));
        // After the server refuses a login the password field is emptied, so the right password is
        // typed into a blank field.
        assertEquals("", ((TextView) landing.findViewById(R.id.magicwand_landing_edittext_password)).getText().toString());
        Screens.type(landing, R.id.magicwand_landing_edittext_password, "secret1");
        Screens.tap(landing, R.id.magicwand_landing_but_landing);
        awaitStarted(MagicWandHomeMain.class);
        MagicWandLanding again = Screens.open(MagicWandLanding.class, null);
        // A new landing screen refills both fields from what the successful login stored.
        assertEquals(phone, ((TextView) again.findViewById(R.id.magicwand_landing_edittext_account)).getText().toString());
        assertEquals("secret1", ((TextView) again.findViewById(R.id.magicwand_landing_edittext_password)).getText().toString());
    }

    @Test
    public void aForgottenPasswordIsSetAnewWithTheCodeSentToThePhone() throws Exception {
        String phone = AccountTest.register("secret1");
        Activity retrieve = Screens.open(MagicWandPasswordRetrieve.class, null);
        Screens.type(retrieve, R.id.magicwand_password_retrieve_edit, phone);
        Screens.tap(retrieve, R.id.magicwand_password_retrieve_xiayibu);
        Activity two = awaitNext(MagicWandPasswordRetrieveTwo.class);
        Screens.type(two, R.id.password_retrieve_two_yzm, server.code(phone));
        Screens.type(two, R.id.password_retrieve_two_xmm, "newpass1");
        Screens.type(two, R.id.password_retrieve_two_qrmm, "newpass2");
        Screens.tap(two, R.id.password_retrieve_two_queren);
        // Different new and confirm passwords are refused on the screen before anything is sent.
        assertEquals("两次输入密码不一致!", toast());
        Screens.type(two, R.id.password_retrieve_two_qrmm, "newpass1");
        Screens.tap(two, R.id.password_retrieve_two_queren);
        // Success leads back to the landing screen, after which only the new password logs in.
        awaitNext(MagicWandLanding.class);
        assertEquals(0, AccountTest.login(phone, "secret1").getInt("state"));
        assertEquals(1, AccountTest.login(phone, "newpass1").getInt("state"));
    }

    @Test
    public void aGuestSeesTheDemoLessonsAndTheChannelsReadOnly() throws Exception {
        Activity tourist = Screens.open(MagicWandTouristLanding.class, null);
        Screens.tap(tourist, R.id.tourist_button_access);
        // Without the checkbox ticked the access button opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Screens.tap(tourist, R.id.tourist_checkbox);
        Screens.tap(tourist, R.id.tourist_button_access);
        ShadowDialog.getLatestDialog().findViewById(R.id.magicwand_tishi_jixu).performClick();
        Activity caller = Screens.next();
        assertTrue(caller instanceof MagicWandCallerLanding);
        Screens.tap(caller, R.id.magicwand_caller_landing_but);
        Activity demo = Screens.next();
        assertTrue(demo instanceof MagicWandCallerVideo0);
        Button next = demo.findViewById(R.id.magicwand_caller_video_pindao);
        // The demo first shows a dialog, and clicks are made only after it closes.
        Screens.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        next.performClick();
        next.performClick();
        // After two clicks the button reads as the channel-view label, and the third click opens
        // the channel list.
        assertEquals("查看频道", next.getText().toString());
        next.performClick();
        Activity channels = Screens.next();
        assertTrue(channels instanceof MagicWandChannelList);
        GridView grid = channels.findViewById(R.id.magicwand_vip_xiugai_list);
        // A guest sees six channels, and position 1 opens the second one's detail.
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        Activity item = Screens.next();
        assertTrue(item instanceof MagicWandXiuGaiItem);
        assertEquals("放松频道", ((TextView) item.findViewById(R.id.maicwand_vip_xuanzhe_item_title)).getText().toString());
        // A guest's channel detail hides its confirm button, so nothing can be chosen.
        assertFalse(item.findViewById(R.id.magicwand_vip_xuanzhe_item_queding).isShown());
        // The first-time screen only needs to open without error.
        Screens.open(MagicWandFirstTime.class, null);
    }

    @Test
    public void theCallerDemoPlaysWhenItsScreenIsLeftAndComeBackTo() throws Exception {
        // setup() takes the demo through create, start and resume, which shows its opening dialog.
        ActivityController<MagicWandCallerVideo0> demo = Robolectric.buildActivity(MagicWandCallerVideo0.class).setup();
        Screens.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A pause then resume stands for leaving the screen and coming back to it before play is
        // tapped.
        demo.pause().resume();
        Screens.tap(demo.get(), R.id.magicwand_play_starts);
        // After play starts, the pause control is shown.
        assertEquals(View.VISIBLE, demo.get().findViewById(R.id.magicwand_play_pauses).getVisibility());
    }

    @Test
    public void theHomeScreenSendsAUserWithoutChannelToTheTestAndAnUnknownTokenBackToTheStart() throws Exception {
        Screens.loggedIn();
        // the device hands the app's chat service to its binding
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
                RuntimeEnvironment.getApplication(), IMChatService.class), Robolectric.buildService(IMChatService.class).get().onBind(null));
        MagicWandHomeMain home = Screens.open(MagicWandHomeMain.class, null);
        // The home fragment fills the content area as soon as the screen opens.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.zhuye_content) instanceof MagicWandHomeFragment);
        // A user with no channel is sent to the test screen, and that intent is then taken out so
        // later peeks see later screens.
        awaitStarted(MagicWandTest.class);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the back key as the window hands it to the screen, twice
        for (int i = 0; i < 2; i++) {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        Dialog quit = ShadowDialog.getLatestDialog();
        // Two back presses bring up the quit dialog, whose message is checked.
        assertEquals("是否确定退出摩杖？", ((TextView) quit.findViewById(R.id.dialog_message)).getText().toString());

        // Replacing the token with one the server does not know makes the next home screen get a
        // refusal.
        MagicWandApplication.sp.edit().putString("access_token", "unknown").commit();
        Screens.open(MagicWandHomeMain.class, null);
        // Waits for a dialog other than the quit one, the one raised by the refused token.
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != quit);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_comfir).performClick();
        awaitNext(MagicWandMain.class);
        // Confirming returns to the start screen and clears the stored token.
        assertEquals("", MagicWandApplication.sp.getString("access_token", ""));
    }
}

package com.fendato.magicwand_X;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.framework.xmpp.IMChatService;
import com.drabeno.framework.xmpp.XmppConnectionManager;
import com.drabeno.http.Configuration;
import com.drabeno.http.LocalReplyServer;
import com.fendato.magicwand_X.activity.start.MagicWandLanding;
import com.fendato.magicwand_X.http.AccountTest;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens in a test as a person would, against the API replacement: a logged-in user,
 * taps and typing, and the screens the app opens.
 */
public final class Screens {

    private Screens() {
    }

    /** A new user, registered and logged in as the login screen leaves the app; returns the login reply. */
    public static JSONObject loggedIn() throws Exception {
        JSONObject login = AccountTest.login(AccountTest.register("secret1"), "secret1");
        MagicWandLanding.initClass(MagicWandApplication.getContext(), login, MagicWandApplication.sp);
        return login;
    }

    /** The user id in a login reply. */
    public static long id(JSONObject login) throws Exception {
        return login.getJSONObject("data").getJSONObject("user_info").getLong("ub_id");
    }

    /** The screen, created, started and resumed. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A screen that shows the fragment, as the home screen shows its tabs. */
    public static FragmentActivity show(Fragment fragment) {
        FragmentActivity host = open(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    /** The screen the app opened last, opened the same way; null when it opened none. */
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return open(type, intent);
    }

    public static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    public static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Runs the main looper, where the app's network answers arrive, until done holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        LocalReplyServer.idleUntil(done);
    }

    /** The first view shown under root with this text; null when there is none. */
    public static View shown(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the confirm button of the dialog shown last. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_comfir).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's chat login for the logged-in user, the chat service bound as a device binds it. */
    public static void chatLogin() throws Exception {
        // no ring on arrival: Robolectric has no ringtone
        MagicWandApplication.sp.edit().putInt("voice", 0).commit();
        // each test has a database of its own; the chat service keeps its helper in a static field
        Field chatDB = IMChatService.class.getDeclaredField("chatDB");
        chatDB.setAccessible(true);
        chatDB.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        final ServiceController<IMChatService> service = Robolectric.buildService(IMChatService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMChatService.class), service.get().onBind(null));
        final boolean[] loggedIn = new boolean[1];
        XmppConnectionManager.getInstance().login(() -> {
            service.create();
            loggedIn[0] = true;
        });
        idleUntil(() -> loggedIn[0]);
    }

    /** Another user's phone: its own chat connection, logged in as the user of this login reply. */
    public static XMPPTCPConnection phone(JSONObject login) throws Exception {
        ConnectionConfiguration configuration = new ConnectionConfiguration(Configuration.host, Configuration.port, Configuration.domain);
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection phone = new XMPPTCPConnection(configuration);
        phone.connect();
        phone.login(String.valueOf(id(login)), AccountTest.token(login), Configuration.resource);
        return phone;
    }
}

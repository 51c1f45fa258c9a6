/*
 * Registration and login helpers make the same requests the app's screens do, and other test
 * classes use them too. Registration requests a phone code, confirms it in a second step and then
 * posts the register form; login posts the number and password with the client fields. The tests
 * register fresh numbers and check the replies' state and msg fields. They cover refusals of a
 * wrong password, code or token, a token lost on logout and returned on the next login, password
 * reset and change, and binding a second phone.
 */
package com.fendato.magicwand_X.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.LocalReplyServer;
import com.drabeno.util.MagicWandPhoneInfo;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.activity.start.MagicWandLanding;
import com.fendato.magicwand_X.server.MagicWandApiServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account calls, as the app's screens make them, against the API replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static final String API = "http://api.service.example/index.php/";
    /**
     * Shared by every register call and by each test that needs an unused number. It is
     * incremented before use, so the first number handed out is 13900000001 and none repeats while
     * the class stays loaded.
     */
    private static long phones = 13900000000L;
    private MagicWandApiServer server;

    @Before
    public void setUp() throws Exception {
        // A handle on the API replacement, used to read the code it generated for a phone.
        server = MagicWandApiServer.start();
    }

    /** The two code steps of the binding screens, then the registration; returns the number. */
    public static String register(String password) throws Exception {
        // register starts its own handle because other test classes call it, and there setUp has
        // not run.
        MagicWandApiServer server = MagicWandApiServer.start();
        // a device has an id; Robolectric's has none
        Settings.Secure.putString(MagicWandApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String phone = String.valueOf(++phones);
        // Step 1 sends the device id and checksum that the app sends; its reply carries the
        // generated code, which is then matched against the server's record.
        JSONObject sent = MagicWandHttpClient.get(API + "user/getPhoneCode?phone=" + phone + "&step=1&uniqueId="
                + MagicWandPhoneInfo.getUDID() + "&v=2.0&checkcode=" + MagicWandPhoneInfo.getMd5());
        assertEquals(server.code(phone), sent.getString("code"));
        // Step 2 echoes the code back, and the register form follows with an empty invitation
        // code.
        assertEquals(1, MagicWandHttpClient.get(API + "user/getPhoneCode?phone=" + phone + "&step=2&code=" + sent.getString("code")).getInt("state"));
        assertEquals(1, post("user/register", "phone", phone, "password", password, "invitation_code", "").getInt("state"));
        return phone;
    }

    /** The login screen's call. */
    public static JSONObject login(String name, String password) throws Exception {
        return post("user/login", "username", name, "password", password);
    }

    /** A form post as the login and register screens send it. */
    private static JSONObject post(String path, String... fields) throws Exception {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // Fields alternate name and value: ("phone", "13900000001", "password", "secret1") gives
        // two pairs, and then the client id, the client secret and grant_type password are
        // appended. An odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            list.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        list.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
        list.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
        list.add(new BasicNameValuePair("grant_type", "password"));
        return MagicWandHttpClient.post(list, path);
    }

    public static String token(JSONObject login) throws Exception {
        // The access token sits at data.token.access_token in a login reply.
        return login.getJSONObject("data").getJSONObject("token").getString("access_token");
    }

    private static JSONObject current(String token) throws Exception {
        return MagicWandHttpClient.get(API + "user/getCurrUserInfo?oauth_token=" + token);
    }

    @Test
    public void aNewPhoneNumberGetsACodeRegistersAndLogsIn() throws Exception {
        String phone = register("secret1");
        JSONObject login = login(phone, "secret1");
        assertEquals(1, login.getInt("state"));
        JSONObject info = login.getJSONObject("data").getJSONObject("user_info");
        MagicWandLanding.initClass(MagicWandApplication.getContext(), login, MagicWandApplication.sp);
        // ub_phone is cleared first, so the refresh must write it back.
        MagicWandApplication.sp.edit().putString("ub_phone", "").commit();
        // With a valid token, refreshUser returns false and stores the number again.
        assertFalse(MagicWandHttpCorner.refreshUser(MagicWandApplication.getContext()));
        assertEquals(phone, MagicWandApplication.sp.getString("ub_phone", ""));

        // A one-element array lets the anonymous listener hand the entity back to the test method;
        // the failure callback throws instead.
        final DrabenoEntity_I[] got = new DrabenoEntity_I[1];
        UserManage.getInstance().getUserInfo(info.getLong("ub_id"), new DrabenoManager_I.OnAsynGetOneListener() {
            @Override
            public void OnGetOneDone(DrabenoEntity_I entity) {
                got[0] = entity;
            }

            @Override
            public void OnAsynRequestFail(String errorCode, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        // The test waits until the asynchronous listener has run.
        LocalReplyServer.idleUntil(() -> got[0] != null);
        assertEquals(info.getInt("ub_id"), ((Friend) got[0]).ub_id);
        assertEquals(info.getString("ub_nickname"), ((Friend) got[0]).ub_nickname);
    }

    @Test
    public void aWrongCodePasswordOrTokenIsRefusedWithTheServersMessage() throws Exception {
        String phone = register("secret1");
        JSONObject wrong = login(phone, "secret2");
        assertEquals(0, wrong.getInt("state"));
        assertEquals("用户名或密码错误", wrong.getString("msg"));
        MagicWandApplication.sp.edit().putString("access_token", "unknown").commit();
        // With an unknown token in the preferences, refreshUser returns true.
        assertTrue(MagicWandHttpCorner.refreshUser(MagicWandApplication.getContext()));
        // Step 1 is refused with this message for a number that is already registered.
        assertEquals("该手机号已注册", MagicWandHttpClient.get(API + "user/getPhoneCode?phone=" + phone + "&step=1").getString("msg"));

        String other = String.valueOf(++phones);
        MagicWandHttpClient.get(API + "user/getPhoneCode?phone=" + other + "&step=1");
        assertEquals("验证码错误", MagicWandHttpClient.get(API + "user/getPhoneCode?phone=" + other + "&step=2&code=x").getString("msg"));
        // Without a passed step 2, the registration is refused.
        assertEquals(0, post("user/register", "phone", other, "password", "secret1").getInt("state"));

        String token = token(login(phone, "secret1"));
        assertEquals(1, MagicWandHttpClient.get("http://api.example/index.php/user/logout?oauth_token=" + token).getInt("state"));
        assertEquals("令牌错误", current(token).getString("msg"));
        // Logging in again returns the same token string, and the server accepts it again.
        assertEquals(token, token(login(phone, "secret1")));
        assertEquals(1, current(token).getInt("state"));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSentCodeAndAChangeNeedsTheOldOne() throws Exception {
        String phone = register("secret1");
        String forget = "http://api.magicwand.example/index.php/user/forgetPass?phone=" + phone;
        JSONObject sent = MagicWandHttpClient.get(forget + "&step=1");
        assertEquals("1", sent.getString("state"));
        // Unlike registration step 1, the reset step returns an empty code and gives state as a
        // string, so the test reads the code from the server.
        assertEquals("", sent.getString("code"));
        assertEquals(0, MagicWandHttpClient.get(forget + "&passwd=secret2&code=x&step=2").getInt("state"));
        assertEquals(1, MagicWandHttpClient.get(forget + "&passwd=secret2&code=" + server.code(phone) + "&step=2").getInt("state"));
        // After the reset, the old password no longer logs in.
        assertEquals(0, login(phone, "secret1").getInt("state"));

        String update = API + "user/updatePass?oauth_token=" + token(login(phone, "secret2"));
        // The change is refused when oldpass is not the current password.
        assertEquals("原密码错误", MagicWandHttpClient.get(update + "&newpass=secret3&oldpass=secret1").getString("msg"));
        assertEquals(1, MagicWandHttpClient.get(update + "&newpass=secret3&oldpass=secret2").getInt("state"));
        assertEquals(1, login(phone, "secret3").getInt("state"));
    }

    @Test
    public void aNewPhoneIsBoundOnlyWithItsCode() throws Exception {
        String token = token(login(register("secret1"), "secret1"));
        String phone = String.valueOf(++phones);
        String bind = API + "user/bindPhone?phone=" + phone + "&oauth_token=" + token;
        assertEquals(1, MagicWandHttpClient.get(bind + "&step=1").getInt("state"));
        assertEquals("验证码错误", MagicWandHttpClient.get(bind + "&step=2&code=x").getString("msg"));
        assertEquals("绑定成功", MagicWandHttpClient.get(bind + "&step=2&code=" + server.code(phone)).getString("msg"));
        // The account's phone number is now the bound one, and that number logs in with the old
        // password.
        assertEquals(phone, current(token).getJSONObject("data").getJSONObject("user_info").getString("ub_phone"));
        assertNotNull(login(phone, "secret1").getJSONObject("data"));
    }
}

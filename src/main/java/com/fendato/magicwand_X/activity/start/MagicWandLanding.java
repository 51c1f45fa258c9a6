/*
 * Login screen that restores remembered credentials, sends the typed account and password to the
 * "user/login" endpoint, and on success stores the returned session and profile in the app's
 * SharedPreferences before opening the home screen. A click on the login button starts a worker
 * thread, which hands the JSON reply to mHandler on the UI thread. mHandler then runs an AsyncTask
 * that writes the remember-me choices, calls initClass to save the token and user fields, and
 * opens MagicWandHomeMain in onPostExecute. The boo_name and boo_passwand flags and the list field
 * are shared between the click code, the worker thread and the AsyncTask.
 */
package com.fendato.magicwand_X.activity.start;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityTools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandHomeMain;
import com.fendato.magicwand_X.data.MagicWandUserData;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.service.DrabenoService;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandLanding extends BasicActivity implements View.OnClickListener {
    /**
     * Message code that mHandler matches to tell a login reply apart from other messages.
     */
    private static final int LANDING = 0x1;
    private CheckBox cb_name, cb_passwand;
    private TextView register;
    private EditText account, password;
    /**
     * Static, so it is shared by every instance and by initClass, which replaces it with a fresh
     * editor each time it runs.
     */
    private static SharedPreferences.Editor editor;
    private boolean boo_name = false;
    private boolean boo_passwand = false;
    private String memory_name = null;
    private String memory_passwand = null;
    private Dialog dialog;
    /**
     * Lets the anonymous Runnable, Handler and AsyncTask classes pass the activity as a Context
     * when they show toasts or start activities.
     */
    private MagicWandLanding _this = this;
    /**
     * Holds the last login request's parameters: index 0 is the username and index 1 the password.
     * The success path reads them back from here instead of from the form.
     */
    private List<NameValuePair> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magicwand_landing);
        // The editor has to exist before any login completes, because the AsyncTask writes the
        // remember-me keys through it.
        editor = MagicWandApplication.sp.edit();
        initView();
        ViewUtils.setLayoutColor(findViewById(R.id.tv_title_head_hint),
                "c21a9e9", "size");
        ViewUtils.setLayoutImage(
                findViewById(R.id.magicwand_landing_edittext_account),
                "icon_phone", "left");
        ViewUtils.setLayoutImage(
                findViewById(R.id.magicwand_landing_edittext_password),
                "icon_lock_2", "left");
        ViewUtils.setLayoutImage(
                findViewById(R.id.magicwand_landing_but_landing),
                "button_blue_selector", "back");
        ViewUtils.setLayoutImage(
                findViewById(R.id.magicwand_landing_cb_memoryName),
                "checkbox_select", "left");
        ViewUtils.setLayoutImage(
                findViewById(R.id.magicwand_landing_cb_memoryPasswand),
                "checkbox_select", "left");
    }

    /**
     * Binds the widgets, wires the click listeners, creates the loading dialog once for reuse, and
     * fills the form from the remembered values.
     */
    public void initView() {
        cb_name = (CheckBox) findViewById(R.id.magicwand_landing_cb_memoryName);
        cb_passwand = (CheckBox) findViewById(R.id.magicwand_landing_cb_memoryPasswand);
        register = (TextView) findViewById(R.id.magicwand_landing_text_register);
        account = (EditText) findViewById(R.id.magicwand_landing_edittext_account);
        this.setTitle("登录");
        setBack(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        password = (EditText) findViewById(R.id.magicwand_landing_edittext_password);
        findViewById(R.id.magicwand_landing_text_find).setOnClickListener(this);
        register.setOnClickListener(this);
        dialog = Tools.showLoadingDialog(this);
        cb_name.setOnClickListener(this);
        cb_passwand.setOnClickListener(this);

        // Both the remembered values and their flags are read here. A value is shown only when its
        // flag is true; otherwise the field is cleared, even if an old value is still stored.
        memory_name = MagicWandApplication.sp.getString("memory_name", null);
        memory_passwand = MagicWandApplication.sp.getString("memory_passwand",
                null);
        boo_name = MagicWandApplication.sp.getBoolean("boo_name", false);
        boo_passwand = MagicWandApplication.sp.getBoolean("boo_passwand", false);

        if (boo_name) {
            account.setText(memory_name);
            cb_name.setChecked(true);
        } else {
            account.setText("");
            cb_name.setChecked(false);

        }
        if (boo_passwand) {
            password.setText(memory_passwand);
            cb_passwand.setChecked(true);
        } else {
            password.setText("");
            cb_passwand.setChecked(false);
        }
    }

    /**
     * A single listener handles the two checkboxes, the login button and the two links that open
     * other screens, telling them apart by view id.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Remembering the name drives the password option. Checking it turns both flags on and
            // ticks the password box, and unchecking it clears both.
            case R.id.magicwand_landing_cb_memoryName:
                if (cb_name.isChecked()) {
                    boo_name = boo_passwand = true;
                    cb_passwand.setChecked(true);
                } else {
                    boo_name = boo_passwand = false;
                    cb_passwand.setChecked(false);
                }
                break;
            // The password box only toggles its own flag, so the password can be remembered while
            // the name is not.
            case R.id.magicwand_landing_cb_memoryPasswand:
                if (cb_passwand.isChecked()) {

                    boo_passwand = true;
                } else {
                    boo_passwand = false;
                }
                break;
            // The loading dialog is shown before the empty-field check, so every early exit after
            // this point must dismiss it again.
            case R.id.magicwand_landing_but_landing:
                if (!Tools.checkNetWorkStatus(this)) {
                    Tools.showNetWorkErrorMsg(this);
                    break;
                }
                dialog.show();
                final String pass = password.getText().toString();
                final String name = account.getText().toString();
                // Only exactly empty strings are rejected. Input made only of spaces is still
                // sent.
                if ("".equals(name) || "".equals(pass)) {
                    Toast.makeText(this,
                            getResources().getString(R.string.landing),
                            Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;
                }
                // The HTTP post runs on a plain thread because it blocks. Its result returns to
                // the UI thread through mHandler, never by touching views directly.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is rebuilt on every attempt, and the field is overwritten, so
                        // the success path reads the values of the latest request.
                        list = new ArrayList<NameValuePair>();
                        list.add(new BasicNameValuePair("username", name));
                        list.add(new BasicNameValuePair("password", pass));
                        list.add(new BasicNameValuePair("client_id",
                                "YOUR_CLIENT_ID"));
                        list.add(new BasicNameValuePair("client_secret",
                                "YOUR_CLIENT_SECRET"));
                        list.add(new BasicNameValuePair("grant_type",
                                "password"));
                        try {
                            JSONObject json = MagicWandHttpClient.post(list,
                                    "user/login");
                            // The parsed reply becomes msg.obj, and handleMessage casts it back to
                            // a JSONObject.
                            mHandler.obtainMessage(LANDING, json).sendToTarget();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Network and parse failures reach the UI only through onLoginFailed,
                            // which dismisses the dialog that would otherwise stay on screen.
                            onLoginFailed();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onLoginFailed();
                        }
                    }
                }).start();
                break;

            case R.id.magicwand_landing_text_find:
                intent = new Intent(this, MagicWandPasswordRetrieve.class);
                startActivity(intent);
                finish();
                break;
            case R.id.magicwand_landing_text_register:
                intent = new Intent(this, MagicWandBindingShouji.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Called from the worker thread. Posting to mHandler runs the dialog dismissal and the toast
     * on the thread that owns the handler.
     */
    private void onLoginFailed() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                new ToastMakeText(_this).toast("登录失败,请重试!");
            }
        });
    }

    /**
     * Made without a Looper argument, so it binds to the thread that builds the activity, which is
     * the UI thread, and its callbacks may update views.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LANDING:
                    final JSONObject json = (JSONObject) msg.obj;
                    try {
                        // The reply must contain "state" and "msg". If either is missing, the
                        // outer catch shows the generic failure toast.
                        int state = json.getInt("state");
                        String json_msg = json.getString("msg");
                        // A state of 1 means success. Any other state displays the server's msg
                        // text and clears only the password field.
                        if (state == 1) {
                            // Save the remembered credentials and the user data off the UI thread
                            new AsyncTask<JSONObject, Integer, Integer>() {
                                @Override
                                protected Integer doInBackground(
                                        JSONObject... params) {
                                    // Each flag saves both its value and its boolean. When the
                                    // flag is false, the value is written as null, which removes
                                    // any value saved before.
                                    if (boo_name) {
                                        editor.putString("memory_name",
                                                account.getText()
                                                        .toString())
                                                .commit();
                                        editor.putBoolean("boo_name", true)
                                                .commit();
                                    } else {
                                        editor.putString("memory_name", null)
                                                .commit();
                                        editor.putBoolean("boo_name", false)
                                                .commit();
                                    }

                                    if (boo_passwand) {
                                        editor.putString("memory_passwand",
                                                password.getText().toString())
                                                .commit();
                                        editor.putBoolean("boo_passwand", true)
                                                .commit();
                                    } else {
                                        editor.putString("memory_passwand",
                                                null).commit();
                                        editor.putBoolean("boo_passwand", false)
                                                .commit();
                                    }

                                    // The typed username comes from list index 0, and the password
                                    // from index 1 is kept only when remembering the password is
                                    // on.
                                    editor.putString("username",
                                            list.get(0).getValue());
                                    editor.putString("password", boo_passwand
                                            ? list.get(1).getValue() : null);
                                    editor.commit();
                                    try {
                                        // initClass commits after the editor.commit above and
                                        // writes "username" again from ub_name. So if the typed
                                        // text is "abc" and ub_name is "Abc", the stored username
                                        // ends up as "Abc".
                                        initClass(MagicWandLanding.this,
                                                params[0],
                                                MagicWandApplication.sp);
                                        // Both helpers are built only after initClass has returned
                                        // without throwing, so a bad profile reply never reaches
                                        // them.
                                        new DrabenoDBHelper<Chat>(Chat.class);
                                        new DrabenoDBHelper<Friend>(
                                                Friend.class);
                                        return 1;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                    // Reached only when initClass throws. The remember-me keys
                                    // above are already committed by then.
                                    return 0;
                                }

                                @Override
                                protected void onPostExecute(Integer result) {
                                    // Any positive result counts as success. On success the
                                    // activity finishes after starting the home screen, so Back
                                    // does not return to this login form.
                                    if (result > 0) {
                                        DrabenoService.getInstance().pushInfo(
                                                true);
                                        ActivityTools.startActivity(_this,
                                                MagicWandHomeMain.class);
                                        MagicWandLanding.this.finish();
                                    } else {
                                        new ToastMakeText(_this).toast("登录失败,请重试!");
                                    }
                                }
                            }.execute(json);
                        } else {
                            // json_msg is read before the state test, so the server's own failure
                            // text is always available for this toast.
                            Toast.makeText(MagicWandLanding.this, json_msg,
                                    Toast.LENGTH_SHORT).show();
                            password.setText("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new ToastMakeText(_this).toast("登录失败,请重试!");
                    }
                    // Runs on every path through the LANDING case. On success this happens as soon
                    // as the AsyncTask is started, before its background work finishes.
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Static so other screens can save a login-style reply the same way. It throws on any missing
     * required key, and in that case the final commit below is skipped.
     */
    public static void initClass(Context context, JSONObject json,
                                 SharedPreferences sp) throws JSONException, URISyntaxException {
        // A null reply is ignored silently and nothing is written.
        if (json != null) {
            JSONObject data = json.getJSONObject("data");
            // Replaces the shared static editor, so later writes through that field go to this
            // newly created editor.
            editor = sp.edit();
            // The token block is optional. When it is absent or null, the stored access_token and
            // expiry keep their earlier values.
            if (data.has("token") && !data.isNull("token")) {

                JSONObject token = data.getJSONObject("token");
                String access_token = token.getString("access_token");
                long expires_in = token.getLong("expires_in");
                editor.putString("access_token", access_token);
                // Converts a lifetime in seconds into an absolute expiry time in milliseconds. For
                // example, expires_in 3600 read at time T stores T plus 3,600,000.
                editor.putLong("expires_in",
                        System.currentTimeMillis() + expires_in * 1000);
            }
            // user_info and its vip object are required, and getJSONObject throws when either one
            // is missing.
            JSONObject info = data.getJSONObject("user_info");

            String ac = info.getString("ac");
            editor.putString("ac", ac);
            // The vip flag is saved under the lowercase key "isvip".
            JSONObject vip = info.getJSONObject("vip");
            boolean isVip = vip.getBoolean("isVip");
            editor.putBoolean("isvip", isVip);
            editor.putString("vipDay", vip.getString("vipDay"));
            editor.putString("vipMsg", vip.getString("vipMsg"));
            MagicWandUserData userdata = new MagicWandUserData();

            // area_base is optional. Any error inside this block is caught and printed, so a
            // malformed area never stops the rest of the profile from being saved.
            if (info.has("area_base") && !info.isNull("area_base")) {
                try {
                    JSONObject area_base = info.getJSONObject("area_base");
                    String ab_id = area_base.getString("ab_id");
                    editor.putString("area", ab_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            userdata.setUb_id(info.getString("ub_id"));
            userdata.setUb_birthday(info.getString("ub_birthday"));
            userdata.setUb_chat(info.getInt("ub_chat"));
            userdata.setUb_class(info.getInt("ub_class"));
            userdata.setUb_invitation_code(info
                    .getString("ub_invitation_code"));
            userdata.setUb_lock(info.getInt("ub_lock"));
            userdata.setUb_mail(info.getString("ub_mail"));
            userdata.setUb_mail_test(info.getString("ub_mail_test"));
            userdata.setUb_manager_channel(info
                    .getString("ub_manager_channel"));
            userdata.setUb_name(info.getString("ub_name"));
            userdata.setUb_nickname(info.getString("ub_nickname"));
            userdata.setUb_one_code(info.getString("ub_one_code"));
            userdata.setUb_online(info.getInt("ub_online"));
            userdata.setUb_phone(info.getString("ub_phone"));
            userdata.setUb_invitation_code(info
                    .getString("ub_invitation_code"));
            userdata.setUb_register_end(info.getInt("ub_register_end"));
            userdata.setUb_robot(info.getString("ub_robot"));
            userdata.setUb_sex(info.getString("ub_sex"));
            userdata.setUb_status(info.getInt("ub_status"));
            userdata.setUb_teach_exp(info.getString("ub_teach_exp"));
            userdata.setUb_time_active(info.getString("ub_time_active"));
            userdata.setUb_time_register(info.getString("ub_time_register"));
            userdata.setUb_to_channel(info.getString("ub_to_channel"));
            userdata.setUb_to_degree(info.getInt("ub_to_degree"));
            userdata.setUb_vip_time(info.getString("ub_vip_time"));
            userdata.setUs_week(info.getString("us_week"));
            userdata.setUser_week_day(info.getString("user_week_day"));
            // user_train_pass defaults to the string "0" when the key is missing. The getString
            // calls without a has check throw if their key is absent.
            userdata.setUser_train_pass(info.has("user_train_pass")?info.getString("user_train_pass"):"0");
            userdata.setWeek_count(info.getString("week_count"));
            userdata.setAvatar(info.getString("avatar"));
            userdata.setub_alert(info.getString("ub_alert"));

            editor.putString("ub_id", userdata.getUb_id());
            editor.putString("ub_nickname", userdata.getUb_nickname());
            editor.putString("avatar", userdata.getAvatar());
            editor.putString("ub_vip_time", userdata.getUb_vip_time());
            editor.putString("ub_birthday", userdata.getUb_birthday());
            editor.putString("ub_sex", userdata.getUb_sex());
            editor.putInt("ub_to_degree", userdata.getUb_to_degree());
            editor.putString("ub_phone", userdata.getUb_phone());
            editor.putString("ub_to_channel", userdata.getUb_to_channel());
            editor.putString("ub_name", userdata.getUb_name());
            editor.putString("us_week", userdata.getUs_week());
            editor.putString("user_week_day", userdata.getUser_week_day());
            editor.putString("week_count", userdata.getWeek_count());
            editor.putString("avatar", userdata.getAvatar());
            editor.putString("ub_time_register", userdata.getUb_time_register());
            // Replaces the typed username stored earlier with the account name the server returns.
            editor.putString("username", userdata.getUb_name());
            editor.putString("ub_mail",
                    userdata.getUb_mail());
            editor.putString("ub_invitation_code",
                    userdata.getUb_invitation_code());
            editor.putString("user_train_pass", userdata.getUser_train_pass());
            editor.putString("ub_alert", userdata.getub_alert());
            editor.putString("iphone_devicetoken",
                    info.getString("iphone_devicetoken"));
            editor.putString("android_devicetoken",
                    info.getString("android_devicetoken"));
            editor.putString("iphone_user_id", info.getString("iphone_user_id"));
            editor.putString("mp_likeword", info.getString("mp_likeword"));
            editor.putString("mp_myintro", info.getString("mp_myintro"));
            editor.putString("mp_id", info.getString("mp_id"));
            editor.putString("getui_clientid", info.getString("getui_clientid"));
            editor.putString("mp_likefilm", info.getString("mp_likefilm"));
            editor.putString("mp_at_alert", info.getString("mp_at_alert"));
            editor.putString("android_channel_id",
                    info.getString("android_channel_id"));
            editor.putString("us_time_start", info.getString("us_time_start"));
            editor.putString("ub_passwd_phone_count",
                    info.getString("ub_passwd_phone_count"));
            editor.putString("wd", info.getString("wd"));
            editor.putString("jd", info.getString("jd"));
            editor.putString("mp_likesports", info.getString("mp_likesports"));
            // From here on, each key is guarded with has and falls back to an empty string, so the
            // server may leave these fields out.
            editor.putString("mp_experience", info.has("mp_experience")?info.getString("mp_experience"):"");
            editor.putString("ub_invitation_logcount", info.has("ub_invitation_logcount")?info.getString("ub_invitation_logcount"):"");
            editor.putString("mp_attention_person_setting", info.has("mp_attention_person_setting")?info.getString("mp_attention_person_setting"):"");
            editor.putString("mp_reply_alert", info.has("mp_reply_alert")?info.getString("mp_reply_alert"):"");
            editor.putString("mp_ub_id", info.has("mp_ub_id")?info.getString("mp_ub_id"):"");
            editor.putString("mp_attention_posts_setting", info.has("mp_attention_posts_setting")?info.getString("mp_attention_posts_setting"):"");
            editor.putString("mp_nowcity", info.has("mp_nowcity")?info.getString("mp_nowcity"):"");
            editor.putString("mp_hometown", info.has("mp_hometown")?info.getString("mp_hometown"):"");
            editor.putString("mp_level", info.has("mp_level")?info.getString("mp_level"):"");
            editor.putString("mp_signature", info.has("mp_signature")?info.getString("mp_signature"):"");
            editor.putString("mp_attention_bar_setting", info.has("mp_attention_bar_setting")?info.getString("mp_attention_bar_setting"):"");
            editor.putString("mp_likebook", info.has("mp_likebook")?info.getString("mp_likebook"):"");
            editor.putString("android_user_id", info.has("android_user_id")?info.getString("android_user_id"):"");
            editor.putString("mp_isaward", info.has("mp_isaward")?info.getString("mp_isaward"):"");
            // Read from "mp_backgroundid" but saved as "backgroundid", and it defaults to 0 when
            // absent.
            editor.putInt("backgroundid", info.has("mp_backgroundid")?info.getInt("mp_backgroundid"):0);
            // A single commit applies every edit made in this method. Anything that threw before
            // this line leaves those edits uncommitted.
            editor.commit();
        }
    }

}

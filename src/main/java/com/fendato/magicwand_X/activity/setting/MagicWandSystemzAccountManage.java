/*
 * An account screen shows the stored phone number and offers a logout button. It follows the same
 * worker-thread flow as the settings fragment: check the network, show a loading dialog, call the
 * logout endpoint, tear down local session state, then return to the main screen via myHandler. On
 * failure, myHandler dismisses the dialog and shows a failure toast. The dialog field is shared
 * between the click handler that shows it and myHandler, which dismisses it.
 */
package com.fendato.magicwand_X.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.drabeno.framework.xmpp.XmppConnectionManager;
import com.drabeno.util.MagicWandCleanSP;
import com.drabeno.util.Tools;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.start.MagicWandMain;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.service.DrabenoService;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class MagicWandSystemzAccountManage extends BasicActivity {

    private static final int MSG_SHOW_TOAST = 0;
    private static final int MSG_SHOW_TOAST_DISMISS = 3;
    private static final int MSG_LOGOUT_DONE = 1; // 注销完成
    /**
     * Created once during onCreate; the logout click shows it and every myHandler branch dismisses
     * it.
     */
    protected Dialog dialog;
    private GroupItemWidgetUserinfo systemz_set_account_manage;
    private Button bt_logout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.magicwand_systemz_account_manage);
        // Because onCreate is already on the UI thread this runs immediately, so dialog is
        // assigned before initView attaches the logout button that uses it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = Tools.showLoadingDialog(_this);
                setTitle("我的账号");
                setBack(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                initView();
            }
        });
    }

    public void initView() {
        systemz_set_account_manage = (GroupItemWidgetUserinfo) findViewById(R.id.systemz_set_account_manage);
        // Shows a fixed push icon with a null listener, and passes false to setImageArr, unlike
        // the settings fragment's version row which passes true.
        systemz_set_account_manage.setImageArr(false).setImageLeft(R.drawable.user_info_radio_push, null);

        systemz_set_account_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The bound phone number from preferences, or an empty string when none is stored.
        systemz_set_account_manage.setDes(MagicWandApplication.sp.getString("ub_phone", ""));

        bt_logout = (Button) findViewById(R.id.bt_logout);
        bt_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network no dialog is shown and no request is made; only the network
                // error message appears.
                if (Tools.checkNetWorkStatus(_this)) {
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This is the same logout request as in the settings fragment, run on
                            // a worker thread so the UI thread is not blocked.
                            String url = "http://api.example/index.php/user/logout?oauth_token=" + MagicWandApplication.sp.getString("access_token", "");
                            try {
                                // Any of the three caught exceptions skips all local teardown and
                                // posts the failure message instead.
                                MagicWandHttpClient.get(url).getInt("state");
                                // Teardown order: clear preferences, disconnect XMPP, unbind the
                                // background service, reset currUid to 0, call exitApp, then post
                                // MSG_LOGOUT_DONE.
                                MagicWandCleanSP clean = new MagicWandCleanSP(_this);
                                clean.cleanSP();
                                XmppConnectionManager.getInstance().disconnect();
                                // 退出应用时需要unbindBackgroundService
                                DrabenoService.getInstance().unbindBackgroundService(MagicWandApplication.getContext());
                                // 退出应用时需要将currUid设置为0
                                MagicWandApplication.currUid = 0;
                                DrabenoService.getInstance().exitApp(_this);
                                myHandler.obtainMessage(MSG_LOGOUT_DONE).sendToTarget();
                            } catch (IOException e) {
                                e.printStackTrace();
                                myHandler.obtainMessage(MSG_SHOW_TOAST, "注销失败").sendToTarget();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                myHandler.obtainMessage(MSG_SHOW_TOAST, "注销失败").sendToTarget();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                                myHandler.obtainMessage(MSG_SHOW_TOAST, "注销失败").sendToTarget();
                            }
                        }
                    }).start();
                } else {
                    Tools.showNetWorkErrorMsg(_this);
                }
            }
        });
    }

    /**
     * Bound to the thread that creates the activity, so the worker's messages dismiss the dialog
     * and start activities on that thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_TOAST:
                    String message = (String) msg.obj;
                    // Dismissed before the toast so the screen becomes usable again after a failed
                    // logout.
                    dialog.dismiss();
                    Toast.makeText(_this, message, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SHOW_TOAST_DISMISS:
                    String toast = (String) msg.obj;
                    Toast.makeText(_this, toast, Toast.LENGTH_SHORT).show();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case MSG_LOGOUT_DONE:
                    // On success the dialog closes, the main screen opens and this activity
                    // finishes, removing it from the back stack.
                    dialog.dismiss();
                    // 返回主界面
                    Intent intent = new Intent(_this, MagicWandMain.class);
                    startActivity(intent);
                    _this.finish();
                    break;
            }
        }
    };
}

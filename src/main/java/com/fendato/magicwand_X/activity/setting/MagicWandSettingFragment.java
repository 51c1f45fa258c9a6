/*
 * A settings screen, hosted as a support-library fragment, wires each row of its inflated layout
 * to an action. Most rows open another screen, one opens the app market and one starts a manual
 * update check. The row's toggle icon flips a stored "update" preference. The logout button starts
 * a worker thread that calls the logout endpoint and then tears down local session state. The
 * worker reports back only through myHandler, which closes the loading dialog and either shows a
 * toast or opens the main screen and finishes the host activity.
 */
package com.fendato.magicwand_X.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.ShareTools;

import com.drabeno.framework.xmpp.XmppConnectionManager;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.MagicWandCleanSP;
import com.drabeno.util.Tools;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.drabeno.widget.SharePopupWindow;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.start.MagicWandMain;
import com.fendato.magicwand_X.activity.vip.MagicWandHintSetting;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.service.DrabenoService;
import com.fendato.magicwand_X.slidingCommon.SlidingMenuCommonActivity;
import com.fendato.magicwand_X.view.ViewUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class MagicWandSettingFragment extends Fragment {
    /**
     * The one instance newInstance hands out; being static, it stays after any single host
     * activity is gone.
     */
    private static MagicWandSettingFragment fragment;
    private LayoutInflater inflater;
    private SharedPreferences.Editor editor;
    private View view;
    private DisplayMetrics dm;                // 屏幕宽 高
    private GroupItemWidgetUserinfo rl_user_info_about;
    private Button bt_logout;
    /**
     * Held in a field so the toggle handler can pass this same listener back along with the new
     * icon each time it flips the flag.
     */
    private View.OnClickListener versionListener;
    /**
     * Codes for myHandler: 0 closes the loading dialog and then toasts msg.obj, 3 toasts and then
     * closes the dialog, 1 closes the dialog and returns to the main screen.
     */
    private static final int MSG_SHOW_TOAST = 0;
    private static final int MSG_SHOW_TOAST_DISMISS = 3;
    private static final int MSG_LOGOUT_DONE = 1;

    /**
     * Toggle icons for the update row; "on" matches a stored "update" value of true, which is also
     * the default when the key is absent.
     */
    private int icon_toggle_btn_on = R.drawable.icon_toggle_btn_on2;
    private int icon_toggle_btn_off = R.drawable.icon_toggle_btn_off2;


    /**
     * The first call creates the fragment and every later call returns that same object, so
     * callers never get a fresh one.
     */
    public static MagicWandSettingFragment newInstance() {
        if (fragment != null) {
            return fragment;
        }
        return fragment = new MagicWandSettingFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.magicwand_setting_fragment, null);
        this.inflater = inflater;
        dm = DimensionUtility.getDm(getActivity());
        // A single editor on the app-wide preferences is kept for the toggle handler, which
        // commits each write synchronously.
        editor = MagicWandApplication.sp.edit();
        // onCreateView already runs on the UI thread, so runOnUiThread executes __initView at
        // once, before the view is returned; it relies on view and editor being assigned just
        // above.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                __initView();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * ********************************************具体方法实现***********************************************
     */
    private void __initView() {
        view.findViewById(R.id.magicwand_landing_run).setVisibility(View.GONE);
        /*setting 接口 部分*/
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.radiobutton_setting);
        ViewUtils.setLayoutColor(view.findViewById(R.id.rl_background), "c21a9e9", "back");

        // 关于界面
        view.findViewById(R.id.rl_user_info_abouts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MagicWandSystemzAnenst.class);
                startActivity(intent);
            }
        });
        // 隐私协议界面
        view.findViewById(R.id.rl_user_info_privates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MagicWandSystemzPrivate.class);
                startActivity(intent);
            }
        });
        //设置界面
        view.findViewById(R.id.rl_user_info_accounts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MagicWandHintSetting.class);
                startActivity(intent);
            }
        });
        //缓存 清除
        view.findViewById(R.id.rl_user_info_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SlidingMenuCommonActivity.class);
                // Uses the same target activity as the message-reminder row; only the "select"
                // extra differs (1 here, 3 there), and both pass "sort" 2.
                intent.putExtra("select", 1);
                intent.putExtra("sort", 2);
                startActivity(intent);
            }
        });
        // 意见反馈
        view.findViewById(R.id.rl_user_info_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackAgent agent = new FeedbackAgent(getActivity());
                agent.startFeedbackActivity();
            }
        });
        // 消息提醒 功能页面
        GroupItemWidgetUserinfo rl_user_info_news = (GroupItemWidgetUserinfo) view.findViewById(R.id.rl_user_info_news);
        rl_user_info_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SlidingMenuCommonActivity.class);
                intent.putExtra("select", 3);
                intent.putExtra("sort", 2);
                getActivity().startActivity(intent);
            }
        });

        // 检测更新 功能
        final GroupItemWidgetUserinfo rl_user_info_version = (GroupItemWidgetUserinfo) view.findViewById(R.id.rl_user_info_version);

        versionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag, with a missing key read as true: when it is false, true
                // is committed and the on icon is shown; otherwise false is committed and the off
                // icon is shown.
                if (!MagicWandApplication.sp.getBoolean("update", true)) {
                    editor.putBoolean("update", true).commit();
                    rl_user_info_version.setImageLeft(icon_toggle_btn_on, versionListener);
                } else {
                    editor.putBoolean("update", false).commit();
                    rl_user_info_version.setImageLeft(icon_toggle_btn_off, versionListener);
                }
            }
        };

        // The starting icon comes from the same key and default, so with no stored value the
        // toggle shows as on.
        rl_user_info_version.setImageArr(true)
                .setImageLeft(MagicWandApplication.sp.getBoolean("update", true) ? icon_toggle_btn_on : icon_toggle_btn_off, versionListener);

        Context context = MagicWandApplication.getContext();
        PackageInfo packageInfo = null;
        try {
            // If the package lookup throws NameNotFoundException, packageInfo stays null and the
            // versionName string resource is shown instead.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String currVersion = getResources().getString(R.string.versionName);
        if (packageInfo != null) {
            currVersion = packageInfo.versionName;
        }
        rl_user_info_version.setDesVal(currVersion);

        // A tap on the row itself, separate from the toggle listener, starts a manual update check
        // through the Umeng update agent.
        rl_user_info_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns off the update config check, limits checks to Wi-Fi, requests the check,
                // disables the automatic popup, and registers a listener so the result is handled
                // below.
                UmengUpdateAgent.setUpdateCheckConfig(false);
                UmengUpdateAgent.setUpdateOnlyWifi(true);
                UmengUpdateAgent.update(getActivity());
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        // Status 0 opens the SDK's update dialog with the returned info, 1 toasts
                        // that no newer version was found, and any other value toasts a
                        // retry-later failure.
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                                break;
                            case 1: // no update
                                Toast.makeText(getActivity(), "没有发现最新的版本", Toast.LENGTH_LONG).show();
                                break;
                            default:
                                Toast.makeText(getActivity(), "检查更新失败，请稍后重试", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // 去应用市场评价
        GroupItemWidgetUserinfo rl_user_info_evaluation = (GroupItemWidgetUserinfo) view.findViewById(R.id.rl_user_info_evaluation);
        rl_user_info_evaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "无法启动市场!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 分享功能
        GroupItemWidgetUserinfo rl_user_info_share = (GroupItemWidgetUserinfo) view.findViewById(R.id.rl_user_info_share);
        rl_user_info_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share fields are taken from ShareTools.getShareContent by index: 2 as title, 1
                // as download URL, 3 as content and 4 as picture; index 0 is not passed on.
                Intent intent = new Intent(getActivity(), SharePopupWindow.class);
                intent.putExtra("title", ShareTools.getShareContent()[2]);
                intent.putExtra("app_download_url", ShareTools.getShareContent()[1]);
                intent.putExtra("content", ShareTools.getShareContent()[3]);
                intent.putExtra("litpic", ShareTools.getShareContent()[4]);
                getActivity().startActivity(intent);
            }
        });

        // The logout button is wired last, after every other row has been set up.
        logoutAccount();
    }

    /**
     * 退出账号
     */
    private void logoutAccount() {
        // The logout flow: network check, loading dialog, then a worker-thread request whose
        // result comes back as a myHandler message.
        bt_logout = (Button) view.findViewById(R.id.bt_logout);
        bt_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, no request is made and no dialog opens; only the network error
                // message is shown.
                if (Tools.checkNetWorkStatus(getActivity())) {
                    DrabenoAlertDialog.loadDialog(getActivity());
                    // The network call and session teardown run off the UI thread; UI changes are
                    // left to myHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The token comes from preferences and is empty when none is stored.
                            String url = "http://api.example/index.php/user/logout?oauth_token=" + MagicWandApplication.sp.getString("access_token", "");
                            try {
                                // If this request throws IOException, JSONException or
                                // URISyntaxException, none of the local teardown below runs and
                                // the user gets the failure toast instead.
                                MagicWandHttpClient.get(url).getInt("state");
                                // Local teardown runs in this order: preferences cleared, XMPP
                                // disconnected, background service unbound, currUid reset to 0,
                                // exitApp called, and only then the done message posted.
                                MagicWandCleanSP clean = new MagicWandCleanSP(getActivity());
                                clean.cleanSP();
                                XmppConnectionManager.getInstance().disconnect();
                                // 退出应用时需要unbindBackgroundService
                                DrabenoService.getInstance().unbindBackgroundService(MagicWandApplication.getContext());
                                // 退出应用时需要将currUid设置为0
                                MagicWandApplication.currUid = 0;
                                DrabenoService.getInstance().exitApp(getActivity());
                                myHandler.obtainMessage(MSG_LOGOUT_DONE).sendToTarget();
                            } catch (IOException e) {
                                e.printStackTrace();
                                myHandler.obtainMessage(MSG_SHOW_TOAST, "退出失败，请稍后重试").sendToTarget();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                myHandler.obtainMessage(MSG_SHOW_TOAST, "退出失败，请稍后重试").sendToTarget();
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                                myHandler.obtainMessage(MSG_SHOW_TOAST, "退出失败，请稍后重试").sendToTarget();
                            }
                        }
                    }).start();
                } else {
                    Tools.showNetWorkErrorMsg(getActivity());
                }
            }
        });
    }

    /**
     * A Handler built without a Looper argument binds to the thread that constructs the fragment,
     * so worker-thread messages are handled there.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_TOAST:
                    String message = (String) msg.obj;
                    // The loading dialog is closed before the failure toast, so the user can
                    // retry.
                    DrabenoAlertDialog.closeDialog();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SHOW_TOAST_DISMISS:
                    String toast = (String) msg.obj;
                    Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
                    DrabenoAlertDialog.closeDialog();
                    break;
                case MSG_LOGOUT_DONE:
                    DrabenoAlertDialog.closeDialog();
                    // 返回主界面
                    if (getActivity() == null) {
                        break;
                    }
                    Intent intent = new Intent(getActivity(), MagicWandMain.class);
                    startActivity(intent);
                    getActivity().finish();
                    break;
            }
        }
    };
}

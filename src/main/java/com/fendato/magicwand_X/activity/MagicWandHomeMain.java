package com.fendato.magicwand_X.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I.OnAsynGetJsonObjectListener;
import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.XmppConnectionManager;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.MagicWandCleanSP;
import com.drabeno.util.Tools;
import com.drabeno.widget.YMDialog;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.setting.MagicWandAnnouncementDetails;
import com.fendato.magicwand_X.activity.setting.MagicWandSettingFragment;
import com.fendato.magicwand_X.activity.start.MagicWandMain;
import com.fendato.magicwand_X.activity.vip.MagicWandTest;
import com.fendato.magicwand_X.activity.vip.MagicWandZhifu;
import com.fendato.magicwand_X.fragment.MagicWandCoachFragment;
import com.fendato.magicwand_X.fragment.MagicWandHomeFragment;
import com.fendato.magicwand_X.fragment.MagicWandTouchFragment;
import com.fendato.magicwand_X.fragment.MagicWandVIPFragment;
import com.fendato.magicwand_X.http.ChatManage;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;
import com.fendato.magicwand_X.http.UserManage;
import com.fendato.magicwand_X.service.DrabenoService;
import com.fendato.magicwand_X.view.ViewUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面Main
 * <p>
 * 内置五个Fragment
 *
 */
public class MagicWandHomeMain extends FragmentActivity implements OnClickListener {
    private MagicWandHomeMain _this = this;
    private RadioGroup radiogroup;
    private FragmentManager fragmentManager;
    private MagicWandHomeFragment fghome;
    private MagicWandCoachFragment fsession;
    private MagicWandTouchFragment fperson;
    private MagicWandVIPFragment fNearby;
    private MagicWandSettingFragment fsetting;
    private SoundPool spp;

    private DrabenoDBHelper<Chat> chatDB;
    private static MediaPlayer mp = null;
    private int music, raw;
    private Fragment[] mFragments;
    private long time;
    private boolean userRefreshed;
    private String uid;
    private int lastTabId = R.id.radiobutton_home;

    OnCheckedChangeListener listener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            for (int i = 0; i < mFragments.length; i++) {
                if (mFragments[i] != null)
                    fragmentTransaction.hide(mFragments[i]);
            }
            switch (checkedId) {
                case R.id.radiobutton_home:
                    if (mFragments[0] != null) {
                        fragmentTransaction.show(mFragments[0]);
                    } else {
                        fragmentTransaction.add(R.id.zhuye_content, fghome).show(fghome);
                        mFragments[0] = fghome;
                    }
                    homeGuide();
                    break;
                case R.id.radiobutton_coach:
                    if (MagicWandApplication.sp.getBoolean("isvip", false)) {
                        if (mFragments[1] != null) {
                            fragmentTransaction.show(mFragments[1]);
                        } else {
                            fragmentTransaction.add(R.id.zhuye_content, fsession).show(fsession);
                            mFragments[1] = fsession;
                        }
                        techGuide();
                    } else {
                        final YMDialog ym1 = new YMDialog(_this, 1);
                        ym1.setTitle("提示")
                                .setHintMsg("您的VIP高级功能使用时间已截止，请续费后再使用本功能。")
                                .setConfigButton("确定", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ym1.dismiss();
                                        Intent intent = new Intent(_this, MagicWandZhifu.class);
                                        startActivity(intent);
                                    }
                                });
                        radiogroup.check(lastTabId);
                        return;
                    }
                    break;
                case R.id.radiobutton_touch:
                    if (mFragments[2] != null) {
                        fragmentTransaction.show(mFragments[2]);
                    } else {
                        fragmentTransaction.add(R.id.zhuye_content, fperson).show(fperson);
                        mFragments[2] = fperson;
                    }
                    doubleGuide();
                    break;
                case R.id.radiobutton_vip:
                    if (mFragments[3] != null) {
                        fragmentTransaction.show(mFragments[3]);
                    } else {
                        fragmentTransaction.add(R.id.zhuye_content, fNearby).show(fNearby);
                        mFragments[3] = fNearby;
                    }
                    userGuide();
                    break;
                case R.id.radiobutton_setting:
                    if (mFragments[4] != null) {
                        fragmentTransaction.show(mFragments[4]);
                    } else {
                        fragmentTransaction.add(R.id.zhuye_content, fsetting).show(fsetting);
                        mFragments[4] = fsetting;
                    }
                    settingGuide();
                    break;
            }
            fragmentTransaction.commitAllowingStateLoss();
            lastTabId = checkedId;
            spp.play(music, 1, 1, 0, 0, 1);
        }
    };

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(_this, MagicWandCheckout.class);
                    intent.putExtra("sort", "week_test");
                    startActivity(intent);
                    break;
                case 2:
                    Intent intent3 = new Intent(_this, MagicWandTest.class);
                    startActivity(intent3);
                    break;
                case 3:
                    final YMDialog ym1 = new YMDialog(_this, 1, false);
                    ym1.setTitle("提示")
                            .setHintMsg("您的账号已在其他地方登陆，请确认是否是本人操作！")
                            .setConfigButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ym1.dismiss();
                                    MagicWandCleanSP clean = new MagicWandCleanSP(_this);
                                    clean.cleanSP();
                                    XmppConnectionManager.getInstance().disconnect();
                                    PushManager.getInstance().stopService(_this);
                                    DrabenoService.getInstance().unbindBackgroundService(MagicWandApplication.getContext());
                                    MagicWandApplication.currUid = 0;
                                    Intent intent = new Intent(_this, MagicWandMain.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    break;
                case 4:
                    final YMDialog ym = new YMDialog(_this, 1, false);
                    ym.setTitle("提示")
                            .setHintMsg("您本周点击使用未达到要求，系统将重置本周计划！")
                            .setConfigButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ym.dismiss();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            String strs = "http://api.app.example/index.php/index/replan?oauth_token="
                                                    + MagicWandApplication.sp.getString(
                                                    "access_token", "");
                                            try {
                                                MagicWandHttpClient.get(strs);
                                                myHandler.obtainMessage(7).sendToTarget();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                myHandler.obtainMessage(8).sendToTarget();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                myHandler.obtainMessage(8).sendToTarget();
                                            } catch (URISyntaxException e) {
                                                e.printStackTrace();
                                                myHandler.obtainMessage(8).sendToTarget();
                                            }
                                        }
                                    }).start();
                                }
                            });
                    break;
                case 5:
                    final YMDialog ym_all = new YMDialog(_this, 1);
                    ym_all.setTitle("提示")
                            .setHintMsg("恭喜你已经完成所有训练！")
                            .setConfigButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ym_all.dismiss();
                                }
                            });
                    break;
                case 6:
                    startActivity(new Intent(MagicWandHomeMain.this, MagicWandCheckout.class).putExtra("sort", "week_stage"));
                    break;
                case 7:
                    getCurrUserInfo();
                    sendBroadcast(new Intent().setAction("progressEventInfo"));
                    break;
                case 8:
                    Toast.makeText(_this, "重置计划失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };
    private FrameLayout zhuye_content;
    private TextView tishi_coach;
    private TextView tishi_touch;
    private RelativeLayout rl_content_box;
    private int is = 1;
    private String HOME = "home";
    private String COACH = "coach";
    private String TOUCH = "touch";
    private String VIP = "vip";
    private String SETTING = "setting";
    protected ArrayList<DrabenoEntity_I> list;
    private TextView tv_xmpp_connect_status;
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("xmpp.connect.login.change")) {
                    int openNet = 0;
                    if (tv_xmpp_connect_status != null && !_this.isFinishing()) {
                        if (intent.hasExtra("openNet")) {
                            openNet = intent.getIntExtra("openNet", 0);
                        }
                    }
                    xmppStatusAction(openNet);

                } else if (action.equals("chat_new_message_action")) {

                    msgHint();

                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        spp.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrabenoService.getInstance().appendActivity(this);
        setContentView(R.layout.magicwand_home_main);

        uid = MagicWandApplication.sp.getString("ub_id", "");// 用户id

        radiogroup = (RadioGroup) findViewById(R.id.radiogroup_booean);
        tishi_coach = (TextView) findViewById(R.id.magicwand_radiogroup_booean_coach);
        tishi_touch = (TextView) findViewById(R.id.magicwand_radiogroup_booean_chat);
        rl_content_box = (RelativeLayout) findViewById(R.id.rl_content_box);
        zhuye_content = (FrameLayout) findViewById(R.id.zhuye_content);
        tv_xmpp_connect_status = (TextView) findViewById(R.id.tv_xmpp_connect_status);
        radiogroup.setOnCheckedChangeListener(listener);

        ViewUtils.setLayoutImage(findViewById(R.id.radiobutton_home),
                "home_select", "top");
        ViewUtils.setLayoutColorState(findViewById(R.id.radiobutton_home),
                "buttom_radio_button_color_yuqu", "size");
        ViewUtils.setLayoutImage(findViewById(R.id.radiobutton_coach),
                "coach_select", "top");
        ViewUtils.setLayoutColorState(findViewById(R.id.radiobutton_coach),
                "buttom_radio_button_color_yuqu", "size");
        ViewUtils.setLayoutImage(findViewById(R.id.radiobutton_touch),
                "touch_select", "top");
        ViewUtils.setLayoutColorState(findViewById(R.id.radiobutton_touch),
                "buttom_radio_button_color_yuqu", "size");
        ViewUtils.setLayoutImage(findViewById(R.id.radiobutton_vip),
                "person_select", "top");
        ViewUtils.setLayoutColorState(findViewById(R.id.radiobutton_vip),
                "buttom_radio_button_color_yuqu", "size");
        ViewUtils.setLayoutImage(findViewById(R.id.radiobutton_setting),
                "setting_select", "top");
        ViewUtils.setLayoutColorState(findViewById(R.id.radiobutton_setting),
                "buttom_radio_button_color_yuqu", "size");

        mFragments = new Fragment[5];
        fghome = MagicWandHomeFragment.newInstance();
        fsession = MagicWandCoachFragment.newInstance();
        fperson = MagicWandTouchFragment.newInstance();
        fNearby = MagicWandVIPFragment.newInstance();
        fsetting = MagicWandSettingFragment.newInstance();

        fragmentManager = getSupportFragmentManager();

        mFragments[0] = fghome;
        mFragments[1] = null;
        mFragments[2] = null;
        mFragments[3] = null;
        mFragments[4] = null;
        fragmentManager.beginTransaction().add(R.id.zhuye_content, fghome).show(fghome)
                .commitAllowingStateLoss();
        _this.homeGuide();

        if (MagicWandApplication.sp.getString("area", "").equals("1")) {
            raw = R.raw.ashamed;
        } else {
            raw = R.raw.gloomy;
        }
        spp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

        music = spp.load(this, raw, 1);

        jumpActivity(getIntent());

        // 接收返回
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat_new_message_action");
        filter.addAction("xmpp.connect.login.change");
        registerReceiver(receiver, filter);
        msgHint();
        // 获取邀请码
        getShareInvitationCode();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        jumpActivity(intent);
    }

    private void jumpActivity(Intent intent) {
        if (intent != null && intent.hasExtra("key_type") && intent.getStringExtra("key_type").equals("1")
                && intent.hasExtra("key_value") && !intent.getStringExtra("key_value").equals("")) {
            String id = intent.getStringExtra("key_value");
            Intent inten = new Intent(_this, MagicWandAnnouncementDetails.class);
            inten.putExtra("id", id);
            startActivity(inten);
        } else if (intent != null && intent.hasExtra("key_type") && intent.getStringExtra("key_type").equals("2")
                && intent.hasExtra("key_value") && !intent.getStringExtra("key_value").equals("")) {
            Intent inten = new Intent(_this, MagicWandCommonWebView.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", intent.getStringExtra("title"));
            bundle.putString("url", intent.getStringExtra("key_value"));
            inten.putExtras(bundle);
            startActivity(inten);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Tools.checkNetWorkStatus(this)) {
            getCurrUserInfo();
        }
        sendBroadcast(new Intent().setAction("progressEventInfo"));
        MobclickAgent.onResume(this);

        if (!Tools.checkNetWorkStatus()) {
            xmppStatusAction(100);// 没有网络
        } else {
            if (XmppConnectionManager.getInstance().getConnection() == null
                    || !XmppConnectionManager.getInstance().getConnection().isConnected())
                XmppConnectionManager.getInstance().login(null);// 登录
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - time) > 3000) {
                Toast.makeText(this, R.string.run, Toast.LENGTH_SHORT).show();
                time = System.currentTimeMillis();
            } else {
                final YMDialog ym = new YMDialog(this, 3);
                ym.setTitle("提示")
                        .setHintMsg("是否确定退出摩杖？")
                        .setConfigButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ym.dismiss();
                                finish();
                            }
                        })
                        .setCloseButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ym.dismiss();
                            }
                        });
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 判断页面跳转
     */
    public void getCurrUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                userRefreshed = MagicWandHttpCorner.refreshUser(_this);

                String ac = MagicWandApplication.sp.getString("ac", "");
                String ub_to_channel = MagicWandApplication.sp.getString("ub_to_channel", "");

                if (userRefreshed) {
                    myHandler.obtainMessage(3).sendToTarget();
                } else {
                    if ("".equals(ub_to_channel) || "null".equals(ub_to_channel)
                            || "0".equals(ub_to_channel)) {
                        myHandler.obtainMessage(2).sendToTarget();
                    } else {
                        if ("week_test".equals(ac)) {
                            if ("1".equals(MagicWandApplication.sp.getString("user_train_pass", "0"))) {
                                myHandler.obtainMessage(1).sendToTarget();
                            } else {
                                myHandler.obtainMessage(4).sendToTarget();
                            }
                        } else if ("weeb_end".equals(ac)) {
                            myHandler.obtainMessage(5).sendToTarget();
                        } else if ("week_stage".equals(ac)) {
                            myHandler.obtainMessage(6).sendToTarget();
                        }
                    }

                    Intent progressUIIntent = new Intent();
                    progressUIIntent.setAction("progressUI");

                    sendBroadcast(progressUIIntent);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    public void homeGuide() {
        if (MagicWandApplication.sp.getBoolean(HOME, true)) {
            int[] guideImages = {R.drawable.home_guide2, R.drawable.home_guide4};
            _initGuideUi(guideImages, HOME);
        }
    }

    public void techGuide() {
        if (MagicWandApplication.sp.getBoolean(COACH, true)) {
            int[] guideImages = {R.drawable.tech_guide2, R.drawable.tech_guide1};
            _initGuideUi(guideImages, COACH);
            MagicWandApplication.sp.edit().putBoolean(COACH, false).commit();
        }
    }

    public void doubleGuide() {
        if (MagicWandApplication.sp.getBoolean(TOUCH, true)) {
            int[] guideImages = {R.drawable.double_guide2, R.drawable.double_guide1};
            _initGuideUi(guideImages, TOUCH);
            MagicWandApplication.sp.edit().putBoolean(TOUCH, false).commit();
        }
    }

    public void userGuide() {
        if (MagicWandApplication.sp.getBoolean(VIP, true)) {
            int[] guideImages = {R.drawable.user_guide2, R.drawable.user_guide1};
            _initGuideUi(guideImages, VIP);
            MagicWandApplication.sp.edit().putBoolean(VIP, false).commit();
        }
    }

    public void settingGuide() {
        if (MagicWandApplication.sp.getBoolean(SETTING, true)) {
            int[] guideImages = {R.drawable.setting_guide};
            _initGuideUi(guideImages, SETTING);
            MagicWandApplication.sp.edit().putBoolean(SETTING, false).commit();
        }
    }

    private void _initGuideUi(final int[] imageID, final String tabIndex) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final ImageView zhidaoView = new ImageView(_this);
                LayoutParams params = new LayoutParams(DimensionUtility.getDm(_this).widthPixels, DimensionUtility.getDm(_this).heightPixels);
                zhidaoView.setScaleType(ScaleType.FIT_XY);
                zhidaoView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (is == 1) {
                            if (tabIndex.equals(HOME)) {
                                MagicWandApplication.sp.edit().putBoolean(HOME, false).commit();
                            }
                        }
                        if (is < imageID.length) {
                            try {
                                Picasso.with(_this).load(imageID[is]).fit().into(zhidaoView);
                            } catch (Exception e) {
                            }
                            is++;
                        } else {
                            rl_content_box.removeView(zhidaoView);
                            is = 1;
                            if (tabIndex.equals(HOME)) {
                                fghome.isGuide = false;
                            }
                        }
                    }
                });
                rl_content_box.addView(zhidaoView, params);
                try {
                    Picasso.with(_this).load(imageID[0]).fit().into(zhidaoView);
                } catch (Exception e) {
                }
            }
        });
    }


    public void msgHint() {
        new AsyncTask<Integer, Integer, int[]>() {
            @Override
            protected int[] doInBackground(Integer... params) {
                return ChatManage.getInstance().getIsReadList();
            }

            @Override
            protected void onPostExecute(final int[] result) {
                super.onPostExecute(result);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result[0] > 0) {// 教练通知
                            tishi_coach.setVisibility(View.VISIBLE);
                            tishi_coach.setText(result[0] > 99 ? "99+" : result[0] + "");
                        } else {
                            tishi_coach.setVisibility(View.INVISIBLE);
                        }

                        if (result[1] > 0) {// 对对碰人数
                            tishi_touch.setVisibility(View.VISIBLE);
                            tishi_touch.setText(result[1] > 99 ? "99+" : result[1] + "");
                        } else {
                            tishi_touch.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }.execute(0);
    }

    protected void xmppStatusAction(int openNet) {
        switch (openNet) {
            case 100:
                tv_xmpp_connect_status.setVisibility(View.VISIBLE);
                tv_xmpp_connect_status.setText("世界上最遥远的距离就是没网,检查设置");
                tv_xmpp_connect_status.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                });
                break;
            case 101:

                XmppConnectionManager.getInstance().login(null);
                break;
            case 102:
                if (XmppConnectionManager.getInstance().getConnection() == null
                        || !XmppConnectionManager.getInstance().getConnection().isConnected()) {
                    tv_xmpp_connect_status.setVisibility(View.VISIBLE);
                    tv_xmpp_connect_status.setText("连接中断，点击这里重试");
                    tv_xmpp_connect_status.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            tv_xmpp_connect_status.setVisibility(View.GONE);
                            XmppConnectionManager.getInstance().login(null);
                        }
                    });
                } else {
                    tv_xmpp_connect_status.setVisibility(View.GONE);
                }
                break;
            case 103:
                tv_xmpp_connect_status.setOnClickListener(null);
                tv_xmpp_connect_status.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * 获取邀请码
     */
    public void getShareInvitationCode() {
        RequestParams params = new RequestParams();
        params.put("v", "1.0");
        UserManage.getInstance().getShareInvitationCode(params, new OnAsynGetJsonObjectListener() {
            @Override
            public void OnGetJSONObjectDone(JSONObject jo) {
                SharedPreferences.Editor edit = MagicWandApplication.sp.edit();
                try {
                    edit.putString("invitationCode", jo.getString("invitationCode"));
                    edit.putString("share_url", jo.getString("share_url"));
                    edit.putString("share_title", jo.getString("share_title"));
                    edit.putString("share_content", jo.getString("share_content"));
                    edit.putString("share_image", jo.getString("share_image"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                edit.commit();
            }

            @Override
            public void OnAsynRequestFail(String errorCode, String errorMsg) {

            }
        });
    }
}

/*
 * Checks VIP plan purchase, tipping and the VIP centre under Robolectric with a logged-in user.
 * Payment apps are not run for real. Instead, the UnionPay and WeChat screens the app starts are
 * opened with the intent it sent, and their outcomes are read back as dialogs, toasts and stored
 * preferences. VIP state is read from MagicWandApplication.sp after
 * MagicWandHttpCorner.refreshUser fetches the user again.
 */
package com.fendato.magicwand_X.activity;

import static com.fendato.magicwand_X.Screens.idleUntil;
import static com.fendato.magicwand_X.Screens.next;
import static com.fendato.magicwand_X.Screens.open;
import static com.fendato.magicwand_X.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.activity.setting.MagicWandSystemzVipCenter;
import com.fendato.magicwand_X.activity.vip.MagicWandZhifu;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;
import com.fendato.magicwand_X.server.MagicWandApiServer;
import com.fendato.magicwand_X.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * VIP plans, tips and the VIP centre: every pay stand-in answers unpaid, and only grantVip() gives VIP time.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void aPlanPaidByUnionPayStaysUnpaid() throws Exception {
        Screens.loggedIn();
        MagicWandZhifu pay = open(MagicWandZhifu.class, new Intent());
        GridView plans = pay.findViewById(R.id.magicwand_zhifu_gridview);
        idleUntil(() -> plans.getAdapter() != null);
        // Selects plan row 1, passing a row view built by the adapter rather than null.
        plans.performItemClick(plans.getAdapter().getView(1, null, plans), 1, 1);
        tap(pay, R.id.zhifu_radiobutton_yinlian);
        tap(pay, R.id.magicwand_zhifu_queding);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Waits for the startActivityForResult that the confirm tap causes; the array carries it
        // out of the lambda.
        idleUntil(() -> (started[0] = shadowOf(pay).getNextStartedActivityForResult()) != null);
        Activity unionPay = Screens.open(com.unionpay.uppay.PayActivity.class, started[0].intent);
        // Runs the UnionPay screen with that intent, then hands its result code and data back to
        // the plan screen the way a return from it would.
        shadowOf(pay).receiveResult(started[0].intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        assertEquals("用户取消了支付", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        MagicWandHttpCorner.refreshUser(pay);
        // The default is true, so only a stored false passes: the cancelled payment gave no VIP.
        assertFalse(MagicWandApplication.sp.getBoolean("isvip", true));
    }

    @Test
    public void aTipIsCancelledInWeChatAndFailsInAlipay() throws Exception {
        Screens.loggedIn();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package under that name makes the app treat WeChat as installed, so the
        // tip goes through WeChat pay.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        MagicWandReward reward = open(MagicWandReward.class, new Intent());
        LinearLayout amounts = reward.findViewById(R.id.rg_reason);
        // The check box in the first amount row's second cell; checking it starts payment straight
        // away, with no confirm tap.
        CheckBox five = (CheckBox) ((LinearLayout) ((LinearLayout) amounts.getChildAt(0)).getChildAt(1)).getChildAt(0);
        five.setChecked(true);
        Intent[] answer = new Intent[1];
        idleUntil(() -> (answer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Opens the WeChat result screen with the intent the app sent; it reports the cancel.
        Activity weChatAnswer = open(WXPayEntryActivity.class, answer[0]);
        assertEquals("微信支付:用户取消微信支付！", ((TextView) weChatAnswer.findViewById(R.id.tv_hint_msg)).getText().toString());
        tap(weChatAnswer, R.id.tv_confim2);
        // Closing the hint leaves the tip screen open for another try.
        assertFalse(reward.isFinishing());
        tap(reward, R.id.rb_alipay);
        // Unchecking and checking again fires the payment a second time, now by Alipay, which ends
        // in the failure toast.
        five.setChecked(false);
        five.setChecked(true);
        idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theVipCentreShowsTheEndDateAndRenews() throws Exception {
        Screens.loggedIn();
        // Grants 30 VIP days to the stored user id on the server; the refresh then stores the end
        // date locally.
        MagicWandApiServer.start().grantVip(Long.parseLong(MagicWandApplication.sp.getString("ub_id", "")), 30);
        MagicWandHttpCorner.refreshUser(RuntimeEnvironment.getApplication());
        Activity centre = open(MagicWandSystemzVipCenter.class, new Intent());
        assertTrue(centre.findViewById(R.id.ll_is_vip_box).isShown());
        assertEquals(MagicWandApplication.sp.getString("ub_vip_time", ""), ((TextView) centre.findViewById(R.id.tv_vip_time)).getText().toString());
        // The stored end date has the form yyyy-MM-dd.
        assertTrue(MagicWandApplication.sp.getString("ub_vip_time", "").matches("\\d{4}-\\d\\d-\\d\\d"));
        // Renewing opens the plan screen.
        tap(centre, R.id.bt_comfir);
        assertEquals(MagicWandZhifu.class, next().getClass());
    }
}

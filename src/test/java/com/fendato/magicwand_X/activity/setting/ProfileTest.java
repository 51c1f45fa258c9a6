/*
 * Exercises the personal-centre screens (signature, privacy choice, header background, profile
 * edit, avatar upload, award and the centre tab) under Robolectric against the API server started
 * in setUp. Each test works a screen through Screens, waits with idleUntil for the network, then
 * checks the saved value with server() and often in MagicWandApplication.sp as well. The user
 * logged in by setUp supplies the token that server() and the award test put in their requests.
 * The dialog-driven tests click the latest dialog's rows or buttons, and awardHint reads the
 * latest dialog's message.
 */
package com.fendato.magicwand_X.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.GridView;

import com.drabeno.widget.GroupItemWidgetEditText;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.activity.vip.MagicWandVipUserInfo;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.fendato.magicwand_X.fragment.MagicWandVIPFragment;
import com.fendato.magicwand_X.http.AccountTest;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.server.MagicWandApiServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal centre's screens and the account settings, against the API replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Reply of the login made in setUp; its token is used for every direct request to the server.
     */
    private JSONObject login;

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept, since no test here needs a phone code.
        MagicWandApiServer.start();
        login = Screens.loggedIn();
    }

    /** The user's info as the server now holds it. */
    private JSONObject server() throws Exception {
        // Unlike the settings tests' current(), it reads data.user_info with no state check, so a
        // refused token makes getJSONObject throw rather than return the reply.
        return MagicWandHttpClient.get("http://api.service.example/index.php/user/getCurrUserInfo?oauth_token="
                + AccountTest.token(login)).getJSONObject("data").getJSONObject("user_info");
    }

    @Test
    public void signatureIsSavedAndAnEmptyOneRefused() throws Exception {
        Activity screen = Screens.open(MagicWandSystemzPrivate.class, null);
        // A single space is refused just like an empty signature, and the toast is checked at once
        // because no request is sent.
        Screens.type(screen, R.id.et_gxqm_content, " ");
        Screens.tap(screen, R.id.tv_head_right);
        assertEquals("请输入个性签名", ShadowToast.getTextOfLatestToast());
        Screens.type(screen, R.id.et_gxqm_content, "每天进步一点");
        Screens.tap(screen, R.id.tv_head_right);
        // Waiting for the success toast makes sure the server has answered before the saved value
        // is read.
        Screens.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("每天进步一点", server().getString("mp_signature"));
        assertEquals("每天进步一点", MagicWandApplication.sp.getString("mp_signature", ""));
    }

    @Test
    public void privacyChoiceIsKept() throws Exception {
        Activity screen = Screens.open(MagicWandSystemzPrivateSetting.class, null);
        Screens.tap(screen, R.id.systemz_my_post);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list_view);
        // getView builds the third row (position 2) on its own, and clicking its radio stores "2",
        // the position's number.
        list.getAdapter().getView(2, null, list).findViewById(R.id.tv_hobby_radio).performClick();
        // The local preference is written only after the change is made, so waiting on it also
        // covers the server call.
        Screens.idleUntil(() -> "2".equals(MagicWandApplication.sp.getString("mp_attention_posts_setting", "")));
        assertEquals("2", server().getString("mp_attention_posts_setting"));
    }

    @Test
    public void headerBackgroundIsChosenAndApplied() throws Exception {
        Activity grid = Screens.open(MagicWandSystemzTpl.class, null);
        GridView gv = (GridView) grid.findViewById(R.id.gv_list);
        // Building the third grid item (position 2) and pressing its apply view opens a preview
        // whose backgroundid is 3, one more than the position.
        gv.getAdapter().getView(2, null, gv).findViewById(R.id.magicwand_menu_gridview_text_apply).performClick();
        Activity view = Screens.next();
        assertEquals(3, view.getIntent().getIntExtra("backgroundid", 0));
        Screens.tap(view, R.id.bt_apply);
        // The stored id becomes 3 only after applying, and then the server and the finished
        // preview are checked as well.
        Screens.idleUntil(() -> MagicWandApplication.sp.getInt("backgroundid", 0) == 3);
        assertEquals(3, server().getInt("mp_backgroundid"));
        assertTrue(view.isFinishing());
    }

    @Test
    public void profileIsEditedAndABadMailRefused() throws Exception {
        Activity screen = Screens.open(MagicWandVipUserInfo.class, null);
        // This first tap on the header's right button comes before any field is set; the two later
        // taps are the ones that submit.
        Screens.tap(screen, R.id.tv_head_right);
        ((GroupItemWidgetEditText) screen.findViewById(R.id.rl_user_info_nickname)).setDesVal("小明同学");
        ((GroupItemWidgetEditText) screen.findViewById(R.id.rl_user_info_mail)).setDesVal("xiaoming");
        Screens.type(screen, R.id.et_inter, "喜欢跑步");
        Screens.tap(screen, R.id.tv_head_right);
        // "xiaoming" has no '@', so the mail is refused on the screen and the toast shows at once.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        ((GroupItemWidgetEditText) screen.findViewById(R.id.rl_user_info_mail)).setDesVal("xm@mail.example");
        Screens.tap(screen, R.id.tv_head_right);
        Screens.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject info = server();
        assertEquals("小明同学", info.getString("ub_nickname"));
        assertEquals("xm@mail.example", info.getString("ub_mail"));
        assertEquals("喜欢跑步", info.getString("mp_myintro"));
        // After saving, the nickname row shows the value the server now holds.
        assertEquals("小明同学", ((GroupItemWidgetUserinfo) screen.findViewById(R.id.rl_user_info_nickname)).getDesVal());
    }

    @Test
    public void avatarIsUploadedFromTheGalleryAndCrop() throws Exception {
        Activity screen = Screens.open(MagicWandSystemzPrivate.class, null);
        Screens.tap(screen, R.id.ib_camera);
        // The dialog's gallery option starts a screen for a result, which is then answered by hand
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.vip_user_details_image_dialog_xiangji).performClick();
        File picked = new File(MagicWandApi.PICTURE, "picked.jpg");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
        // The first started-for-result intent is the gallery pick; it is answered with the URI of
        // the file written above.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Picking then starts a crop whose EXTRA_OUTPUT names the file the crop should write; the
        // picked bytes are copied there to stand for the cropped image.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picked.toPath(), new File(output.getPath()).toPath());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", output));
        // The avatar preference becomes an http address only after the upload has been answered.
        Screens.idleUntil(() -> MagicWandApplication.sp.getString("avatar", "").startsWith("http"));
        String avatar = server().getString("avatar");
        assertEquals(avatar, MagicWandApplication.sp.getString("avatar", ""));
        // The file is fetched back from the server address and must match the picked bytes
        // exactly, so the upload is checked byte for byte.
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(Files.readAllBytes(picked.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void theAwardWaitsForAFilledProfileAndIsGivenOnce() throws Exception {
        Activity tab = Screens.show(new MagicWandVIPFragment());
        Screens.tap(tab, R.id.ib_get_gift);
        // Before the profile is filled, the award dialog asks for the profile to be completed.
        Screens.idleUntil(() -> "请先完善个人资料".equals(awardHint()));
        // The profile is filled by a direct request rather than through screens; %40 encodes the
        // '@' of the mail, and each of the seven mp_ fields below gets "x".
        StringBuilder fill = new StringBuilder("http://api.service.example/index.php/user/newUpdateUserInfo?ub_mail=a%40mail.example&oauth_token=" + AccountTest.token(login));
        for (String field : "mp_hometown mp_nowcity mp_myintro mp_likebook mp_likesports mp_likeword mp_likefilm".split(" ")) {
            fill.append('&').append(field).append("=x");
        }
        MagicWandHttpClient.get(fill.toString());
        Screens.tap(tab, R.id.ib_get_gift);
        // The second tap grants the award, and the third shows it was already claimed, so the
        // award is given only once.
        Screens.idleUntil(() -> "领取成功".equals(awardHint()));
        Screens.tap(tab, R.id.ib_get_gift);
        Screens.idleUntil(() -> "已经领取过奖励".equals(awardHint()));
    }

    /**
     * Returns the latest dialog's message, or "" before any dialog, so a wait on it simply goes on
     * until the dialog appears.
     */
    private static String awardHint() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void personalCentreShowsTheUserAndOpensItsScreens() throws Exception {
        // The avatar address points at the API server, so the tab looks its picture up there when
        // it shows.
        MagicWandApplication.sp.edit().putString("avatar", "http://api.service.example/upload/none.jpg").commit();
        Activity tab = Screens.show(MagicWandVIPFragment.newInstance());
        assertEquals(MagicWandApplication.sp.getString("ub_nickname", ""), ((TextView) tab.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("暂无签名", ((TextView) tab.findViewById(R.id.tv_mp_sign)).getText().toString());
        // The post count comes from the server and lands in the row's child with id 1000; a new
        // user has posted 0 times.
        Screens.idleUntil(() -> "发布0个帖子".equals(((TextView) tab.findViewById(R.id.rl_user_info_my_post_post).findViewById(1000)).getText().toString()));
        Screens.tap(tab, R.id.iv_zoom);
        assertEquals(MagicWandSystemzTpl.class, Screens.next().getClass());
        Screens.tap(tab, R.id.ll_mp_sign);
        assertEquals(MagicWandSystemzPrivate.class, Screens.next().getClass());
        Screens.tap(tab, R.id.rl_user_info_info);
        assertEquals(MagicWandVipUserInfo.class, Screens.next().getClass());
        Screens.tap(tab, R.id.iv_head);
        // The menu is taken from the dialog the head tap opened; the same dialog is kept as choice
        // for the check below.
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        Dialog choice = ShadowDialog.getLatestDialog();
        menu.getAdapter().getView(1, null, menu).findViewById(R.id.tv_hobby_radio).performClick();
        // Lets the click's pending work run, so the dialog it opens exists before the check.
        Screens.idle();
        // Choosing row 1 opens a different dialog that is showing, not the menu again.
        assertTrue(ShadowDialog.getLatestDialog() != choice && ShadowDialog.getLatestDialog().isShowing());
    }
}

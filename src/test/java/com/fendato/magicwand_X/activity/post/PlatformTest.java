package com.fendato.magicwand_X.activity.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.framework.xmpp.XmppConnectionManager;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.Configuration;
import com.drabeno.widget.ListViewNoScroll;
import com.drabeno.widget.swipe.SwipeMenuListView;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;
import com.fendato.magicwand_X.http.AccountTest;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.server.BarArea;
import com.fendato.magicwand_X.server.MagicWandApiServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    /** A call to the API as this user, answered data. */
    private static JSONObject call(JSONObject as, String route) throws Exception {
        return MagicWandHttpClient.get(Configuration.apiUrl + route + "&oauth_token=" + AccountTest.token(as)).optJSONObject("data");
    }

    /** A moderator deletes the user's post: the platform's message is listed, its profile shows, and an appeal is sent from it. */
    @Test
    public void aDeletedPostIsToldByThePlatformWhoseMessageTakesAnAppeal() throws Exception {
        JSONObject owner = AccountTest.login(AccountTest.register("secret1"), "secret1");
        String name = "吧" + System.nanoTime();
        call(owner, "Bar/createBar?pb_name=" + name);
        long bar = call(owner, "Bar/searchBar?keyword=" + name).getJSONArray("datas").getJSONObject(0).getLong("pb_id");
        JSONObject me = Screens.loggedIn();
        call(me, "Bar/followBar?pb_id=" + bar);
        MagicWandApiServer.start().area(BarArea.class).setExperience(Screens.id(me), bar, 10);
        call(me, "Posts/pubSubjectPost?pt_title=t&pt_content=c&pb_id=" + bar);
        long post = call(me, "Posts/getUserPubPostList?fid=" + Screens.id(me)).getJSONArray("datas").getJSONObject(0).getLong("pt_id");
        Screens.chatLogin();
        call(owner, "Posts/delPosts?pt_id=" + post);

        MagicWandPostChatList chats = Screens.open(MagicWandPostChatList.class, new Intent());
        SwipeMenuListView rows = (SwipeMenuListView) chats.findViewById(R.id.smlv_list);
        // the row is the platform's once the sender's info has come
        Screens.idleUntil(() -> rows.getAdapter().getCount() == 1 && ((Friend) rows.getAdapter().getItem(0)).ub_chat_type > 0);
        rows.performItemClick(null, 0, 0);
        Screens.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity system = Screens.next();
        ListView messages = ((PullToRefreshListView) system.findViewById(R.id.lv_view)).getRefreshableView();
        int first = messages.getHeaderViewsCount();
        Screens.idleUntil(() -> messages.getAdapter().getCount() > first);
        Screens.tap(system, R.id.tv_head_right);
        Activity profile = Screens.next();
        TextView intro = (TextView) profile.findViewById(R.id.tv_function_intro);
        Screens.idleUntil(() -> intro.getText().toString().equals("发送帖子管理的通知和申诉的结果。"));

        messages.getAdapter().getView(first, null, messages).findViewById(R.id.tv_chat_content).performClick();
        ListViewNoScroll options = (ListViewNoScroll) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        options.getAdapter().getView(0, null, options).findViewById(R.id.tv_hobby_radio).performClick();
        Screens.idle();
        Activity apply = Screens.next();
        Screens.tap(apply, R.id.tv_head_right);
        assertFalse(apply.isFinishing());
        Screens.type(apply, R.id.et_validation, "没有违规");
        Screens.tap(apply, R.id.tv_head_right);
        Screens.idleUntil(apply::isFinishing);
        JSONArray told = call(me, "friend/getPlatformMessageList?plat_ub_id=1000").getJSONArray("datas");
        assertEquals("申诉已提交", told.getJSONObject(1).getString("upm_title"));
    }

    @After
    public void close() {
        XmppConnectionManager.getInstance().disconnect();
    }
}

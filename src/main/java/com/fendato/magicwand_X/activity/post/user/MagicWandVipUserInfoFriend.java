/*
 * Shows a friend's profile as a read-only screen. onCreate takes the "friend" intent extra, parses
 * it into a JSON object and builds a Friend from it. If parsing fails, it shows a toast and
 * closes. _initView then builds the title from the raw JSON and fills the inherited profile rows
 * from the Friend fields, turning off each row's arrow and showing a placeholder text where a
 * field is empty.
 */
package com.fendato.magicwand_X.activity.post.user;

import android.os.Bundle;
import android.view.View;

import com.drabeno.entity.FieldVal;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.vip.MagicWandVipUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 魔杖X 好友资料查看
 */
public class MagicWandVipUserInfoFriend extends MagicWandVipUserInfo {
    /**
     * Parsed form of the friend extra. _initView reads ub_sex from it for the title, while the
     * rows read the Friend built from this same object.
     */
    private JSONObject data;
    private String friendStr;
    private Friend friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the launching intent carries extras. getExtras() returns null when there are
        // none, and this call would then throw before any parsing.
        friendStr = getIntent().getExtras().getString("friend");
        Response res = new Response(friendStr);
        try {
            data = res.asJSONObject();
            friend = new Friend(data);
        } catch (DrabenoException e) {
            e.printStackTrace();
            toast("查看资料失败，请重试！");
            finish();
            return;
        }
        // The view setup runs inside a Runnable. A JSONException there, such as a missing ub_sex
        // key, is only printed, and any rows after that point stay unfilled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    _initView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private void _initView() throws JSONException {
        String sexDes = "";

        // Any value other than "0", including an empty string, picks the second pronoun.
        if (data.getString("ub_sex").equals("0")) {
            sexDes = "他";
        } else sexDes = "她";
        setTitle(sexDes + "资料");
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_head_right).setVisibility(View.GONE);
        rl_user_info_nickname = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_nickname);
        // Each setter returns the widget, which lets the calls chain. Appending "" turns a null
        // user into the text "null".
        rl_user_info_nickname.setImageArr(false).setDesVal(friend.getUser() + "");
        rl_user_info_birthday = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_birthday);
        // Every row below follows the same rule: when FieldVal.value of the field equals "", the
        // placeholder is shown, otherwise the raw field. Only the birthday and sex rows also get
        // setOnClickListener(null).
        rl_user_info_birthday.setImageArr(false).setDesVal(FieldVal.value(friend.ub_birthday).equals("") ? "未填写" : friend.ub_birthday).setOnClickListener(null);
        rl_user_info_sex = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_sex);
        // Unlike the title, this reads Friend.ub_sex and calls equals on it directly, so that
        // field must be non-null. "0" maps to the first label and every other value to the second.
        rl_user_info_sex.setImageArr(false).setDesVal(friend.ub_sex.equals("0") ? "男" : "女").setOnClickListener(null);
        rl_user_info_mail = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_mail);
        String mail = friend.ub_mail;
        rl_user_info_mail.setImageArr(false).setDesVal(FieldVal.value(mail).equals("") ? "未绑定" : mail);
        rl_user_info_hometown = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_hometown);
        rl_user_info_hometown.setImageArr(false).setDesVal(FieldVal.value(friend.mp_hometown).equals("") ? "未填写" : friend.mp_hometown);
        rl_user_info_city = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_city);
        rl_user_info_city.setImageArr(false).setDesVal(FieldVal.value(friend.mp_nowcity).equals("") ? "未填写" : friend.mp_nowcity);
        rl_user_info_introduce = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_introduce);
        // The five free-text rows also set a label through setDes with 145 and pass 19 to
        // setDesVal. Apart from that they use the same placeholder rule.
        rl_user_info_introduce
                .setImageArr(false)
                .setDes("自我描述", 145).setDesVal(FieldVal.value(friend.mp_myintro).equals("") ? "未填写" : friend.mp_myintro, 19);
        rl_user_info_look_book = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_look_book);
        rl_user_info_look_book
                .setImageArr(false)
                .setDes("爱看的书", 145).setDesVal(FieldVal.value(friend.mp_likebook).equals("") ? "未填写" : friend.mp_likebook, 19);
        rl_user_info_like_sport = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_like_sport);
        rl_user_info_like_sport
                .setImageArr(false)
                .setDes("喜欢的运动", 145).setDesVal(FieldVal.value(friend.mp_likesports).equals("") ? "未填写" : friend.mp_likesports, 19);
        rl_user_info_like_quotes = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_like_quotes);
        rl_user_info_like_quotes
                .setImageArr(false)
                .setDes("最喜欢的一句话", 145).setDesVal(FieldVal.value(friend.mp_likeword).equals("") ? "未填写" : friend.mp_likeword, 19);
        rl_user_info_movie = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_movie);
        rl_user_info_movie
                .setImageArr(false)
                .setDes("喜欢的电影、电视剧", 145).setDesVal(FieldVal.value(friend.mp_likefilm).equals("") ? "未填写" : friend.mp_likefilm, 19);
    }

}

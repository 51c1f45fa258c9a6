/*
 * A bar record stored in the Bar table; its FieldInfo fields hold the bar's details and the
 * logged-in user's flags within it, and the JSON constructor hands the object to DrabenoEntity.
 */
package com.drabeno.framework.xmpp.entity;

import com.drabeno.entity.DrabenoEntity;

import org.json.JSONObject;

@DrabenoEntity.TableInfo(tableName = "Bar")
public class Bar extends DrabenoEntity {

    private static final long serialVersionUID = 1L;

    public Bar(JSONObject obj) {
        super(obj);
    }

    @FieldInfo
    public long pb_id;
    @FieldInfo
    public long pb_ctime;
    @FieldInfo
    public String pb_name;
    @FieldInfo
    public String pb_descriptin;
    @FieldInfo
    public String pb_pic;
    @FieldInfo
    public int pb_posts_count;
    @FieldInfo
    public int pb_attention_count;
    @FieldInfo
    public String RecommendDes;
    @FieldInfo
    public int isfollow;
    @FieldInfo
    public int mp_level;
    @FieldInfo
    public String pb_count_des;
    @FieldInfo
    public int isSignin;//0:没签到，1：已签到
    @FieldInfo
    public int is_canpub_post;//0不能发表话题，1可以发表
    @FieldInfo
    public int is_canpubvote_post;//是否能发表投票
    @FieldInfo
    public int show_checkcode;//登陆后是否显示验证码
    @FieldInfo
    public int pm_to_pbr_id;//登录用户在吧中的身份

    public Bar() {
    }
}

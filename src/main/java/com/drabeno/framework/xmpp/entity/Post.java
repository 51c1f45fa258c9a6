/*
 * A bar post record in the Post table that also carries advertisement fields prefixed pba_, vote
 * settings, and location and attachment strings. Two helpers pick a marker string from the top and
 * dig flags.
 */
package com.drabeno.framework.xmpp.entity;

import com.drabeno.entity.DrabenoEntity;

import org.json.JSONObject;

@DrabenoEntity.TableInfo(tableName = "Post")
public class Post extends DrabenoEntity {

    private static final long serialVersionUID = 1L;
    @FieldInfo
    public long pt_to_pbid;
    @FieldInfo
    public long pb_id;
    @FieldInfo
    public String pb_name;
    @FieldInfo
    public String pb_count_des;
    @FieldInfo
    public long pt_ctime;
    @FieldInfo
    public long pt_id;
    @FieldInfo
    public long pt_to_ub_id;
    @FieldInfo
    public long pt_to_ab_id;
    @FieldInfo
    public String pt_title;
    @FieldInfo
    public String pt_content;
    @FieldInfo
    public String publisher;

    @FieldInfo
    public int pt_reply_count;
    @FieldInfo
    public int pt_isdel;
    @FieldInfo
    public int pt_istop;
    @FieldInfo
    public int pt_isdig;
    @FieldInfo
    public int pt_isrecommend;
    @FieldInfo
    public int pt_ishot;
    @FieldInfo
    public long pt_recommend_time;
    @FieldInfo
    public long pt_toptime;

    @FieldInfo
    public int isAd;
    @FieldInfo
    public int pba_sort;
    @FieldInfo
    public int pmct_id;
    @FieldInfo
    public int pmct_mark;

    @FieldInfo
    public int pt_type;
    @FieldInfo
    public int pt_vote_expiration;
    @FieldInfo
    public int pt_vote_ismulti;
    @FieldInfo
    public int pt_vote_anonymous;
    @FieldInfo
    public int isVote;
    //0为没收藏，1为已收藏
    @FieldInfo
    public int post_iscollect;
    //投票使用字段
    @FieldInfo
    public String posts_votes;

    //广告
    @FieldInfo
    public int pba_id;
    @FieldInfo
    public int pba_clinet_type;
    @FieldInfo
    public int pba_to_pb_id;
    @FieldInfo
    public String pba_adv_name;
    @FieldInfo
    public String pba_adv_logo;
    @FieldInfo
    public long pba_start_time;
    @FieldInfo
    public long pba_end_time;
    @FieldInfo
    public long pba_ctime;
    @FieldInfo
    public String pba_title;
    @FieldInfo
    public String pba_pic;
    @FieldInfo
    public String pba_url;
    //photo
    @FieldInfo
    public String at_user;
    @FieldInfo
    public String pt_adsress;
    @FieldInfo
    public String pt_long;
    @FieldInfo
    public String pt_lat;
    @FieldInfo
    public String pt_at;
    @FieldInfo
    public String pt_attach;

    //photo显示
    public boolean isClick = false;

    @FieldInfo
    public int member_pr_id;//用户在吧中的角色
    @FieldInfo
    public int pm_isbacklist;
    @FieldInfo
    public int pm_isclosing;
    @FieldInfo
    public int is_canreport_post;


    /**
     * The JSON constructor passes the object to DrabenoEntity; the no-argument constructor leaves
     * every field at its default.
     */
    public Post(JSONObject obj) {
        super(obj);
    }

    public Post() {
    }

    /**
     * Chooses the marker from pt_istop and pt_isdig, each counting only when positive: both give
     * sns_dj, top alone gives sns_d, dig alone gives sns_j, and neither gives the empty string.
     * For example, pt_istop 1 and pt_isdig 0 gives sns_d.
     */
    public String getTopORDig() {
        if (pt_istop > 0 && pt_isdig > 0) {
            return "sns_dj";
        } else if (pt_istop > 0) {
            return "sns_d";
        } else if (pt_isdig > 0) {
            return "sns_j";
        } else {
            return "";
        }
    }

    /**
     * Looks only at pt_isdig, so a post that is both topped and dug gets sns_j here rather than
     * sns_dj.
     */
    public String getTopORDig2() {
        if (pt_isdig > 0) {
            return "sns_j";
        } else {
            return "";
        }
    }
}

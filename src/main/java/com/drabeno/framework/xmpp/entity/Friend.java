/*
 * A contact record in the friend table, holding profile, chat-setting and relationship fields. It
 * also has helpers that reformat its date strings and choose a display name. Every field except
 * isSelected carries FieldInfo.
 */
package com.drabeno.framework.xmpp.entity;

import com.drabeno.entity.FieldVal;
import com.drabeno.entity.DrabenoEntity;

import org.json.JSONObject;

@DrabenoEntity.TableInfo(tableName = "friend")
public class Friend extends DrabenoEntity {

    private static final long serialVersionUID = 1L;

    @FieldInfo
    public String ab_name;
    @FieldInfo
    public String ab_title;
    @FieldInfo
    public String avatar;
    @FieldInfo
    public String body;
    @FieldInfo
    public String cb_title;
    @FieldInfo
    public int cb_to_area;
    @FieldInfo
    public long ctime;
    @FieldInfo
    public String ff_initial;
    @FieldInfo
    public boolean isvip;
    @FieldInfo
    public int isFriend;
    @FieldInfo
    public int mp_backgroundid;
    @FieldInfo
    public String mp_likeword;
    @FieldInfo
    public String mp_nowcity;
    @FieldInfo
    public String mp_hometown;
    @FieldInfo
    public String mp_likefilm;
    @FieldInfo
    public String mp_likebook;
    @FieldInfo
    public String mp_likesports;
    @FieldInfo
    public String mp_signature;
    @FieldInfo
    public String mp_myintro;
    @FieldInfo
    public String mp_level;
    @FieldInfo
    public String uc_notes;
    @FieldInfo
    public String pm_jointime;
    @FieldInfo
    public int isFollow;
    @FieldInfo
    public String ub_birthday;
    @FieldInfo
    public int ub_chat_type;
    @FieldInfo
    public int ub_class;
    @FieldInfo
    public int ub_id;
    @FieldInfo
    public String ub_mail;
    @FieldInfo
    public String ub_name;
    @FieldInfo
    public String ub_nameshow;
    @FieldInfo
    public String ub_nickname;
    @FieldInfo
    public int ub_online;
    @FieldInfo
    public String ub_sex;
    @FieldInfo
    public int ub_status;
    @FieldInfo
    public int ub_time_active;
    @FieldInfo
    public String ub_time_register;
    @FieldInfo
    public int ub_to_channel;
    @FieldInfo
    public int user_week_day;
    @FieldInfo
    public int us_week;
    @FieldInfo
    public int us_week_start;
    @FieldInfo
    public String us_time_start;
    @FieldInfo
    public int uc_isdisturb;
    @FieldInfo
    public int uc_isalert;
    @FieldInfo
    public int uc_istop;
    @FieldInfo
    public int uc_toptime;
    @FieldInfo
    public int uc_to_fub;
    @FieldInfo
    public int uc_to_ub;
    @FieldInfo
    public int mp_at_alert;
    @FieldInfo
    public int mp_reply_alert;
    @FieldInfo
    public int isRead;

    /**
     * This field has no FieldInfo, unlike every other field here.
     */
    public int isSelected;

    public Friend(JSONObject obj) {
        super(obj);
    }

    public Friend() {
    }

    /**
     * Returns ub_birthday with every dash turned into a slash, so a-b-c becomes a/b/c; when
     * ub_birthday is null, the exception is caught and the empty string is returned.
     */
    public String ub_birthday() {
        try {
            return ub_birthday.replace("-", "/");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Turns dashes into slashes and keeps only the part before the first space, so "a-b-c d" gives
     * "a/b/c". A value with no space is returned whole, and null yields the empty string.
     */
    public String ub_time_register() {
        try {
            return ub_time_register.replace("-", "/").split(" ")[0];
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 联系人名称
     */
    public String getUser(){
        // Prefers a non-empty ub_nickname and otherwise uses ub_name; because of the + "", a null
        // ub_name comes back as the text null rather than a null reference.
        return (ub_nickname != null && !ub_nickname.equals("")? ub_nickname + "" :ub_name + "");
    }

    /**
     * 联系人备注
     */
    public String getUserNotes() {
        // Returns uc_notes unless FieldVal.value of it equals the empty string, in which case it
        // makes the same choice as getUser.
        return FieldVal.value(uc_notes).equals("") ? (ub_nickname != null && !ub_nickname.equals("")? ub_nickname + "" :ub_name + "") : uc_notes + "";
    }
}

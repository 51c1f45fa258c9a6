/*
 * Holds a user's account data plus the us_ and week fields, all behind plain getters and setters
 * that store and return values with no checks. Unset strings read as null and unset ints read as
 * 0. In the user table created by MySQLiteOpenHelper, the columns are avatar plus ub_id through
 * ub_one_code in this class's declaration order, minus ub_birthday. So ub_birthday, ub_nickname,
 * ab_title, ub_alert and every us_ and week field have no column there.
 */
package com.fendato.magicwand_X.data;

import java.io.Serializable;

public class MagicWandUserData implements Serializable {

    /**
     * Kept at 1 so edits to the member list do not change the serialization identity; altering it
     * breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    private String avatar;

    private String ub_id;
    private String ub_name;
    private String ub_mail;
    private String ub_mail_test;
    private String ub_phone;
    private String ub_sex;
    private String ub_invitation_code;
    private String ub_to_channel;
    /**
     * This and the other int fields (ub_register_end, ub_status, ub_online, ub_chat, ub_class,
     * ub_lock) are int here but TEXT columns in the user table, so copying between the two needs a
     * conversion. Each reads 0 until set, which cannot be told apart from an explicit 0.
     */
    private int ub_to_degree;
    private int ub_register_end;
    private int ub_status;
    private int ub_online;
    private int ub_chat;
    private String ub_time_register;
    private String ub_time_active;
    private int ub_class;
    private String ub_birthday;
    /**
     * Times and dates such as this one are kept as unparsed strings, so no format is enforced and
     * any ordering by them is textual.
     */
    private String ub_vip_time;
    private int ub_lock;
    private String ub_robot;
    private String ub_manager_channel;
    private String ub_teach_exp;
    private String ub_one_code;
    private String ub_nickname;
    private String ab_title;

    /**
     * Every field from here through week_stage is a String, even where a name suggests a number,
     * so any numeric use needs parsing by the caller.
     */
    private String us_week;
    private String us_time_start;
    private String us_week_start;
    private String user_week_day;
    private String us_stage;
    private String us_end;
    private String ac;
    private String user_train_pass;
    private String week_count;
    private String week_stage;

    public String getAb_title() {
        return ab_title;
    }

    public void setAb_title(String ab_title) {
        this.ab_title = ab_title;
    }

    /**
     * This getter sits apart from its setter, setUb_to_degree, further down; both touch only this
     * field.
     */
    public int getUb_to_degree() {
        return ub_to_degree;
    }

    public String getUs_week() {
        return us_week;
    }

    public void setUs_week(String us_week) {
        this.us_week = us_week;
    }

    public String getUs_time_start() {
        return us_time_start;
    }

    public void setUs_time_start(String us_time_start) {
        this.us_time_start = us_time_start;
    }

    public String getUs_week_start() {
        return us_week_start;
    }

    public void setUs_week_start(String us_week_start) {
        this.us_week_start = us_week_start;
    }

    public String getUser_week_day() {
        return user_week_day;
    }

    public void setUser_week_day(String user_week_day) {
        this.user_week_day = user_week_day;
    }

    public String getUs_stage() {
        return us_stage;
    }

    public void setUs_stage(String us_stage) {
        this.us_stage = us_stage;
    }

    public String getUs_end() {
        return us_end;
    }

    public void setUs_end(String us_end) {
        this.us_end = us_end;
    }

    /**
     * Plain string holder; no other member of the class reads or writes it.
     */
    public String getAc() {
        return ac;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public String getUser_train_pass() {
        return user_train_pass;
    }

    public void setUser_train_pass(String user_train_pass) {
        this.user_train_pass = user_train_pass;
    }

    public String getWeek_count() {
        return week_count;
    }

    public void setWeek_count(String week_count) {
        this.week_count = week_count;
    }

    public String getWeek_stage() {
        return week_stage;
    }

    public void setWeek_stage(String week_stage) {
        this.week_stage = week_stage;
    }

    /**
     * Accepts any int value; no range is checked.
     */
    public void setUb_to_degree(int ub_to_degree) {
        this.ub_to_degree = ub_to_degree;
    }

    public int getUb_register_end() {
        return ub_register_end;
    }

    public void setUb_register_end(int ub_register_end) {
        this.ub_register_end = ub_register_end;
    }

    public int getUb_status() {
        return ub_status;
    }

    public void setUb_status(int ub_status) {
        this.ub_status = ub_status;
    }

    public int getUb_online() {
        return ub_online;
    }

    public void setUb_online(int ub_online) {
        this.ub_online = ub_online;
    }

    public int getUb_chat() {
        return ub_chat;
    }

    public void setUb_chat(int ub_chat) {
        this.ub_chat = ub_chat;
    }

    public int getUb_class() {
        return ub_class;
    }

    public void setUb_class(int ub_class) {
        this.ub_class = ub_class;
    }

    public int getUb_lock() {
        return ub_lock;
    }

    public void setUb_lock(int ub_lock) {
        this.ub_lock = ub_lock;
    }

    public String getUb_id() {
        return ub_id;
    }

    public void setUb_id(String ub_id) {
        this.ub_id = ub_id;
    }

    public String getUb_name() {
        return ub_name;
    }

    public void setUb_name(String ub_name) {
        this.ub_name = ub_name;
    }

    public String getUb_nickname() {
        return ub_nickname;
    }

    public void setUb_nickname(String ub_nickname) {
        this.ub_nickname = ub_nickname;
    }

    public String getUb_mail() {
        return ub_mail;
    }

    public void setUb_mail(String ub_mail) {
        this.ub_mail = ub_mail;
    }

    public String getUb_mail_test() {
        return ub_mail_test;
    }

    public void setUb_mail_test(String ub_mail_test) {
        this.ub_mail_test = ub_mail_test;
    }

    public String getUb_phone() {
        return ub_phone;
    }

    public void setUb_phone(String ub_phone) {
        this.ub_phone = ub_phone;
    }

    public String getUb_sex() {
        return ub_sex;
    }

    public void setUb_sex(String ub_sex) {
        this.ub_sex = ub_sex;
    }

    public String getUb_birthday() {
        return ub_birthday;
    }

    public void setUb_birthday(String ub_birthday) {
        this.ub_birthday = ub_birthday;
    }

    public String getUb_invitation_code() {
        return ub_invitation_code;
    }

    public void setUb_invitation_code(String ub_invitation_code) {
        this.ub_invitation_code = ub_invitation_code;
    }

    /**
     * These accessors use a lowercase prefix (setub_alert, getub_alert), unlike the rest of the
     * class, so callers must use these exact names.
     */
    public void setub_alert(String ub_alert) {
        this.ub_alert = ub_alert;
    }

    /**
     * Declared public and placed between methods, so code can also change it directly, bypassing
     * setub_alert; it is the only public instance field in the class.
     */
    public String ub_alert;
    public String getub_alert(){
        return ub_alert;
    }

    public String getUb_to_channel() {
        return ub_to_channel;
    }

    public void setUb_to_channel(String ub_to_channel) {
        this.ub_to_channel = ub_to_channel;
    }

    public String getUb_time_register() {
        return ub_time_register;
    }

    public void setUb_time_register(String ub_time_register) {
        this.ub_time_register = ub_time_register;
    }

    public String getUb_time_active() {
        return ub_time_active;
    }

    public void setUb_time_active(String ub_time_active) {
        this.ub_time_active = ub_time_active;
    }

    public String getUb_vip_time() {
        return ub_vip_time;
    }

    public void setUb_vip_time(String ub_vip_time) {
        this.ub_vip_time = ub_vip_time;
    }

    public String getUb_robot() {
        return ub_robot;
    }

    public void setUb_robot(String ub_robot) {
        this.ub_robot = ub_robot;
    }

    public String getUb_manager_channel() {
        return ub_manager_channel;
    }

    public void setUb_manager_channel(String ub_manager_channel) {
        this.ub_manager_channel = ub_manager_channel;
    }

    public String getUb_teach_exp() {
        return ub_teach_exp;
    }

    public void setUb_teach_exp(String ub_teach_exp) {
        this.ub_teach_exp = ub_teach_exp;
    }

    public String getUb_one_code() {
        return ub_one_code;
    }

    public void setUb_one_code(String ub_one_code) {
        this.ub_one_code = ub_one_code;
    }

    /**
     * avatar is the last column of the user table and the only one there, besides _id, without the
     * ub_ prefix.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Static and returns the constant 1 for callers without an instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}

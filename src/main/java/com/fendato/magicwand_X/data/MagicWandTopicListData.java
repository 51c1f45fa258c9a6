/*
 * Carries one entry of a topic list as strings, with ordering and caching fields alongside the
 * content fields. Every field here has a same-named column in the cache_1 table laid out by
 * MySQLiteOpenHelper, which adds only user_id. Values pass through the accessors unchanged, and
 * unset fields read as null.
 */
package com.fendato.magicwand_X.data;

import java.io.Serializable;

public class MagicWandTopicListData implements Serializable {
    private static final long serialVersionUID = 1L;

    private  String sort ;//缓存用的
    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * Unlike the rest, these two are public and have no getters or setters, so code reads and
     * writes them directly.
     */
    public String tb_is_top;
    public String tb_order;

    private String tb_id;
    private String tb_title;
    private String tb_content_name;
    private String tb_content;
    private String tb_image;
    private String tb_time_post;
    private String tb_to_week;//第几周的list 缓存用
    public String getTb_to_week() {
        return tb_to_week;
    }

    public void setTb_to_week(String tb_to_week) {
        this.tb_to_week = tb_to_week;
    }

    public String getTb_id() {
        return tb_id;
    }

    public void setTb_id(String tb_id) {
        this.tb_id = tb_id;
    }

    public String getTb_title() {
        return tb_title;
    }

    public void setTb_title(String tb_title) {
        this.tb_title = tb_title;
    }

    public String getTb_content_name() {
        return tb_content_name;
    }

    public void setTb_content_name(String tb_content_name) {
        this.tb_content_name = tb_content_name;
    }

    public String getTb_content() {
        return tb_content;
    }

    public void setTb_content(String tb_content) {
        this.tb_content = tb_content;
    }

    public String getTb_image() {
        return tb_image;
    }

    public void setTb_image(String tb_image) {
        this.tb_image = tb_image;
    }

    public String getTb_time_post() {
        return tb_time_post;
    }

    public void setTb_time_post(String tb_time_post) {
        this.tb_time_post = tb_time_post;
    }

    /**
     * Static, so it reports the class constant 1 without needing an instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}

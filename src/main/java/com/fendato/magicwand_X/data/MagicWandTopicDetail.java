/*
 * Holds one topic's detail fields as plain strings. Each field has a getter and setter with no
 * validation or conversion, so values stay exactly as assigned and unset fields read as null.
 * Being Serializable, whole instances can be written out and restored. Five of its fields (tb_id,
 * tb_image, tb_content, url and is_img) share names with columns of the cache_2 table that
 * MySQLiteOpenHelper creates.
 */
package com.fendato.magicwand_X.data;

import java.io.Serializable;

public class MagicWandTopicDetail implements Serializable {

    /**
     * Fixed at 1 so the serialization identity does not change when members are edited; changing
     * it makes instances written before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String tb_id;
    private String tb_title;
    private String tb_content_name;
    private String tb_content;
    private String tb_image;

    private String tb_time_post;

    private String url;
    private String is_img;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIs_img() {
        return is_img;
    }

    public void setIs_img(String is_img) {
        this.is_img = is_img;
    }


}

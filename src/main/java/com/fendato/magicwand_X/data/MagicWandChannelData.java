/*
 * Carries one training channel as plain strings, each set through its own setter; only id, logo,
 * title, content, area and legal can be read back, while url, is_img, cb_age and cb_sex are only
 * stored.
 */
package com.fendato.magicwand_X.data;

import java.io.Serializable;

/**
 * A training channel, a row of the channellist table; handed between screens as the "data" extra.
 */
public class MagicWandChannelData implements Serializable {

	/**
	 * A fixed serialVersionUID stops Java serialization from computing one from the class shape,
	 * so a change to the class does not by itself make a stored or passed object unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String and stays null until its setter runs; values such as cb_id are kept
	 * as text, not numbers.
	 */
	private String cb_id;
	private String cb_logo;
	private String cb_title;
	private String url;
	private String is_img;
	private String cb_age;
	private String cb_content;
	private String cb_sex;
	private String cb_to_area;
	private String legal;

	public String getCb_id() {
		return cb_id;
	}

	public void setCb_id(String cb_id) {
		this.cb_id = cb_id;
	}

	public String getCb_logo() {
		return cb_logo;
	}

	public void setCb_logo(String cb_logo) {
		this.cb_logo = cb_logo;
	}

	public String getCb_title() {
		return cb_title;
	}

	public void setCb_title(String cb_title) {
		this.cb_title = cb_title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIs_img(String is_img) {
		this.is_img = is_img;
	}

	public void setCb_age(String cb_age) {
		this.cb_age = cb_age;
	}

	public String getCb_content() {
		return cb_content;
	}

	public void setCb_content(String cb_content) {
		this.cb_content = cb_content;
	}

	public void setCb_sex(String cb_sex) {
		this.cb_sex = cb_sex;
	}

	public String getCb_to_area() {
		return cb_to_area;
	}

	public void setCb_to_area(String cb_to_area) {
		this.cb_to_area = cb_to_area;
	}

	public String getLegal() {
		return legal;
	}

	public void setLegal(String legal) {
		this.legal = legal;
	}
}

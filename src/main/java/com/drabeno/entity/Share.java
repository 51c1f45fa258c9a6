package com.drabeno.entity;

import org.json.JSONObject;

/**
 *分享使用实体
 */
public class Share extends DrabenoEntity_old{

	private static final long serialVersionUID = 1L;
	/**
	 * The base is DrabenoEntity_old, so these fields are set directly.
	 */
	public int drawable;
	public String name;
	public String tag;

	public Share(JSONObject jo) {
	}
	public Share() {
	}

}

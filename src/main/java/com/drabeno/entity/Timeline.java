package com.drabeno.entity;

import org.json.JSONObject;

/**
 *时间轴选择使用实体
 */
public class Timeline  extends DrabenoEntity_old{

	private static final long serialVersionUID = 1L;
	/**
	 * The base is DrabenoEntity_old, so these fields are set directly.
	 */
	public int index;
	public String name;

	public Timeline(JSONObject jo) {
	}
	public Timeline() {
	}

}

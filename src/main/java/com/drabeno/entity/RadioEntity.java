/*
 * Option entity with an id and a name; OptionAdapter shows the name and matches the selection by
 * id.
 */
package com.drabeno.entity;

import org.json.JSONObject;

/**
 *单选按钮使用实体
 */
public class RadioEntity extends DrabenoEntity{

	private static final long serialVersionUID = 1L;
	public long id;
	public String name;

	public RadioEntity(JSONObject jo) {
	}
	public RadioEntity() {
	}
}

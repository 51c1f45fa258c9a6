/*
 * Extends Entity with a state, a group name and a group index.
 */
package com.drabeno.framework.xmpp.entity;

public class EntityRequest extends Entity{
	
	private static final long serialVersionUID = 1L;
	
	public int state;
	public String group;
	public int groupIndex;
	
}

/*
 * Base DrabenoEntity with a single free-form string payload in data.
 */
package com.drabeno.framework.xmpp.entity;

import com.drabeno.entity.DrabenoEntity;

public class Entity extends DrabenoEntity{
	
	private static final long serialVersionUID = 1L;
	public String data;

}

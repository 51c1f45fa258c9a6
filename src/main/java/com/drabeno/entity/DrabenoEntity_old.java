/*
 * Serializable base for entities whose fields are assigned directly.
 */
package com.drabeno.entity;

import java.io.Serializable;

public class DrabenoEntity_old implements Serializable,DrabenoEntity_I{

	private static final long serialVersionUID = 1L;
}

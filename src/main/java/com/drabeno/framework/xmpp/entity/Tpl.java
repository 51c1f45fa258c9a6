package com.drabeno.framework.xmpp.entity;

import com.drabeno.entity.DrabenoEntity;

/**
 * A background template the user can pick: its number (1 to 6) and its name.
 */
public class Tpl extends DrabenoEntity {

    private static final long serialVersionUID = 1L;
    public int index;
    public String indexName;
}

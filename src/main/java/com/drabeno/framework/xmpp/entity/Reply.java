package com.drabeno.framework.xmpp.entity;

import com.drabeno.entity.DrabenoEntity;

import org.json.JSONObject;

/**
 * A reply (floor) to a post. publisher, replyer, pr_attach and replyList hold JSON text:
 * the author, the user replied to, the attachments and the replies to this floor.
 * type 1 marks the placeholder row that stands for the post itself at the head of the list.
 */
@DrabenoEntity.TableInfo(tableName = "Reply")
public class Reply extends DrabenoEntity {

    private static final long serialVersionUID = 1L;
    @FieldInfo
    public long pr_id;
    @FieldInfo
    public String pr_content;
    /** seconds */
    @FieldInfo
    public long pr_ctime;
    @FieldInfo
    public String pr_attach;
    @FieldInfo
    public String publisher;
    @FieldInfo
    public String replyer;
    @FieldInfo
    public String replyList;

    public int type;

    public Reply(JSONObject obj) {
        super(obj);
    }

    public Reply() {
    }
}

/*
 * Holds a chat row's sender id, message text and sender picture as strings, filled through
 * setters; nothing here reads them back.
 */
package com.fendato.magicwand_X.data;

/**
 * A row of the chat table.
 */
public class MagicWandChatRecord {

	private String user_id;
	private String content;
	private String user_image;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}
}

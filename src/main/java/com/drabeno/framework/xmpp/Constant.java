/*
 * Shared constants for the chat layer: a broadcast action, a login broadcast and result codes,
 * message type codes, and a helper for message preview text.
 */
package com.drabeno.framework.xmpp;

public class Constant {

	public static final String NEW_MESSAGE_ACTION =	"chat_new_message_action";
	
	public static final String XMPP_CONN_LOGIN_CHANGE = "xmpp.connect.login.change";
	public final static int LOGIN_ERROR = 1000;
	public final static int LOGIN_SUCCESS = 1001;
	
	public static final int MSG_TYPE_TEXT = 0;
	public static final int MSG_TYPE_IMG = 1;
	public static final int MSG_TYPE_VOICE = 2;
	
	
	/**
	 * Text messages keep their body, image and voice types give fixed bracketed labels, and any
	 * other type gives an empty string.
	 */
	public static String getTypeStr(String content , int type){
		String str = "";
		
		switch (type) {
		case MSG_TYPE_TEXT:
			str = content;
			break;
		case MSG_TYPE_IMG:
			str = "[图片]";
			break;
		case MSG_TYPE_VOICE:
			str = "[语音]";
			break;
		default:
			break;
		}
		
		return str;
		
		
	}
}

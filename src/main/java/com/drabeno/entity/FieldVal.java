/*
 * Static helpers that turn empty or "null" strings into "" and read user values stored under
 * string keys through MagicWandApplication.sp.
 */
package com.drabeno.entity;

import com.fendato.magicwand_X.MagicWandApplication;

public class FieldVal {
	public static String value(String val){
		if(val==null||val.equals("")||val.equals("null")){
			return "";
		}else{
			return val;
		}
	}
	public static String getUser(){
		// Prefers the nickname and falls back to ub_name when the nickname is empty; both default
		// to "".
		return !MagicWandApplication.sp.getString("ub_nickname","").equals("")?MagicWandApplication.sp.getString("ub_nickname",""):MagicWandApplication.sp.getString("ub_name","");
	}
	public static String getSign(){
		// Returns "" when the stored signature is empty or the literal text "null".
		return !MagicWandApplication.sp.getString("mp_signature","").equals("")&&!MagicWandApplication.sp.getString("mp_signature","").equals("null")?MagicWandApplication.sp.getString("mp_signature",""):"";
	}
	public static boolean isVip(){
		return MagicWandApplication.sp.getBoolean("isvip", false);
	}
}

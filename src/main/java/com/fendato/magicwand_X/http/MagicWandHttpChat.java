/*
 * Synchronous chat transport built on MagicWandHttpClient, plus an asynchronous upload through
 * afinal's FinalHttp, storing chat rows through MySQLiteStatement. gainChatData pulls messages,
 * writes each one to the local store and returns them as string maps. transmissionChatData posts a
 * message and reports the outcome as a string. postUpload sends a file and records the returned
 * path as an outgoing chat.
 */
package com.fendato.magicwand_X.http;

import android.content.Context;

import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.db.MySQLiteStatement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandHttpChat {
	private String ACCESS_TOKEN = MagicWandApplication.sp.getString(
			"access_token", null);
	/**
	 * Store used by gainChatData; postUpload opens its own in its callback.
	 */
	private MySQLiteStatement statement;
	private Context context;
	public MagicWandHttpChat(Context context){
		statement = new MySQLiteStatement(context);
		this.context=context;
	}
	
	/**
	 * 接收聊天信息并保存到本地
	 * 
	 * @param url
	 * @param callbackLogin
	 * @return
	 */
	public List<HashMap<String, String>> gainChatData(String url,
			CallbackLogin callbackLogin) {
		// Null is returned when the request yields no JSON, when msg reports a token error (after
		// the callback has run) or when the JSON is malformed. IO and URI errors instead return
		// whatever was collected so far, possibly an empty list.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject json = MagicWandHttpClient.get(url);
			if (json == null) {
				list = null;
			} else {
				String msg = json.getString("msg");
				// The token-error msg is matched exactly, and callbackLogin runs before the method
				// returns so the caller can react to it.
				if (("令牌错误").equals(msg)) {
					/** 接口回调 */
					callbackLogin.callback();
					list = null;
				} else {
					JSONArray datas = json.getJSONObject("data").getJSONArray(
							"datas");
					int length = datas.length();
					
					for (int i = 0; i < length; i++) {
						JSONObject item = datas.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						String target_uid = item.getString("fuid");
						String target_content = item.getString("content");
						String target_image = item.getString("fuid_avatar");
						String target_name = item.getString("type");
						String target_time = item.getString("time");
						String target_nickname = item.getString("fuid_name");
						String target_yonghuzhu = item.getString("is_shake");
						// Local receipt time in epoch seconds, kept apart from the time supplied
						// by the server.
						String target_sqltime =String.valueOf((int) (System
								.currentTimeMillis() / 1000));
						map.put("target_uid", target_uid);
						map.put("target_nickname", target_nickname);
						map.put("target_image", target_image);
						map.put("target_name", target_name);
						map.put("target_content", target_content);
						map.put("target_time", target_time);
						map.put("target_sqltime", target_sqltime);
						map.put("target_yonghuzhu", target_yonghuzhu);
						// Each message is saved as it is parsed, so a JSON error partway through
						// keeps the earlier rows stored while the method returns null.
						statement.addChat(target_uid, target_image,
								target_content, target_time, target_sqltime,
								target_name, target_nickname,target_yonghuzhu);
						list.add(map);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 发送聊天信息
	 * 
	 * @param params
	 * @return
	 */
	public String transmissionChatData(List<NameValuePair> params) {
		String url="chat/postMsg";
		
		// Returns "1" on success, the server msg for any other state, and null when the post
		// throws IOException or the reply lacks state or msg.
		String msg = null;
		try {
			JSONObject json = MagicWandHttpClient.post(params, url);
			int state = json.getInt("state");
			msg = json.getString("msg");
			if (state==1) {
				msg = String.valueOf(state);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	
	
	
	/**
	 * 上传文件到服务器，并将返回的文件路径存为聊天记录
	 * 
	 * @param file
	 * @param fuid
	 * @param target_yonghuzhu 
	 */

	public void postUpload(String file, final String fuid, final String target_yonghuzhu) {
		AjaxParams params = new AjaxParams();
		try {
			// A file that cannot be opened ends the upload before any request is made.
			params.put("file", new File(file));
		} catch (FileNotFoundException e) {	
			e.printStackTrace();
			return;
		}
		params.put("oauth_token", MagicWandApplication.sp.getString("access_token", ""));
		FinalHttp fh = new FinalHttp();
		fh.post("http://api.service.example/index.php/chat/upload", params,
				new AjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onSuccess(String content) {
						try {
							JSONObject json =new JSONObject(content);
							int state = json.getInt("state");
							json.getString("msg");
							if (state ==1) {
								JSONObject data = json.getJSONObject("data");
								String files = data.getString("file");
								MySQLiteStatement st=new MySQLiteStatement(context);
								String target_content = files.trim();
								String target_name = "post";
								String target_image = MagicWandApplication.sp.getString("avatar", "");
								String target_nickname = MagicWandApplication.sp.getString("ub_nickname", "");
								String target_time = String.valueOf((int) (System.currentTimeMillis() / 1000));
								// On state 1 the returned path is stored as a chat to fuid with
								// type "post", the user's own avatar and nickname, and the current
								// epoch second as both message time and local time.
								st.addChat(fuid,  target_image,target_content, target_time, target_time, target_name, target_nickname,target_yonghuzhu);		
							}
						} catch (JSONException e) {
							// Parse failures are only logged, and the caller gets no signal of
							// success or failure.
							e.printStackTrace();
						}

					}

				});
	}

	
	/**
	 * 接口回调
	 * 
	 */
	public interface CallbackLogin {
		/**
		 * Invoked by gainChatData when the server reports a token error.
		 */
		public void callback();
	}
}

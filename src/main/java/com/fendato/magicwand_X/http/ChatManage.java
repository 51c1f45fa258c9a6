/*
 * Bridges the chat screens to a local Friend/Chat database and to the chat HTTP endpoints. Each
 * local read or write opens a DrabenoDBHelper per table, runs SQL scoped by the current user's id
 * from MagicWandApplication.sp under "ub_id", and closes the helper before returning. The remote
 * calls post or get through HttpUtil and report to the caller's listener from async callbacks;
 * upload and getUserList check connectivity first. getUserList with sort "teach" also replaces the
 * stored ub_class 1 friends, which getContactList and getIsReadList later read back.
 */
package com.fendato.magicwand_X.http;

import com.drabeno.entity.DrabenoEntity;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.Constant;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.ChatBody;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.util.NetUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.http.data.BaseManage;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatManage extends BaseManage<DrabenoEntity>{

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static ChatManage _this ;
	
	public static ChatManage getInstance() {
		if(_this == null) {
			_this = new ChatManage() ;
		}
		return _this ;
	}
	
	/**
	 * Public, so callers can build separate instances besides the shared one.
	 */
	public ChatManage(){
		
	}
	
	/**
	 * Returns the friends of one group, each with an unread count and a preview of its newest
	 * message. ub_class 1 selects that class; any other value selects every friend whose ub_class
	 * is not 1. The current user is excluded, and rows are ordered by last activity, then pinned
	 * flag, then pin time.
	 */
	public ArrayList<Friend> getContactList(int ub_class) {

		DrabenoDBHelper<Friend> friendDB = new DrabenoDBHelper<Friend>(Friend.class);
		DrabenoDBHelper<Chat> chatDB = new DrabenoDBHelper<Chat>(Chat.class);
		String uid = MagicWandApplication.sp.getString("ub_id", "") ;
		ArrayList<Friend> pl = friendDB.query("select f.* from friend f where " + (ub_class == 1 ? (" f.ub_class = " + ub_class) : " ub_class <> 1 ") + " and ub_id <> " + uid + " order by f.ub_time_active desc, f.uc_istop desc,f.uc_toptime desc " + " limit 0,100000");
		if (pl != null && pl.size() > 0) {
			for (int i = 0; i < pl.size(); i++) {
				Friend friend = pl.get(i);
				// The same four values serve both queries below and fill the two directions of the
				// conversation, friend-to-me and me-to-friend, in placeholder order.
				String[] args = new String[] {friend.ub_id + "", uid + "", uid + "",friend.ub_id +"" };
				ArrayList<Chat> readArr = chatDB.query("select isRead  from chat where ( (toUid = ? and fromUid = ? ) or (toUid = ? and fromUid = ? ) ) and isRead > 0 ", args);
				// Counts matching rows, not the sum of isRead values: three unread messages in
				// either direction give 3.
				friend.isRead = (null != readArr ? readArr.size() : 0);
				
				ArrayList<Chat> bodyArr = chatDB.query("select *  from chat where ( (toUid = ? and fromUid = ? ) or (toUid = ? and fromUid = ? ) ) order by ctime desc limit 1 ", args);
				// Defaults for a friend with no stored messages; they are overwritten below when a
				// newest message exists.
				friend.body = "还没有信息";
				friend.ctime = 0 ;
				if (null != bodyArr && bodyArr.size() > 0) {

					// Preview text comes from Constant.getTypeStr, given the body and msgtype of
					// the newest message by ctime.
					friend.body = Constant.getTypeStr(bodyArr.get(0).body, bodyArr.get(0).msgtype);
					friend.ctime = bodyArr.get(0).ctime ;

				}
				pl.set(i, friend);
			}
		}
		// Both helpers are closed whether or not any friends were found.
		friendDB.close();
		chatDB.close();
		return pl ;
	}	
	
	/**
	 * 获取所有联系人和默认联系人的未读信息
	 */
	public int[] getIsReadList(){
		DrabenoDBHelper<Chat> chatDB = new DrabenoDBHelper<Chat>(Chat.class);
		String uid = MagicWandApplication.sp.getString("ub_id", "") ;
		// The first query counts unread messages with ub_class 1 friends and the second counts
		// those with every other class. They are returned in that order as a two-element array,
		// and each count is 0 when its query returned null.
		ArrayList<Chat> readArr = chatDB.query("select c.isRead  from  friend f , chat c where f.ub_class=1 and ( ( c.toUid = f.ub_id and c.fromUid = " + uid + " ) or ( c.toUid=" + uid + "  and c.fromUid = f.ub_id ) )  and  c.isRead > 0 ");
		ArrayList<Chat> readArr2 = chatDB.query("select c.isRead  from  friend f , chat c where f.ub_class != 1 and ( ( c.toUid = f.ub_id and c.fromUid = " + uid + " ) or ( c.toUid=" + uid + "  and c.fromUid = f.ub_id ) )  and  c.isRead > 0 ");

		chatDB.close();
		return new int[]{(null != readArr ? readArr.size() : 0),(null != readArr2 ? readArr2.size() : 0)};
	}
	/**
	 * 更新是否已读
	 */
	public void updateIsRead(Friend friend) {
		String uid = MagicWandApplication.sp.getString("ub_id", "") ;
		DrabenoDBHelper<Chat> chatDB = new DrabenoDBHelper<Chat>(Chat.class);
		String[] args = new String[] {
			friend.ub_id + "",  uid + "", uid+"", friend.ub_id + "" };
		// Zeroes isRead on every unread message in both directions with this friend, which brings
		// that friend's count in getContactList back to 0.
		chatDB.update("update chat set isRead = 0  where ( (toUid = ? and fromUid = ? ) or (toUid = ? and fromUid = ? ) ) and isRead > 0 ", args);
		chatDB.close();
	}	
	
	/**
	 * 删除好友联系
	 * 
	 * @param fid
	 */
	public void deleteFriend(int fid) {
		// Non-positive ids do nothing. Otherwise the friend row is removed, then every chat row
		// sent to or from that id.
		if (fid > 0) {
			DrabenoDBHelper<Friend> friendDB = new DrabenoDBHelper<Friend>(Friend.class);
			friendDB.delete("ub_id=" + fid);

			DrabenoDBHelper<Chat> chatDB = new DrabenoDBHelper<Chat>(Chat.class);
			chatDB.delete("toUid=" + fid + " or fromUid=" + fid);
			chatDB.close();

			friendDB.close();		
		}
	}
	
	/**
	 * 删除聊天消息
	 * 
	 * @param fid
	 */
	public void deleteFriendChatContent(int fid) {
		// Same chat deletion as deleteFriend, but the friend row stays, so the contact still lists
		// with the no-message preview.
		if (fid > 0) {
			DrabenoDBHelper<Chat> chatDB = new DrabenoDBHelper<Chat>(Chat.class);
			chatDB.delete("toUid=" + fid + " or fromUid=" + fid);
			chatDB.close();		
		}
	}

	/**
	 * 获取聊天记录，一次返回15条
	 * 
	 * @return
	 */
	public ArrayList<Chat> getChatList(long uid, long fid,long _id,int msgtype) {
		DrabenoDBHelper<Chat> chatDB = new DrabenoDBHelper<Chat>(Chat.class);
		// Pages backwards through one conversation. When _id is positive it acts as a ctime cursor
		// and only older messages are taken; msgtype -1 means any type. The newest 15 matches are
		// fetched in descending order, then reversed so the list reads oldest first. Passing the
		// ctime of the first shown message loads the 15 before it.
		ArrayList<Chat> pl = chatDB.query("select * from chat where ( ( toUid = " + fid + " and fromUid = " + uid + " ) or ( toUid=" + uid + "  and fromUid = " + fid + " ) ) " + (_id > 0 ? " and ctime < " + _id : "" )+(msgtype == -1 ? "" : " and msgtype="+msgtype) +" order by ctime desc" + " limit 0,15");
		chatDB.close();
		if (pl != null) Collections.reverse(pl);
		return pl;
	}

	/**
	 * 获取聊天记录，一次返回15条
	 * @param uid
	 * @param fid
	 * @param _id
	 * @return
	 */
	public ArrayList<Chat> getChatList(long uid, long fid, long _id) {
		// Delegates with msgtype -1, so messages of every type are returned.
		return getChatList(uid, fid, _id, -1);
	}
	
	/**
	 * 上传文件
	 * 
	 * @param params
	 * @param listener
	 */
	public void upload(RequestParams params, final DrabenoManager_I.OnAsynUpdateListener listener) {
		// Without a network the listener fails at once with code -1 and no request is sent.
		if (!NetUtil.isNetworkAvailable()) {
			listener.OnAsynRequestFail("-1", "网络错误，请重试");
			return;
		}
		HttpUtil.post("Chat/upload", true, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					Response res = new Response(new String(responseBody));
					JSONObject jsonObj = res.asJSONObject();					
					// Replies carry an int state and a msg; state 1 is success, and any other
					// state passes msg to the listener.
					int state = jsonObj.getInt("state");
					String msg = jsonObj.getString("msg");
					if (state == 1) {		
						JSONObject data = jsonObj.has("data") ? jsonObj.getJSONObject("data") : null;
						// A success without data gives the listener an empty string instead of a
						// file path.
						String s = data == null ? "" : data.getString("file");
						listener.onUpdateDone(s);
					}else{
						listener.OnAsynRequestFail("-1", msg);
					}
				} catch (DrabenoException | JSONException e) {
					// Unparsable bodies or missing keys end in the generic failure message rather
					// than an exception.
					listener.OnAsynRequestFail("-1", "发送失败");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				listener.OnAsynRequestFail("-1", "发送失败");
			}

		});
	}

	/**
	 * 获取用户列表
	 * 
	 * @param sort
	 * @param listener
	 */
	public void getUserList(final String sort, final DrabenoManager_I.OnAsynGetListListener listener) {
		if (!NetUtil.isNetworkAvailable()) {
			listener.OnAsynRequestFail("-1", "网络错误，请重试");
			return;
		}

		RequestParams params = new RequestParams();
		// Asks for up to 10000 users in one request. sort is sent as given and also decides below
		// whether the results are stored.
		params.put("count", 10000);
		params.put("sort", sort);

		HttpUtil.post("Chat/getUserList", true, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					Response res = new Response(new String(responseBody));
					JSONObject jsonObj = res.asJSONObject();
					int state = jsonObj.getInt("state");
					String msg = jsonObj.getString("msg");
					if (state == 1) {
						JSONObject data = jsonObj.has("data") ? jsonObj.getJSONObject("data") : null;
						// A successful state with no userList still fails, passing the server's
						// msg.
						JSONArray userList = data != null && data.has("userList") ? data.getJSONArray("userList") : null;
						if (userList != null) {
							DrabenoDBHelper<Friend> friendDB = new DrabenoDBHelper<>(Friend.class);
							// For sort "teach" the stored ub_class 1 friends are deleted first and
							// each parsed friend is inserted, so the local table follows the
							// latest server list. Other sorts leave the database untouched and
							// only return the list.
							if ("teach".equals(sort)) {
								friendDB.delete("ub_class=1");
							}

							PageList pl = new PageList();

							for (int i = 0; i < userList.length(); i++) {
								Friend friend = new Friend(userList.getJSONObject(i));
								if ("teach".equals(sort)) {
									friendDB.insert(friend);
								}
								pl.add(friend);
							}
							friendDB.close();
							// The listener receives every parsed friend, whatever the sort.
							listener.OnGetListDone(pl);
						} else {
							listener.OnAsynRequestFail("-1", msg);
						}
					} else {
						listener.OnAsynRequestFail("-1", msg);
					}
				} catch (DrabenoException | JSONException e) {
					listener.OnAsynRequestFail("-1", "获取失败");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				listener.OnAsynRequestFail("-1", "获取失败");
			}
		});
	}
	

	public void followBar(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {

	}
	


	public void getMyNewChatList(RequestParams params,final DrabenoManager_I.OnAsynGetListListener listener) {
		// Parsing and listener dispatch go to the inherited list handler, given ChatBody.class as
		// the item type; this call does no connectivity check.
		HttpUtil.get("Chat/getMyNewChatList", true, params, __CommonListProcessData("获取聊天信息失败", listener, ChatBody.class)) ;
	}
	
	
	public void clearChatlogsByFid(RequestParams params,final DrabenoManager_I.OnAsynUpdateListener listener) {
		// Uses the inherited update handler with a delete-failure message; the local chat table is
		// not changed here, which deleteFriendChatContent does.
		HttpUtil.get("Chat/clearChatlogsByFid", true, params, updateProcessData("删除失败", listener)) ;
	}

}

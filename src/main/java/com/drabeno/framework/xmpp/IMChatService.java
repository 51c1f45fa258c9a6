/*
 * Background service that keeps an XMPP connection listening for chat messages and delivery
 * receipts. On creation it takes the connection from XmppConnectionManager, logging in first when
 * there is none, and then registers the message and receipt listeners. Each incoming chat packet
 * is parsed on an AsyncTask, skipped if already stored, and saved as a Chat row. The sender's info
 * is then fetched: a muted sender's row is deleted, otherwise DrabenoService is asked to notify.
 * Receipts set matching rows to status 1 and broadcast them. Connection, listeners and chatDB are
 * static and shared by all instances.
 */
package com.drabeno.framework.xmpp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.Configuration;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.http.ChatManage;
import com.fendato.magicwand_X.http.UserManage;
import com.fendato.magicwand_X.service.DrabenoService;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONException;
import org.json.JSONObject;

public class IMChatService extends Service{

	private static final String TAG = "IMChatService";
	/**
	 * Refreshed by initChatManager and by the login callback; the listeners read it.
	 */
	public static XMPPConnection conn = null;
	private Binder binder = new LocalBinder();
	private Context context;
	static DrabenoDBHelper<Chat>chatDB;
	static int msgtype = Constant.MSG_TYPE_TEXT;
	/**
	 * Kept static so the next setup can remove the previous listener before adding a new one and
	 * avoid double delivery.
	 */
	private static ReceiptReceivedListener receiptListener;
	private static PacketListener presenceListener;
	/**
	 * 访问内部服务
	 * */
	public class LocalBinder extends Binder{
		/**
		 * 
		 * 获取服务
		 * */
		public IMChatService getService(){
			return IMChatService.this;
		}
		
	}
	
	
	public void onCreate() {
		super.onCreate();
		initChatManager();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky, so the system recreates the service after killing it, which runs onCreate and
		// listener setup again.
		return Service.START_STICKY;
	};
	
	
	
	@Override
	public void onDestroy() {
		stopForeground(true);
		super.onDestroy();
	}
	
	
	private void initChatManager()
	{
		//获取一个链接
		conn = XmppConnectionManager.getInstance().getConnection();
		// Without a live connection, listeners are registered only inside the login callback and
		// only if that login left the connection connected.
		if(conn == null || !conn.isConnected()){

			XmppConnectionManager.getInstance().login(new LoginTask.OnLoginTaskListener() {

				@Override
				public void onLoginTask() {
					conn = XmppConnectionManager.getInstance().getConnection();
					if(conn != null && conn.isConnected()){
						dataProcess();
						deliveryReceiptProcess();
					}
				}
			});
		}else{
			// Removing the shared listener first means dataProcess re-adds it once, not twice,
			// when the service is created again.
			conn.removePacketListener(pListener);
			dataProcess();
			deliveryReceiptProcess();
		}
	}
	
	private void deliveryReceiptProcess(){
		final DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(conn);
		if(receiptListener != null) dm.removeReceiptReceivedListener(receiptListener);
		receiptListener = new ReceiptReceivedListener() {
			
			@Override
			public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
				chatDB = new DrabenoDBHelper<Chat>(Chat.class);
				// The receipt id is quoted as an SQL literal, e.g. abc becomes packetId='abc'.
				ArrayList<Chat> chatList = chatDB.query("packetId="+DatabaseUtils.sqlEscapeString(String.valueOf(receiptId)), 0, "");
				if(chatList == null || chatList.size() <= 0)return;
				for(int i=0 ; i<chatList.size(); i++){
					Chat chatContent = chatList.get(i);
					chatContent.status = 1;
					// update(T) matches on the primary key, then each updated chat is broadcast
					// serialized under "chat".
					chatDB.update(chatContent);
					Intent intent = new Intent();
					intent.setAction("chat_content_status");
					Bundle bundle = new Bundle();
					bundle.putSerializable("chat", chatContent);
					intent.putExtras(bundle);
					MagicWandApplication.getContext().sendBroadcast(intent);
				}
			}
		};
		dm.addReceiptReceivedListener(receiptListener);
		
	}
	
	
	/**
	 * A single static object, so removePacketListener in initChatManager matches the instance
	 * added earlier.
	 */
	public static PacketListener pListener = new PacketListener() {
		
		@Override
		public void processPacket(Packet packet) {
			processChat(packet);
		}
	};
	
	private void dataProcess(){

		/** 添加一个消息监听事件 */
		conn.addPacketListener(pListener, new MessageTypeFilter(Message.Type.chat));

		/** 添加好友关系监听  */
		PacketFilter rosterFilter = new PacketTypeFilter(Presence.class);
		
		if(presenceListener != null) conn.removePacketListener(presenceListener);
		presenceListener = new PacketListener() {

			@Override
			public void processPacket(Packet packet) throws SmackException.NotConnectedException {
			}
		};
		conn.addPacketListener(presenceListener, rosterFilter);

		
	}
	
	public static void processChat(final Packet packet){
		// Parsing and database work run in doInBackground; onPostExecute runs on the main thread.
		new AsyncTask<Integer, Integer, Chat>() {

			@Override
			protected Chat doInBackground(Integer... params) {

				Message message = (Message) packet;
				
				// Packets with no body, or the literal body "null", are dropped.
				if (message == null || message.getBody() == null ||
						message.getBody().equals("null")) return null;
				
				if(Configuration.DEBUG){
					Log.v("niha", "chat=="+message.toXML()+"====="+message.getBody()+"=="+message.getPacketID());
				}
				
				// The body is parsed as JSON carrying body, msgtype and an optional serverTime.
				Response res = new Response(message.getBody());
				if(Configuration.DEBUG){
					Log.v("chat==", "chat===jieshou");
				}
				chatDB = new DrabenoDBHelper<Chat>(Chat.class);
				try {
					JSONObject root = res.asJSONObject();
					if(Configuration.DEBUG){
						Log.v("chat==", "chat===jiexi");
					}
					// Appending "" turns a null packet id into the text "null".
					String packetId = message.getPacketID()+"";
					String body = root.has("body")? root.getString("body"):"";
					int msgtype = root.has("msgtype")?root.getInt("msgtype"):0;
					
					if("".equals(body) || msgtype < 0)return null;
					
					// A sender "123@host/res" becomes "123@host" and fid 123; a non-numeric id
					// throws NumberFormatException, caught below.
					String from = message.getFrom().split("/")[0];
					long fid = Long.valueOf(from.split("@")[0]);
					if(fid<=0)return null;
					String uid = MagicWandApplication.sp.getString("ub_id", "");
					// serverTime is taken as seconds: 1500 becomes 1500000 ms; without it the
					// local clock is used.
					long ctime = root.has("serverTime")? root.getLong("serverTime")*1000:System.currentTimeMillis();
					
					// 已存在相同消息则忽略
					ArrayList<Chat> isExists = chatDB.query(" fromUid="+fid+" and toUid="+uid+" and packetId="+DatabaseUtils.sqlEscapeString(packetId)+" and msgtype = "+msgtype, 0, "");
					if(isExists != null && isExists.size()>0){
						return null;
					}
					Chat chatcontent = new Chat();
					chatcontent.body = body;
					chatcontent.msgtype = msgtype;
					chatcontent.fromUid = fid;
					// A non-numeric stored uid throws here and the message is not stored.
					chatcontent.toUid = Long.valueOf(uid);
					chatcontent.ctime = ctime;
					chatcontent.isRead = (MagicWandApplication.currUid == fid)?0:1;
					chatcontent.packetId = packetId;
					chatcontent.status = 1;
					// The row id from insert, -1 on failure, is narrowed to int and later used to
					// delete the row.
					chatcontent._id = (int) chatDB.insert(chatcontent);
					if(Configuration.DEBUG){
						Log.v("chat==", "chat===one=="+fid+"=="+uid);
					}
					return chatcontent;
					
				}  catch (DrabenoException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				return null;
			}
		
				
			@Override
			protected void onPostExecute(final Chat chatcontent) {
				super.onPostExecute(chatcontent);
				
				if(chatcontent == null)return;
				// Sender info arrives asynchronously; its callback starts another AsyncTask so the
				// delete or notification stays off the main thread.
				UserManage.getInstance().getClientUserInfo(chatcontent.fromUid, new DrabenoManager_I.OnAsynGetOneListener() {
					
					@Override
					public void OnGetOneDone(DrabenoEntity_I obj) {
						new AsyncTask<DrabenoEntity_I, Integer, Integer>() {

							@Override
							protected Integer doInBackground(
									DrabenoEntity_I... params) {
								if(Configuration.DEBUG){
									Log.v("chat==", "chat===success");
								}
								Friend friend = (Friend) params[0];
								// For a sender with uc_isdisturb above 0 the stored message is
								// deleted and no notification is sent.
								if(friend.uc_isdisturb > 0){
									chatDB.delete("_id="+chatcontent._id);
									return null;
								}
								int[] noReadCount = ChatManage.getInstance().getIsReadList();
								// The unread total passed on is the sum of the first two entries
								// from getIsReadList.
								DrabenoService._sendAction(friend.getUser(), Constant.getTypeStr(chatcontent.body, chatcontent.msgtype),DrabenoService.isMsgVoice(friend),chatcontent,noReadCount[0]+noReadCount[1]);
								
								return null;
							}
						}.execute(obj);
					}
					
					@Override
					public void OnAsynRequestFail(String errorCode, String errorMsg) {
						if(Configuration.DEBUG){
							Log.v("chat==", "chat===fail");
						}
					}
				});
			}
		}.execute(0);
	}
	
}

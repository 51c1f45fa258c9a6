/*
 * Keeps a registry of open activities, reads login state from stored preferences, and handles
 * incoming push payloads by their key_type. Depending on the type, a payload becomes a system
 * notification, an update to a preference counter, a locally stored chat row, or a broadcast.
 * Outgoing chat messages go over an XMPP connection and are stored in the local Chat table, and
 * each one is announced with the "chat_new_message_action" broadcast. Messages pulled from the
 * server are queued on a background HandlerThread and stored one per second. The static chatDB and
 * uid are set in getMyNewChatList and read by InQueue, so InQueue depends on that method having
 * run first.
 */
package com.fendato.magicwand_X.service;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.Constant;
import com.drabeno.framework.xmpp.IMChatService;
import com.drabeno.framework.xmpp.XmppConnectionManager;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.ChatBody;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.Configuration;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.AppUtils;
import com.drabeno.util.NetUtil;
import com.drabeno.util.NotificationUtil;
import com.drabeno.util.VibratorUtil;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandHomeMain;
import com.fendato.magicwand_X.activity.start.MagicWandMain;
import com.fendato.magicwand_X.http.ChatManage;
import com.fendato.magicwand_X.http.UserManage;

import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceConnection so that bindBackgroundService can pass itself to bindService and
 * then receive the IMChatService binder in onServiceConnected.
 */
public class DrabenoService extends Service implements  ServiceConnection{
	/**
	 * Created lazily by getInstance and shared by every caller of it.
	 */
	private static DrabenoService instance ;
	/**
	 * Activities in the order they were registered; finishing ones are removed only when the next
	 * activity is appended.
	 */
	private ArrayList<Activity> allActivity = new ArrayList<Activity>();
	private final static String TAG = "DrabenoService";
	/**
	 * Set in onServiceConnected and cleared on unbind or disconnect; together with service it
	 * decides whether bindBackgroundService can return the cached service.
	 */
	boolean isBound;
	
    /**
     * Created and started once, by the first getMyNewChatList call, and reused by later calls.
     */
    private HandlerThread mCheckMsgThread;
    
	/**
	 * Runs each CheckMsgRunnable on the background thread, so that pulled messages are stored one
	 * batch at a time, away from the network callback.
	 */
	private Handler mCheckMsgHandler;
	
	/**
	 * The current user's ub_id, read in getMyNewChatList; InQueue compares senders with it to set
	 * the read flag.
	 */
	private String uid;
	
    /**
     * Held by InQueue and by the do-not-disturb delete, so those two paths don't query, insert or
     * delete on the shared static chatDB at the same time.
     */
    private Object Mutex = new Object(); 
    
	public static synchronized DrabenoService getInstance() {
		if (null == instance) {
			instance = new DrabenoService();
		}
		return instance;
	}

	private DrabenoService() {
	}
	
	public void appendActivity(Activity activity) {
		// Walks backwards so that removing by index doesn't shift the next element into a slot
		// already passed; null entries are kept.
		for (int i = allActivity.size() - 1; i >= 0; i--) {
			Activity ac = allActivity.get(i);
			if (ac != null && ac.isFinishing()) {
				allActivity.remove(i);
			}
		}
		// No duplicate check is made, so appending the same activity twice lists it twice.
		allActivity.add(activity);
	}
	
	/**
	 * 通过名称获取activity
	 * @param className
	 * @return
	 */
	public Activity getActivityByName(String className){
		// Matches by substring on the fully qualified class name and returns the first registered
		// match, so "Main" finds whichever of MagicWandHomeMain and MagicWandMain was appended
		// first; an empty className matches the first entry.
		for(Activity ac : allActivity) {
			if (ac.getClass().getName().indexOf(className)>=0){
				return ac;
			}
		}
		// Reached when nothing matches, including when the list is empty.
		return null;
	}

	/**
	 * 退出程序
	 */
	public void exitApp(Context context) {
		// Finished activities stay in the list until the next one is registered. Ones already finishing are skipped.
		for (Activity ac : allActivity) {
			if (ac != null&&!ac.isFinishing()) {
				ac.finish();
			}
		}
	}
	

	//定义一个内部接口
	public interface OnAsynChatListener{
		/**
		 * Gets the stored Chat on success, or null when an exception ended the send.
		 */
		public void OnChatDone(Chat chat);
		/**
		 * Called when the connection was missing or not connected, after a reconnect has been
		 * started.
		 */
		public void OnError();
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can't bind to this service.
		return null;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 
	  * @Title: isLogin
	  * @Description: 是否登陆状态
	  * @return
	 */
	public boolean isLogin(){
		String access_token = MagicWandApplication.sp.getString("access_token", "");
		// expires_in is compared with the current epoch milliseconds, so it has to be stored as an
		// absolute expiry time; the default 0 always counts as expired.
		long expires_in = MagicWandApplication.sp.getLong("expires_in", 0);
		Date t  = new Date();
		long currTime = t.getTime();
		// Example: a token "abc" with expires_in one hour ahead gives true; an empty token gives
		// false whatever the expiry.
		if(currTime >=expires_in || "".equals(access_token))
			return false;
		else
			return true;
	}


	/**
	 * 
	  * @Title: NotificationAction
	  * @Description: 处理推送来的消息
	  * @return
	 */
	public void NotificationAction(String key_type,String key_value,String title,String description){
			// Types 1 and 2 build a launcher intent carrying the push fields, aimed at the home
			// screen when logged in or at the start screen otherwise.
			if("1".equals(key_type)||"2".equals(key_type)){//直接打开的消息展示
				Intent intent  = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// NEW_TASK is needed because the activity is started from the application context,
				// not from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.putExtra("title", title);
				intent.putExtra("key_value", key_value);
				intent.putExtra("key_type", key_type);
				intent.putExtra("description", description);
				if(isLogin()){
					intent.setClass(MagicWandApplication.getContext(), MagicWandHomeMain.class);
					Log.v("test", key_type+"======="+"已登陆");
				}else{
					intent.setClass(MagicWandApplication.getContext(), MagicWandMain.class);
					Log.v("test", key_type+"======="+"未登陆");
				}
				Log.v("test", key_type+"======="+key_value+"=tuisong="+intent.getStringExtra("key_type")+"=="+intent.getStringExtra("key_value"));
				// Each isMsgVoice call may ring or vibrate when the app is in the foreground. Here
				// it is called once.
				boolean[] voice = DrabenoService.isMsgVoice(null);
				NotificationUtil.sendNotification("有一条新消息",title,description,voice[0],voice[1],0,intent);
			}else if("6".equals(key_type)){//平台消息
				// Type 6 carries a JSON object in key_value; an empty or null value does nothing.
				if(key_value !=null && !"".equals(key_value)){
					final Response response = new Response(key_value);
					try {
						JSONObject jo = response.asJSONObject();
						// Any key missing from the JSON leaves its default of 0 or the empty
						// string.
						int upm_to_send_ub_id = 0,upm_to_plat_ub_id = 0,upm_id = 0;
						String upm_title = "";
						if(jo.has("upm_to_send_ub_id"))
							upm_to_send_ub_id = jo.getInt("upm_to_send_ub_id");
						if(jo.has("upm_title"))
							upm_title = jo.getString("upm_title");
						if(jo.has("upm_to_plat_ub_id"))
							upm_to_plat_ub_id = jo.getInt("upm_to_plat_ub_id");
						Integer ub_id = Integer.valueOf(MagicWandApplication.sp.getString("ub_id", "0"));
						if(jo.has("upm_id"))
							upm_id = jo.getInt("upm_id");//平台消息id
						// A sender id of 0 stores the message for every user; otherwise it must
						// equal the stored ub_id, for example 42 against "42" is stored and 42
						// against "7" is dropped.
						if(0 == upm_to_send_ub_id || ub_id == upm_to_send_ub_id){//插入平台消息到本地数据中
							final String content = upm_title;
							final int toPlatUbId = upm_to_plat_ub_id;
							new AsyncTask<Integer,Integer,Chat>(){
								@Override
								protected Chat doInBackground(Integer... params) {
									// An empty title inserts nothing, and onPostExecute then
									// receives null and stops.
									if(!"".equals(content)){
										DrabenoDBHelper<Chat> chatDB = new DrabenoDBHelper(Chat.class);
										String uid = MagicWandApplication.sp.getString("ub_id", "0");
										long ctime = System.currentTimeMillis();
										Chat chatcontent = new Chat();
										chatcontent.body = content;
										chatcontent.msgtype = Constant.MSG_TYPE_TEXT;
										chatcontent.fromUid = toPlatUbId;
										chatcontent.toUid = Long.valueOf(uid);
										chatcontent.ctime = ctime;
										// The row is unread (1) unless the chat open right now,
										// currUid, is with that platform account.
										chatcontent.isRead = MagicWandApplication.currUid == toPlatUbId?0:1;
										long insertId = chatDB.insert(chatcontent);
										chatDB.close();
										chatcontent._id = (int)insertId;
										return chatcontent;
									}else
										return null;
								}
								protected void onPostExecute(Chat chatcontent) {
									super.onPostExecute(chatcontent);
									if(chatcontent!=null){
										if(Configuration.DEBUG)
											Log.v("chat==","chat==="+"success"+chatcontent.fromUid);
										// The sender's profile is fetched after the insert because
										// its do-not-disturb and alert flags decide the read flag
										// and the alert.
										UserManage.getInstance().getClientUserInfo(chatcontent.fromUid, new DrabenoManager_I.OnAsynGetOneListener(){
											@Override
											public void OnAsynRequestFail(String errorCode,String errorMsg) 
											{
												if(Configuration.DEBUG)
													Log.v("chat==","chat==="+"fail");
											}
											@Override
											public void OnGetOneDone(DrabenoEntity_I entity) 
											{
												new AsyncTask<DrabenoEntity_I,Integer,Integer>(){

													@Override
													protected Integer doInBackground(DrabenoEntity_I... params) {
														if(Configuration.DEBUG)
															Log.v("chat==","chat==="+"success");
														Friend friend = (Friend)params[0];
														// Under do-not-disturb the row is re-marked as read
														// (0), so it doesn't add to the unread count.
														if(friend.uc_isdisturb > 0){
															chatcontent.isRead = 0;
															DrabenoDBHelper<Chat> chatDB = new DrabenoDBHelper(Chat.class);
															chatDB.update(chatcontent);
															chatDB.close();
														}
														if(Configuration.DEBUG)
															Log.v("chat==", "chat===" + "friend.uc_isdisturb=" + friend.uc_isdisturb);
														// The two unread counts are summed and passed as the
														// notification count.
														int[] noReadCount = ChatManage.getInstance().getIsReadList();
														// isMsgVoice(friend) returns no sound and no
														// vibration when the friend has do-not-disturb set.
														_sendAction(friend.getUser(), Constant.getTypeStr(chatcontent.body,chatcontent.msgtype),isMsgVoice(friend),chatcontent,noReadCount[0]+noReadCount[1]);
														return null;
													}
													
												}.execute(entity);
											}
										});
									}
								}
							}.execute(0);
						}
					} catch (DrabenoException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if("3".equals(key_type)||"4".equals(key_type)||"5".equals(key_type)||"7".equals(key_type)) {
				// Types 3, 4, 5 and 7 update counters off the main thread, then notify and
				// broadcast.
				new AsyncTask<Integer,Integer,Integer>(){
					@Override
					protected Integer doInBackground(Integer... params) {
						SharedPreferences.Editor edit = MagicWandApplication.sp.edit();
						if("4".equals(key_type))
							edit.putInt("reply_me", MagicWandApplication.sp.getInt("reply_me", 0) + Integer.valueOf(key_value));//累加回复消息数
						if("5".equals(key_type))
							edit.putInt("at_me", MagicWandApplication.sp.getInt("at_me", 0) + Integer.valueOf(key_value));//累加@me消息数
						if("3".equals(key_type))
							edit.putInt("request_msg", Integer.valueOf(key_value));//接到请求消息
						edit.commit();
						/** 
						 * 声音或震动
						 */
						boolean[] isMsgVoice = DrabenoService.isMsgVoice(null);
						// A notification is shown only when the app is in the background, but the
						// broadcast below is always sent so that open screens refresh.
						if(!AppUtils.isAppOnForeground()){
							Log.v("test", "===cid===22="+ key_type+"=" + key_value);
							NotificationUtil.sendNotification("有一条新消息",title,description,isMsgVoice[0],isMsgVoice[1],0,null);
						}
						Intent intents = new Intent();    
				        intents.setAction("chat_new_message_action");  
				        MagicWandApplication.getContext().sendBroadcast(intents);
						return 0;
					}
				}.execute(0);
			}else if("8".equals(key_type)){
				// Type 8 notifies in the background and always broadcasts bar_level with key_value
				// attached.
				boolean[] isMsgVoice = DrabenoService.isMsgVoice(null);
				if(!AppUtils.isAppOnForeground())
					NotificationUtil.sendNotification("有一条新消息",title,description,isMsgVoice[0],isMsgVoice[1],0,null);
				Intent intents = new Intent();    
		        intents.setAction("bar_level");  
		        intents.putExtra("key_value", key_value);
		        MagicWandApplication.getContext().sendBroadcast(intents);
			} else if("9".equals(key_type)){
				SharedPreferences.Editor edit = MagicWandApplication.sp.edit();
				// Sets a flag per key_value, for example key_value "15" sets bar_transaction_15 to
				// 1.
				edit.putInt("bar_transaction_" + key_value, 1);
				edit.commit();
				boolean[] isMsgVoice = DrabenoService.isMsgVoice(null);
				if(!AppUtils.isAppOnForeground())
					NotificationUtil.sendNotification("有一条新消息",title,description,isMsgVoice[0],isMsgVoice[1],0,null);
				Intent intents = new Intent();
				intents.setAction("bar_transaction");
				intents.putExtra("key_value", key_value);
				MagicWandApplication.getContext().sendBroadcast(intents);
			}
	}
	/**
	 * 
	  * @Title: pushInfo
	  * @Description: 提交推送clientid到服务器
	  * @return
	 */
	public void pushInfo(boolean isLogin){
		if(this.getInstance().isLogin()){
			// The submission flag is kept in a preference file per user, named with the user's
			// ub_id.
			final SharedPreferences user_submit = MagicWandApplication.getContext().getSharedPreferences("baiduPushInfo_user_"+MagicWandApplication.sp.getString("ub_id", ""), Context.MODE_PRIVATE);
			int isUserSubmit = user_submit.getInt("isUserSubmit", 0);
			// When the isLogin argument is false and this user has already submitted, nothing is
			// sent; passing true forces a resubmission.
			if(!isLogin && isUserSubmit>0){
				Log.e("pushInfo","isUserSubmit");
				return;
			}
			SharedPreferences pushinfo = MagicWandApplication.getContext().getSharedPreferences("baiduPushInfo", Context.MODE_PRIVATE);
			String clientid = pushinfo.getString("clientid", "");
			// Sending needs a network connection and a non-empty client id saved earlier in the
			// shared push-info preferences.
			if(NetUtil.isNetworkAvailable() && clientid !=null && !clientid.equals("")){
				RequestParams params = new RequestParams();
		        params.put("push_type", "android");
		        params.put("devicetoken", "");
		        params.put("user_id", "");
		        params.put("channel_id", "");
				params.put("getui_clientid", clientid);
		        UserManage.getInstance().setPushInfo(params,new DrabenoManager_I.OnAsynRequestFailListener(){
					@Override
					public void OnAsynRequestFail(String errorCode,String errorMsg) {
						Log.v("channelId","channelId====成功");
						// Every result arrives in this callback; only errorCode "1" marks the user
						// as submitted, and any other code clears the flag so that a later call
						// retries.
						if(errorCode.equals("1")){
							SharedPreferences.Editor editor = user_submit.edit();
							editor.putInt("isUserSubmit", 1);
							editor.commit();
						}else{
							SharedPreferences.Editor editor = user_submit.edit();
							editor.putInt("isUserSubmit", 0);
							editor.commit();
						}
					}
		        });
			}
		}else{
			Log.e("pushInfo", "user == null");
		}
	}
	
  public IMChatService bindBackgroundService(Context context) {
        
        // Reuses the service only while it is bound and the reference is set.
        if (isBound && service != null) {
        	return service;
        } else {
            if(context==null){
            	
                return null;
            }
            
            /* 绑定 Service */
            Intent intent = new Intent(context, IMChatService.class);            
            // bindService is asynchronous, so the value returned here comes from an earlier
            // connection; on the first call it is null, and the service arrives later in
            // onServiceConnected.
            context.bindService(intent, this, BIND_AUTO_CREATE);
            
            
            return service;
        }
    }
    
    public void unbindBackgroundService(Context context) {
        if(context==null){
        	
            return;
        }
        
        try {
            context.unbindService(this);
        } catch (Exception e) {
            // We get this if the service isn't bound.
        }
        // Clearing both fields makes the next bindBackgroundService bind again.
        isBound = false;
        service = null;
    }
    
    IMChatService service;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast needs IMChatService to return its LocalBinder, which holds only when the
        // service runs in the same process.
        IMChatService.LocalBinder binder = (IMChatService.LocalBinder) service;
        this.service = binder.getService();
        isBound = true;

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The service reference is kept, but with isBound false bindBackgroundService binds again.
        isBound = false;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    
    
    /**
     * 
      * @Title: sendMessage
      * @Description: 发送消息
      * @param msgtype 消息类型
      */
	public static void sendMessage(final long fuid,final long tuid,final int msgtype,final String body,final OnAsynChatListener listener){
		// Connects, sends and writes to the database on an AsyncTask worker thread, off the main
		// thread.
		new AsyncTask<Integer,Integer,Integer>(){
			@Override
			protected Integer doInBackground(Integer... params) {
				try {
					XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
					if(connection!=null&&connection.isConnected()){
						// The recipient address is built from the user id, for example tuid 42
						// gives "42@" + domain + "/" + resource.
						org.jivesoftware.smack.Chat currentChat = ChatManager.getInstanceFor(connection).createChat(tuid+"@"+Configuration.domain+"/"+Configuration.resource, null);// 创建聊天service
						Message msg = new Message();
						JSONObject joBody = new JSONObject();
						// The text and its type travel as JSON under the keys "body" and
						// "msgtype"; InQueue reads the same "body" key from pulled messages.
						joBody.put("body", body);
						joBody.put("msgtype", msgtype);
						msg.setBody(joBody.toString());
						
						DeliveryReceiptManager.addDeliveryReceiptRequest(msg);
						// The row is stored before the send, so that a receipt coming back at once
						// finds it; a failed send removes it again, and so stores nothing.
						DrabenoDBHelper<Chat>   chatDB = new DrabenoDBHelper(Chat.class);
						try {
						Chat chatcontent = new Chat();
						chatcontent.body = body;
						chatcontent.msgtype = msgtype;
						chatcontent.fromUid = fuid;
						chatcontent.toUid = tuid;
						chatcontent.ctime = System.currentTimeMillis();
						chatcontent.isRead = 0;
						// Appending "" turns a null packet id into the text "null"; the stored id
						// is what links a later delivery receipt to this row.
						chatcontent.packetId = msg.getPacketID()+"";
						
						long insertId = chatDB.insert(chatcontent);
						chatcontent._id = (int)insertId;
						try {
							currentChat.sendMessage(msg);
						} catch (Exception e) {
							chatDB.delete("_id=" + insertId);
							throw e;
						}
						
						// Open screens get the stored Chat through the broadcast, and the caller
						// gets it through OnChatDone.
						Intent intent = new Intent();    
				        intent.setAction("chat_new_message_action");  
				        Bundle bundle = new Bundle();
				        bundle.putSerializable("chat", chatcontent);
				        intent.putExtras(bundle);
				        MagicWandApplication.getContext().sendBroadcast(intent);
				        if(listener!=null)
				        	listener.OnChatDone(chatcontent);
						} finally {
				        	chatDB.close();
						}
					}else{
						//重连
						XmppConnectionManager.getInstance().login(null);
						if(listener!=null)
				        	listener.OnError();
					}
				} catch (Exception e) {
					// Any exception, including a send failure rethrown after its row was deleted,
					// ends in OnChatDone(null).
					if(Configuration.DEBUG)
						Log.v("a", "chat===连接失败,创建聊天失败");
					if(listener!=null)
			        	listener.OnChatDone(null);
				}
				return null;
			}
		}.execute(0);
    }
	
	/**
	 * 
	  * @Title: _sendAction
	  * @Description: 发送自定义的消息
	  * @param msgFromUser	消息发送者名字
	  * @param typeStr		消息类型描述
	  * @param setParams	[声音提示,震动提示]
	  * @param chantContent	chat消息实体
	  * @param noReadCount 	未读消息
	 */
	public static void _sendAction(String msgFromUser,String typeStr, boolean[] setParams, Chat chantContent,int noReadCount){
		// A notification is shown only in the background and only with a non-null setParams; calls
		// that pass only nulls just broadcast a refresh.
		if(!AppUtils.isAppOnForeground()){//不在前台的时候
			if(setParams != null)
				NotificationUtil.sendNotification("有一条新消息",msgFromUser, typeStr, setParams[0], setParams[1], noReadCount, null);
		}
		Intent intent = new Intent();    
        intent.setAction("chat_new_message_action");  
        // The chat extra is left out when chantContent is null, so receivers must handle a
        // broadcast with no chat.
        if(chantContent!=null){
	        Bundle bundle = new Bundle();
	        bundle.putSerializable("chat", chantContent);
	        intent.putExtras(bundle);
        }
        MagicWandApplication.getContext().sendBroadcast(intent);
	}
	
	/**
	 * 
	  * @Title: isMsgVoice
	  * @Description: 是否提醒
	  * @param friend
	  * @return
	 */
	public static boolean[] isMsgVoice(Friend friend){
		// Index 0 means sound and index 1 means vibration; both stay false unless the checks below
		// allow them.
		boolean[] setParams = {false,false};
		// The msghint, voice and vibration settings default to 1, so they are on until set to 0.
		int msghint = MagicWandApplication.sp.getInt("msghint",1);
		if(msghint>0){
			// With a null friend only the global settings apply; with a friend, do-not-disturb has
			// to be off and alerts on, for example uc_isdisturb 0 and uc_isalert 1 with vibration
			// 0 gives {true, false}.
			if(friend==null||(friend.uc_isdisturb <=0 && friend.uc_isalert >0)){//消息提醒
		       int voice = MagicWandApplication.sp.getInt("voice",1);
			   if(voice > 0){
				   setParams[0] = true;
				   // In the foreground the sound plays here at once, because the notification path
				   // sends notifications only in the background.
				   if(AppUtils.isAppOnForeground()) {
						ring();
				   }
			   }
			   int vibration = MagicWandApplication.sp.getInt("vibration",1);
			   if(vibration > 0){
				   if(AppUtils.isAppOnForeground()){
					   // A VibratorUtil is created only in the foreground; in the background the
					   // returned flag is passed on to the notification.
					   new VibratorUtil(MagicWandApplication.getContext());
				   }
				   setParams[1] = true;
			   }
			}
		}
		return setParams;
	}
	/**
	 * 响提示音
	 */
	private static void ring() {
		 // The URI points at the app's own raw resource, built from the package name and the
		 // resource id.
		 Uri uri = Uri.parse("android.resource://"+MagicWandApplication.getContext().getPackageName()+"/"+R.raw.system);
		 Ringtone r = RingtoneManager.getRingtone(MagicWandApplication.getContext(), uri);
		 r.play();
    }
	/**
	 * Reassigned on each getMyNewChatList call and shared with InQueue and its callbacks.
	 */
	private static DrabenoDBHelper<Chat>   chatDB;

	
	/**
	 * 
	  * @Title: getMyNewChatList
	  * @Description: 拉取消息
	 */
	public void getMyNewChatList(){

			// Every pull replaces the shared helper with a new one.
			chatDB = new DrabenoDBHelper(Chat.class);
			//后台加消息入库的线程
			if (mCheckMsgThread == null) {
			mCheckMsgThread = new HandlerThread("check-message-coming");
	        mCheckMsgThread.start();
	        // handleMessage is empty because only post() is used on this handler.
	        mCheckMsgHandler = new Handler(mCheckMsgThread.getLooper())
	        {
	            public void handleMessage(Message msg) {
	            }
	        };
			}

			uid = MagicWandApplication.sp.getString("ub_id", "");
			// Fetches the user's rows newest first; only the first row is used, to find the newest
			// local time.
			ArrayList<Chat> isExists = chatDB.query(" toUid = "+uid,10000,"ctime desc");
			chatDB.close();
	        RequestParams params = new RequestParams();
			params.put("thisPage", 1);
			params.put("num", 100000);
			// The server expects seconds: the newest local ctime divided by 1000, for example
			// 5,000,000 ms gives 5,000, or one hour before now when nothing is stored.
			params.put("lasttime",(isExists!=null && isExists.size()>0)?( (isExists.get(0).ctime)/1000):(System.currentTimeMillis()/1000 - 3600));
			ChatManage.getInstance().getMyNewChatList(params, new DrabenoManager_I.OnAsynGetListListener(){
				@Override
				public void OnAsynRequestFail(String errorCode,String errorMsg) {
				}
				@Override
				public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
					// A null or empty result posts nothing.
					if(mCheckMsgHandler != null && list!=null && list.size()>0){
						mCheckMsgHandler.post(new CheckMsgRunnable(list));
					}
				}
			});
			
			
	}
	
	class CheckMsgRunnable implements Runnable
	{
		ArrayList<DrabenoEntity_I> list;

		public CheckMsgRunnable(ArrayList<DrabenoEntity_I> list)
		{
			this.list = list;
		}

		public void run()
		{
			// Stores messages one after another, waiting one second between them; the index is
			// passed so that only the last item triggers the list broadcast.
			for(int i=0;i<list.size();i++){
				InQueue((ChatBody)list.get(i),i,list);
				SystemClock.sleep(1000);
			}
		}
	}
	
	public void InQueue(ChatBody cb,final int index,final ArrayList<DrabenoEntity_I> list){
		synchronized(Mutex){
			String body = "";
			long ctime = 0;
			final Response res = new Response(cb.content);

			try {
				JSONObject root = res.asJSONObject();
				if (root.has("body")) {
					body = root.getString("body");

				}
				if (root.has("serverTime")) {
					// serverTime arrives in seconds and is turned into milliseconds; when it is
					// missing, the local clock is used.
					ctime = root.getLong("serverTime") * 1000;
				} else {
					ctime = System.currentTimeMillis();
				}

				// 转义单引号，防止packetId破坏查询语句
				String packetId = cb.packetId == null ? null : cb.packetId.replace("'", "''");
				long senderId = Long.valueOf(cb.sender);
				long receiverId = Long.valueOf(cb.receiver);
				// A message counts as a duplicate when sender, receiver, packetId and type all
				// match an existing row. In that case nothing is inserted, and a broadcast is
				// sent only when it is the last item of the batch.
				ArrayList<Chat> isExists = chatDB.query(" fromUid=" + senderId
						+ " and toUid=" + receiverId + " and packetId='"
						+ packetId + "' and msgtype =" + cb.type, 0, "");
				chatDB.close();
				if (isExists != null && isExists.size() > 0) {
					if(Configuration.DEBUG)
						Log.v("chat==", "chat===one==" + "存在");
					if(index == list.size()-1)
						_sendAction(null, null, null, null, 0);
				}else{
					if(Configuration.DEBUG)
					Log.v("chat==", "chat===one==" + "不存在");
				Chat chatcontent = new Chat();
				chatcontent.body = body;
				chatcontent.msgtype = cb.type;
				chatcontent.fromUid = Long.valueOf(cb.sender);
				chatcontent.toUid = Long.valueOf(cb.receiver);
				chatcontent.ctime = ctime;
				// The row is unread (1) only when the sender is neither the chat open right now
				// nor the user, for example sender 42 with uid "42" gives 0.
				chatcontent.isRead = MagicWandApplication.currUid != chatcontent.fromUid && chatcontent.fromUid != Long.valueOf(uid)?1:0;// 1未读，0已读
				chatcontent.status = 1;
				chatcontent.packetId = cb.packetId;

				long insertId = chatDB.insert(chatcontent);
				chatDB.close();
				chatcontent._id = (int) insertId;
				if (Configuration.DEBUG) {
					Log.v("chat==", "chat===one==" + chatcontent.fromUid + "=="
							+ uid);
				} else {
					if (chatcontent != null) {

						UserManage.getInstance().getClientUserInfo(
								chatcontent.fromUid,
								new DrabenoManager_I.OnAsynGetOneListener() {
									@Override
									public void OnAsynRequestFail(
											String errorCode, String errorMsg) {
										if (Configuration.DEBUG)
											Log.v("chat==", "chat===" + "fail");
										if(index == list.size()-1)
											_sendAction(null, null, null, null, 0);
									}

									@Override
									public void OnGetOneDone(
											DrabenoEntity_I entity) {
										new AsyncTask<DrabenoEntity_I, Integer, Integer>() {

											@Override
											protected Integer doInBackground(
													DrabenoEntity_I... params) {
												if (Configuration.DEBUG)
													Log.v("chat==",
															"chat==="
																	+ "success");
												Friend friend = (Friend) params[0];
												// Under do-not-disturb the row just inserted is
												// deleted again, under the same Mutex as the
												// inserts.
												if (friend.uc_isdisturb > 0){// 消息免打扰
													synchronized (Mutex) {
														chatDB.delete("_id="+chatcontent._id);
														chatDB.close();
													}
													if(index == list.size()-1)
														_sendAction(null, null, null, null, 0);
												}
												else{
													// Only the last item of the batch broadcasts,
													// carrying its own Chat, and the shared batch list
													// is emptied; earlier items are stored without a
													// broadcast.
													if(index == list.size()-1){
														list.clear();
														//发广播通知列表
														Intent intent = new Intent();    
												        intent.setAction("chat_new_message_action");  
												        if(chatcontent!=null){
												        	Bundle bundle = new Bundle();
													        bundle.putSerializable("chat", chatcontent);
													        intent.putExtras(bundle);
												        }
												        MagicWandApplication.getContext().sendBroadcast(intent);
													} 
												}
												return null;
											}

										}.execute(entity);
									}
								});
					}
				}
				}
			} catch (DrabenoException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}

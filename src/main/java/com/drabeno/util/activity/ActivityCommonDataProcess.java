/*
 * Static helpers that wrap network requests for bars, posts, members and friends in one UI
 * pattern: build RequestParams, call loadDialog, hand the request to a singleton manager, then
 * call closeDialog in both callbacks and toast errorMsg on failure. On success a method may open
 * another screen through ActivityTools.startActivity, update a passed Button or TextView along
 * with the Friend flags, or forward the id or entity to an optional caller listener. Before
 * opening a screen, the post and member entry points compare the stored area, us_week and ub_id in
 * MagicWandApplication.sp, and show a YMDialog instead when the check fails.
 */
package com.drabeno.util.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.entity.FieldVal;
import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I.OnAsynGetJsonObjectListener;
import com.drabeno.entity.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.entity.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.widget.YMDialog;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.activity.MagicWandChat;
import com.fendato.magicwand_X.activity.post.action.MagicWandPostPostDetail;
import com.fendato.magicwand_X.activity.post.ba.MagicWandPostDetail;
import com.fendato.magicwand_X.activity.post.user.MagicWandPostUserCenter;
import com.fendato.magicwand_X.http.data.BarManage;
import com.fendato.magicwand_X.http.data.FriendManage;
import com.fendato.magicwand_X.http.data.MemberManage;
import com.fendato.magicwand_X.http.data.PostManage;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCommonDataProcess {

	/**
	 * Unlike the other request helpers, the bar follow and unfollow calls open no dialog and pass
	 * the caller's listener straight to BarManage, so the caller handles both success and failure.
	 */
	public static void followBar(long pb_id,OnAsynUpdateListener listener){
		RequestParams params=new RequestParams();
		params.put("pb_id", pb_id);
		BarManage.getInstance().followBar(params, listener);
	}
	
	/**
	 * 取消关注吧
	 * @param pb_id
	 * @param listener
	 */
	public static void nofollowBar(long pb_id,OnAsynUpdateListener listener){
		RequestParams params=new RequestParams();
		params.put("pb_id", pb_id);
		BarManage.getInstance().nofollowBar(params, listener);
	}
	
	/**
	 * Delegates with a null listener, which makes the detail call open the bar screen itself
	 * instead of returning the entity.
	 */
	public static void startBarDetail(final long pb_id,final Activity activity){
		startBarDetail(pb_id, activity, null);
	}
	
	/**
	 * 获取帖吧详情
	 * @param pb_id
	 */
	public static void startBarDetail(final long pb_id,final Activity activity,final OnAsynGetOneListener onAsynGetOneListener){
		RequestParams params=new RequestParams();
		params.put("pb_id", pb_id);
		DrabenoAlertDialog.loadDialog(activity);
		BarManage.getInstance().getBarDetail(params, new OnAsynGetOneListener() {
			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				// The dialog is closed before either branch, so it is not left open over the next
				// screen or while the caller handles the entity.
				DrabenoAlertDialog.closeDialog();
				if (onAsynGetOneListener==null) {//如果为空，则带着参数跳转
					Bundle bundle=new Bundle();
					bundle.putSerializable("bar", entity);
					ActivityTools.startActivity(activity, MagicWandPostDetail.class, bundle);
				}else {//不为空则往上返回
					onAsynGetOneListener.OnGetOneDone(entity);
				}
			}
			
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast(errorMsg);
			}
		});
	}
	
	/**
	 * 根据帖子id获取到详情，然后进入帖子详情
	 * @param pt_id 帖子id
	 */
	public static void startPostDetail(long pt_id, final Activity activity){
		RequestParams params=new RequestParams();
		params.put("pt_id", pt_id);
		// The request sends the stored area as ab_id and us_week with an empty default, while the
		// level check below reads us_week with a default of "0".
		params.put("ab_id", MagicWandApplication.sp.getString("area",""));
		params.put("us_week", MagicWandApplication.sp.getString("us_week", ""));
		DrabenoAlertDialog.loadDialog(activity);
		PostManage.getInstance().getPostDetail(params, new OnAsynGetOneListener() {
			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				DrabenoAlertDialog.closeDialog();
				// The entity is cast to Post, so this path relies on getPostDetail delivering a
				// Post instance.
				Post post=(Post) entity;
				int us_week=0;
				String weekStr=MagicWandApplication.sp.getString("us_week", "0");
				// When FieldVal.value yields an empty string the level counts as 0; otherwise the
				// stored text is parsed as an int, so a stored "5" gives 5.
				if (FieldVal.value(weekStr).equals("")) {
					us_week=0;
				}else {us_week=Integer.valueOf(weekStr);}
				// Viewing is refused only when all three hold: the post's pt_to_ub_id is not the
				// current ub_id, the stored area equals the post's pt_to_ab_id, and the level is
				// below 12. Example: ub_id "7", area "3", post pt_to_ub_id 9 and pt_to_ab_id 3,
				// us_week "11" shows the hint dialog; with us_week "12", or with pt_to_ub_id 7,
				// the post detail opens.
				if (!(String.valueOf(post.pt_to_ub_id)).equals(MagicWandApplication.sp.getString("ub_id", "")) 
						&& MagicWandApplication.sp.getString("area", "").equals(String.valueOf(post.pt_to_ab_id)) 
						&& us_week<12 ) {
					// The hint dialog's button only dismisses it, so on this branch the user stays
					// on the current screen.
					final YMDialog ym=new YMDialog(activity, 1);
					ym.setHintMsg("还不能查看，您等级不够").setTitle("温馨提示")
					.setConfigButton("确定",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ym.dismiss();
						}
					});
				}else {
					Bundle bundle=new Bundle();
					// The whole fetched entity is passed under "post", so the detail screen gets
					// the server data rather than just the id.
					bundle.putSerializable("post", entity);
					ActivityTools.startActivity(activity, MagicWandPostPostDetail.class, bundle);
				}
			}
			
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				new ToastMakeText(activity).toast(errorMsg);
				DrabenoAlertDialog.closeDialog();
			}
		});
	}
	
	/**
	 * 进入个人中心
	 * @param fid
	 */
	public static void startFriend(final int fid, final Activity activity){
		DrabenoAlertDialog.loadDialog(activity);
		RequestParams params=new RequestParams();
		// fid is sent as a String, unlike the numeric ids put directly in the other requests.
		params.put("fid", String.valueOf(fid));
		MemberManage.getInstance().getMemberDetailInfo(params, new OnAsynGetJsonObjectListener() {
			@Override
			public void OnGetJSONObjectDone(JSONObject jsonObject) {
				DrabenoAlertDialog.closeDialog();
				// A null result counts as failure and only shows a toast; no screen opens.
				if (jsonObject==null) {
					new ToastMakeText(activity).toast("获取信息失败！");
				}else {
					// cb_to_area stays "" when the key is missing or reading it throws, so the
					// area match below then holds only if the stored area is also "".
					String cb_to_area="";
					try {
						if (jsonObject.has("cb_to_area"))
							cb_to_area = jsonObject.getString("cb_to_area");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					int us_week=0;
					String weekStr=MagicWandApplication.sp.getString("us_week", "0");
					if (FieldVal.value(weekStr).equals("")) {
						us_week=0;
					}else {us_week=Integer.valueOf(weekStr);}
					// && binds tighter than ||, so this reads (same area and level below 12) or
					// (fid is the user's own ub_id). Example: area "3", cb_to_area "3", us_week
					// "11" blocks with the level message; us_week "12" opens the user centre; fid
					// equal to the stored ub_id blocks at any level, and the message switches to
					// the self-chat text.
					if ((MagicWandApplication.sp.getString("area", "")).equals(cb_to_area) 
							&& us_week<12 
							|| MagicWandApplication.sp.getString("ub_id","").equals(String.valueOf(fid)) ) {
						final YMDialog ym=new YMDialog(activity, 1);
						ym.setHintMsg(MagicWandApplication.sp.getString("ub_id","").equals(String.valueOf(fid))?"不能和自己聊天":"还不能聊天，您等级不够").setTitle("温馨提示")
						.setConfigButton("确定",new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ym.dismiss();
							}
						});
					}else {
						Bundle bundle=new Bundle();
						// The member detail is passed on as the raw JSON string under "friend"
						// rather than as a serialized entity, so the receiving screen has to parse
						// it.
						bundle.putString("friend", jsonObject.toString());
						ActivityTools.startActivity(activity, MagicWandPostUserCenter.class, bundle);
					}
				}
			}
			
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast(errorMsg);
			}
		});
	}
	
	
	/**
	 * 关注一个用户
	 * @param friend  用户对象信息
	 */
	public static void followMember(final Friend friend, final Activity activity, final Button bt){
		// Passes a null listener, so success only changes the button text and the Friend flag.
		followMember(friend, activity, bt, null);
	}
	
	/**
	 * 关注一个用户
	 * @param friend  用户对象信息
	 */
	public static void followMember(final Friend friend, final Activity activity, final Button bt, final OnAsynUpdateListener onAsynUpdateListener){
		RequestParams params=new RequestParams();
		params.put("uid", friend.ub_id);
		DrabenoAlertDialog.loadDialog(activity);
		MemberManage.getInstance().followMember(params, new OnAsynUpdateListener() {
			@Override
			public void onUpdateDone(String id) {
				DrabenoAlertDialog.closeDialog();
				// The button text and friend.isFollow are updated before the caller's listener
				// runs, so the listener already sees isFollow set to 1.
				bt.setText("取消关注");
				friend.isFollow=1;
				if (onAsynUpdateListener!=null) {
					onAsynUpdateListener.onUpdateDone(id);
				}
			}
			
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast(errorMsg);
			}
		});
	}
	
	/**
	 * Mirrors followMember but takes no listener: success only resets the button text and sets
	 * friend.isFollow to 0.
	 */
	public static void nofollowMember(final Friend friend, final Activity activity, final Button bt){
		RequestParams params=new RequestParams();
		params.put("uid", friend.ub_id);
		DrabenoAlertDialog.loadDialog(activity);
		MemberManage.getInstance().nofollowMember(params, new OnAsynUpdateListener() {
			@Override
			public void onUpdateDone(String id) {
				DrabenoAlertDialog.closeDialog();
				bt.setText("关注");
				friend.isFollow=0;
			}
			
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast(errorMsg);
			}
		});
	}
	
	/**
	 * 根据帖子id删除帖子
	 * @param pt_id
	 * @param activity
	 * @param listener
	 */
	public static void delPosts(final Activity activity,long pt_id,final OnAsynUpdateListener listener){
		RequestParams params=new RequestParams();
		params.put("pt_id", pt_id);
		DrabenoAlertDialog.loadDialog(activity);
		PostManage.getInstance().delPosts(params, new OnAsynUpdateListener() {
			@Override
			public void onUpdateDone(String id) {
				DrabenoAlertDialog.closeDialog();
				// The success toast is shown first, then the caller's listener receives the id
				// returned by the manager.
				new ToastMakeText(activity).toast("删帖成功");
				if (listener != null) {
					listener.onUpdateDone(id);
				}
			}
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast(errorMsg);
			}
		});
	}
	
	/**
	 * Unlike deleting or uncollecting, a successful collect shows no toast; any feedback is left
	 * to the listener.
	 */
	public static void addCollect(final Activity activity,long pt_id,final OnAsynUpdateListener listener){
		RequestParams params=new RequestParams();
		params.put("pt_id", pt_id);
		DrabenoAlertDialog.loadDialog(activity);
		PostManage.getInstance().addCollect(params, new OnAsynUpdateListener() {
			@Override
			public void onUpdateDone(String id) {
				DrabenoAlertDialog.closeDialog();
				if (listener != null) {
					listener.onUpdateDone(id);
				}
			}
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast(errorMsg);
			}
		});
	}
	
	/**
	 * 取消收藏帖子
	 * @param activity
	 * @param pmct_id  帖子收藏表的id
	 * @param listener
	 */
	public static void delMyCollectPost(final Activity activity,long pmct_id,final OnAsynUpdateListener listener){
		RequestParams params=new RequestParams();
		params.put("pmct_id", pmct_id);
		DrabenoAlertDialog.loadDialog(activity);
		PostManage.getInstance().delMyCollectPost(params, new OnAsynUpdateListener() {
			
			@Override
			public void onUpdateDone(String id) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast("取消收藏成功");
				if (listener!=null) {
					listener.onUpdateDone(id);
				}
			}
			
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast(errorMsg);
			}
		});
	}
	
	/**
	 * 加精
	 * @param pt_id
	 * @param isdig  需要加精传0过来,传其他值亦相反
	 */
	public static void setIsdDig(final Activity activity,long pt_id,final int isdig,final OnAsynUpdateListener listener){
		RequestParams params=new RequestParams();
		params.put("pt_id", pt_id);
		// The flag sent is the inverse of the current state: isdig 1 (or any positive value) sends
		// 0 and shows the cancel toast, while 0 or a negative value sends 1 and shows the add
		// toast.
		params.put("isdig", isdig>0?0:1);
		DrabenoAlertDialog.loadDialog(activity);
		PostManage.getInstance().setIsdDig(params, new OnAsynUpdateListener() {
			
			@Override
			public void onUpdateDone(String id) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast(isdig>0?"取消加精成功":"加精成功");
				if (listener!=null) {
					listener.onUpdateDone(id);
				}
			}
			
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast(errorMsg);
			}
		});
	}
	
	/**
	 * 置顶帖子
	 * @param pt_id
	 * @param istop  需要取消置顶传1过来
	 */
	public static void setIsTop(final Activity activity,long pt_id,final int istop,final OnAsynUpdateListener listener){
		RequestParams params=new RequestParams();
		params.put("pt_id", pt_id);
		// Same inversion as setIsdDig: istop 1 sends 0 to unpin, istop 0 sends 1 to pin, and the
		// toast text follows the same test.
		params.put("istop", istop>0?0:1);
		DrabenoAlertDialog.loadDialog(activity);
		PostManage.getInstance().setIsTop(params, new OnAsynUpdateListener() {
			@Override
			public void onUpdateDone(String id) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast(istop>0?"取消置顶成功":"置顶成功");
				if (listener!=null) {
					listener.onUpdateDone(id);
				}
			}
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast(errorMsg);
			}
		});
	}
	
	/**
	 * 删除好友关系
	 * @param friend 好友对象，按其ub_id删除
	 */
	public static void delFriendShip(final Friend friend,final Activity activity,final TextView bt,final OnAsynUpdateListener listener){
		RequestParams params=new RequestParams();
		// The friend's ub_id is sent under the key fid; on success the TextView text is reset and
		// friend.isFriend becomes 0 before the listener runs.
		params.put("fid", friend.ub_id);
		DrabenoAlertDialog.loadDialog(activity);
		FriendManage.getInstance().delFriendShip(params, new OnAsynUpdateListener() {
			@Override
			public void onUpdateDone(String id) {
				DrabenoAlertDialog.closeDialog();
				bt.setText("加好友");
				friend.isFriend=0;
				if (listener != null) {
					listener.onUpdateDone(id);
				}
			}
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast(errorMsg);
			}
		});
	}
	
	/**
	 * 进入聊天
	 * @param friend
	 * @param activity
	 */
	public static void startChat(Friend friend,Activity activity){
		// Opens the chat directly, with no request or level check, passing the Friend as a
		// Serializable under "friend".
		Bundle bundle=new Bundle();
		bundle.putSerializable("friend", friend);
		ActivityTools.startActivity(activity, MagicWandChat.class, bundle);
	}

	/**
	 * 系统消息处理
	 * @param reason
	 * @param parameter
	 * @param activity
	 * @param listener
	 */
	public static void doMessageWork(String reason,String parameter,final Activity activity,final OnAsynUpdateListener listener){
		RequestParams raParams = new RequestParams();
		raParams.put("reason", reason);
		raParams.put("parameter", parameter);
		// loadDialog is posted through runOnUiThread so this method can be called from a non-UI
		// thread; the callbacks below call closeDialog directly.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DrabenoAlertDialog.loadDialog(activity);
			}
		});
		MemberManage.getInstance().doMessageWork(raParams, new OnAsynUpdateListener() {
			@Override
			public void onUpdateDone(String id) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast("处理成功！");
				if (listener != null) {
					listener.onUpdateDone(id);
				}
			}

			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).toast(errorMsg);
			}
		});
	}
	
}

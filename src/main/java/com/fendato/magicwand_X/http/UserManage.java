/*
 * Wraps the server's user endpoints: each public method sends an HttpUtil request and reports the
 * outcome to a DrabenoManager_I listener. getClientUserInfo reads the local Friend table first and
 * calls getUserInfo only when no row matches. getUserInfo parses the reply in an AsyncTask, writes
 * the Friend row back to the database (update if the ub_id exists, insert otherwise) and delivers
 * the result from onPostExecute. setPushInfo and clearReport parse their own replies, while the
 * other setters and getters pass the listener to BaseManage helpers. One shared instance is
 * created lazily by getInstance.
 */
package com.fendato.magicwand_X.http;

import android.os.AsyncTask;

import com.drabeno.entity.DrabenoEntity;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.util.NetUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.data.BaseManage;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManage extends BaseManage<DrabenoEntity> {

	/**
	 * Shared instance; it stays null until the first getInstance call creates it.
	 */
	private static UserManage _this = null;

	public static UserManage getInstance() {
		// Builds the instance on first use, and every later call returns that same object.
		if (_this == null) {
			_this = new UserManage();
		}
		return _this;
	}

	/**
	 * 获取会员信息。先查缓存，没有再请求服务器
	 * 
	 * @param fid  用户ub_id
	 * @param listener OnAsynGetOneListener
	 */
	public void getClientUserInfo(long fid, final DrabenoManager_I.OnAsynGetOneListener listener) {
		DrabenoDBHelper<Friend> gdh = new DrabenoDBHelper<Friend>(Friend.class);
		// Looks up cached Friend rows whose ub_id equals fid, for example "ub_id=42" when fid is
		// 42.
		ArrayList<Friend> daoData = gdh.query("ub_id=" + fid, 0, "");
		// The helper is closed before the listener runs, so the callback never sees an open
		// helper.
		gdh.close();
		// A cache hit calls the listener at once on the caller's thread with the first matching
		// row, and nothing is sent to the server.
		if (null != daoData && daoData.size() > 0) {
			listener.OnGetOneDone(daoData.get(0));
		} else {
			getUserInfo(fid, listener);
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param fid
	 * @param listener
	 */
	public void getUserInfo(long fid, final DrabenoManager_I.OnAsynGetOneListener listener) {
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		// When there is no network, the listener gets code "-1" at once and no request is built.
		if (!NetUtil.isNetworkAvailable()) {
			listener.OnAsynRequestFail("-1", "网络错误，请重试");
		} else {
			HttpUtil.get("User/getUserInfo", true, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The parsing and the database upsert run in doInBackground, off the UI
					// thread, and the listener is called from onPostExecute.
					new AsyncTask<byte[], Integer, Friend>() {

						@Override
						protected Friend doInBackground(byte[]... responseBody) {
							try {
								// The body is decoded with the platform default charset before the
								// JSON is parsed.
								Response res = new Response(new String(responseBody[0]));
								JSONObject jsonObj = res.asJSONObject();
								// A missing or non-integer state throws JSONException, which is
								// caught below and ends in the null failure result.
								int state = jsonObj.getInt("state");
								// 缺少msg字段时按失败处理
								jsonObj.getString("msg");
								// A Friend is built only when state is 1 and a data object is
								// present; every other path falls through to return null.
								if (state == 1) {
									if (jsonObj.has("data")) {
										Friend result = null;
										JSONObject json = jsonObj.getJSONObject("data");

										result = new Friend(json);
										// If the server omits isfriend, the flag is stored as 0.
										result.isFriend = json.has("isfriend") ? json.getInt("isfriend") : 0;
										DrabenoDBHelper<Friend> gdh = new DrabenoDBHelper<Friend>(Friend.class);
										// Upserts by ub_id so that repeated fetches of the same
										// user share one cached row.
										ArrayList<Friend> daoData = gdh.query("ub_id=" + result.ub_id, 0, "");
										if (null != daoData && daoData.size() > 0) {
											// Copies the existing row's _id so that update
											// overwrites that row instead of creating a duplicate.
											result._id = daoData.get(0)._id;
											gdh.update(result);
										} else {
											// The id returned by insert is narrowed to int and
											// kept on the result for later updates.
											result._id = (int) gdh.insert(result);
										}
										gdh.close();
										return result;
									}
								}
							} catch (DrabenoException e) {
							} catch (JSONException e) {
							}
							// null tells onPostExecute that the response was unusable.
							return null;
						}

						@Override
						protected void onPostExecute(Friend result) {
							super.onPostExecute(result);
							if (result == null) {
								listener.OnAsynRequestFail("-1", "获取数据失败");
							} else {
								listener.OnGetOneDone(result);
							}
						}
					}.execute(responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// A transport failure gets the same code and message as a parse failure, so
					// the listener can't tell the two apart.
					listener.OnAsynRequestFail("-1", "获取数据失败");

				}
			});
		}
	}

	// 设置用户推送状态
	public void setPushInfo(RequestParams params, final DrabenoManager_I.OnAsynRequestFailListener listener) {
		// Unlike the other methods here, the request is sent without a network check first.
		HttpUtil.get("user/setPushInfo", true, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A non-200 status is reported with the localized data_error string, and the body
				// is not parsed.
				if (statusCode != 200) {
					listener.OnAsynRequestFail("-1", MagicWandApplication.getContext().getString(R.string.data_error));
					return;
				}

				try {
					Response response = new Response(new String(responseBody));
					JSONObject json = response.asJSONObject();
					int state = json.getInt("state");
					// msg is optional here and falls back to an empty string.
					String msg = json.has("msg") ? json.getString("msg") : "";
					// Success is also delivered through OnAsynRequestFail, with code "1", so the
					// listener has to check the code to tell success from failure.
					if (state == 1) {
						listener.OnAsynRequestFail("1", msg);
					} else {
						listener.OnAsynRequestFail("-1", msg);
					}
				} catch (JSONException e) {
					listener.OnAsynRequestFail("-1", MagicWandApplication.getContext().getString(R.string.data_error));
				} catch (DrabenoException e) {
					// DrabenoException is logged, but the listener gets the same data_error reply
					// as for a JSON error.
					e.printStackTrace();
					listener.OnAsynRequestFail("-1", MagicWandApplication.getContext().getString(R.string.data_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				listener.OnAsynRequestFail("-1", MagicWandApplication.getContext().getString(R.string.data_error));
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * 清除我的举报
	 * 
	 * @param listener
	 *            OnAsynUpdateListener
	 */
	public void clearReport(final DrabenoManager_I.OnAsynUpdateListener listener) {
		if (!NetUtil.isNetworkAvailable()) {
			listener.OnAsynRequestFail("-1", "网络错误，请重试");
		} else {
			// Calls the get overload that takes no RequestParams, because the endpoint needs no
			// arguments.
			HttpUtil.get("User/clearReport", true, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					// The Response is built outside the try block, and only asJSONObject and the
					// JSON reads are guarded.
					Response res = new Response(new String(responseBody));
					JSONObject jsonObj;
					try {
						jsonObj = res.asJSONObject();
						int state = jsonObj.getInt("state");
						// 缺少msg字段时按失败处理
						jsonObj.getString("msg");
						// The return on state 1 keeps the failure call below from also running
						// after onUpdateDone.
						if (state == 1) {
							listener.onUpdateDone("1");
							return;
						}
					} catch (DrabenoException e) {
					} catch (JSONException e) {
					}
					// Reached when state is not 1 or when any parse exception was swallowed above.
					listener.OnAsynRequestFail("-1", "获取数据失败");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					listener.OnAsynRequestFail("-1", "获取数据失败");

				}
			});
		}
	}

	/**
	 * 免打扰
	 * 
	 * @param params
	 *            RequestParams
	 * @param listener
	 *            OnAsynUpdateListener
	 */
	public void setIsDisturb(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
		// The request is sent only if netWork(listener) returns true. Each of the following
		// endpoints follows this pattern and passes its own failure text to updateProcessData.
		if (netWork(listener)) {
			HttpUtil.get("User/setIsDisturb", true, params, updateProcessData("操作失败", listener));
		}
	}

	/**
	 * 设置好友置顶
	 * 
	 * @param params
	 *            RequestParams
	 * @param listener
	 *            OnAsynUpdateListener
	 */
	public void setIsTop(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
		if (netWork(listener)) {
			HttpUtil.get("User/setIsTop", true, params, updateProcessData("操作失败", listener));
		}
	}

	/**
	 * 设置消息提醒
	 * 
	 * @param params
	 *            RequestParams
	 * @param listener
	 *            OnAsynUpdateListener
	 */
	public void setIsAlert(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
		if (netWork(listener)) {
			HttpUtil.get("User/setIsAlert", true, params, updateProcessData("操作失败", listener));
		}
	}

	/**
	 * 用户举报
	 * 
	 * @param params
	 *            RequestParams
	 * @param listener
	 *            OnAsynUpdateListener
	 */
	public void userReport(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
		if (netWork(listener)) {
			HttpUtil.get("User/userReport", true, params, updateProcessData("举报失败", listener));
		}
	}

	/**
	 * 设置好友备注
	 * 
	 * @param params
	 *            RequestParams
	 * @param listener
	 *            OnAsynUpdateListener
	 */
	public void setNotes(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
		if (netWork(listener)) {
			HttpUtil.get("User/setNotes", true, params, updateProcessData("设置失败", listener));
		}
	}

	/**
	 * 获取我的页面基本信息列表
	 * 
	 * @param params
	 *            RequestParams
	 * @param listener
	 *            OnAsynGetJsonObjectListener
	 */
	public void getMyCenterDataList(RequestParams params, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
		if (netWork(listener)) {
			// A JSON-object listener goes to the same updateProcessData helper that the update
			// listeners use.
			HttpUtil.get("user/getMyCenterDataList", true, params, updateProcessData("获取失败", listener));
		}
	}

	/**
	 * 获取我的收藏列表
	 * 
	 * @param params
	 *            RequestParams
	 * @param listener
	 *            OnAsynGetListListener
	 */
	public void getUserCollectPostList(RequestParams params, DrabenoManager_I.OnAsynGetListListener listener) {
		if (netWork(listener)) {
			// Post.class tells the list helper which entity type to build for each element.
			HttpUtil.get("user/getUserCollectPostList", true, params,
					__CommonListProcessData("获取失败", listener, Post.class));
		}
	}

	/**
	 * 删除我的收藏
	 * 
	 * @param params
	 *            RequestParams
	 * @param listener
	 *            OnAsynUpdateListener
	 */
	public void delMyCollectPost(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
		if (netWork(listener)) {
			HttpUtil.get("User/delMyCollectPost", true, params, updateProcessData("删除失败", listener));
		}
	}

	/**
	 * 设置个性签名
	 * 
	 * @param params
	 *            RequestParams
	 * @param listener
	 *            OnAsynUpdateListener
	 */
	public void setUserSignature(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
		if (netWork(listener)) {
			HttpUtil.get("User/setUserSignature", true, params, updateProcessData("设置失败", listener));
		}
	}

	/**
	 * 修改个人资料
	 * 
	 * @param params
	 *            RequestParams
	 * @param listener
	 *            OnAsynUpdateListener
	 */
	public void newUpdateUserInfo(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
		if (netWork(listener)) {
			HttpUtil.get("User/newUpdateUserInfo", true, params, updateProcessData("修改个人资料失败", listener));
		}
	}

	/**
	 * 领取奖励
	 * 
	 * @param params
	 *            RequestParams
	 * @param listener
	 *            OnAsynGetJsonObjectListener
	 */
	public void getAward(RequestParams params, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
		if (netWork(listener)) {
			HttpUtil.get("user/getAward", true, params, updateProcessData("领取失败", listener));
		}
	}
	
	/**
	 * 设置主页背景
	 * @param params
	 * @param listener
	 */
	public void setBackgroundid(RequestParams params, final DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
		if (netWork(listener)) {
			// This endpoint lives under the Member path rather than User.
			HttpUtil.get("Member/setBackgroundid", true, params, updateProcessData("设置失败", listener));
		}
	}

	/**
	 * 获取分享邀请码
	 * 
	 * @param params
	 *            RequestParams
	 * @param listener
	 *            OnAsynGetJsonObjectListener
	 */
	public void getShareInvitationCode(RequestParams params, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
		if (netWork(listener)) {
			HttpUtil.get("user/getShareInvitationCode", true, params, updateProcessData("获取失败", listener));
		}
	}
	/**
	 * 查询剩余次数
	 * 
	 * @param params
	 *            RequestParams
	 * @param listener
	 *            OnAsynGetJsonObjectListener
	 */
	public void checkRemain(RequestParams params, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
		if (netWork(listener)) {
			HttpUtil.get("user/checkRemain", true, params, updateProcessData("获取失败", listener));
		}
	}

}

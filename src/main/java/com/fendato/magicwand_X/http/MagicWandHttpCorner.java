/*
 * Fetches topic lists, topic details and current-user data from the API, caching topics in the
 * local store through MySQLiteStatement. The static methods make blocking calls through
 * MagicWandHttpClient: getActionID replaces the cache for one sort key, getTopicDetail caches a
 * detail once per tb_id, and refreshUserData and refreshUser check the device's registration and
 * the token. timeline is asynchronous; it goes through HttpUtil and reports to a listener.
 */
package com.fendato.magicwand_X.http;

import android.content.Context;

import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.util.MagicWandPhoneInfo;
import com.drabeno.util.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.activity.start.MagicWandLanding;
import com.fendato.magicwand_X.data.MagicWandTopicDetail;
import com.fendato.magicwand_X.data.MagicWandTopicListData;
import com.fendato.magicwand_X.db.MySQLiteStatement;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取热点、话题等
 * 
 * 
 */
public class MagicWandHttpCorner {
	/**
	 * Shared instance created on first use; only timeline needs it, since the other methods are
	 * static.
	 */
	private static MagicWandHttpCorner _this = null;

	public static MagicWandHttpCorner getInstance() {
		if (_this == null) {
			_this = new MagicWandHttpCorner();
		}
		return _this;
	}

	/**
	 * 获取主题列表并缓存
	 * 
	 * @param url
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static List<MagicWandTopicListData> getActionID(String url,
			String sort, Context context) throws IOException, JSONException,
			URISyntaxException {
		// Returns null when the request yields no JSON; parse and network errors propagate to the
		// caller.
		List<MagicWandTopicListData> list = new ArrayList<MagicWandTopicListData>();
		
			JSONObject json = MagicWandHttpClient.get(url);

			if (json == null) {
				list = null;
			} else {
				
				JSONArray datas = json.getJSONObject("data")
						.getJSONArray("datas");
				int length = datas.length();
				MySQLiteStatement mysql = new MySQLiteStatement(context);
				// Rows are collected first, and the cache for sort is cleared only after every
				// item has parsed, so a malformed item throws before the old cache is touched.
				List<String[]> rows = new ArrayList<String[]>();
				for (int i = 0; i < length; i++) {
					JSONObject item = datas.getJSONObject(i);
					MagicWandTopicListData topic = new MagicWandTopicListData();
					String tb_id = item.getString("tb_id");
					String tb_title = item.getString("tb_title");
					String tb_content_name = item
							.getString("tb_content_name");
					String tb_content = item.getString("tb_content");
					String tb_image = item.getString("tb_image");
					String tb_time_post = item.getString("tb_time_post");
					topic.setTb_id(tb_id);
					topic.setTb_title(tb_title);
					topic.setTb_content_name(tb_content_name);
					topic.setTb_content(tb_content);
					topic.setTb_image(tb_image);
					topic.setTb_time_post(tb_time_post);
					
					// tb_order and tb_is_top are optional and default to empty strings; the six
					// fields read above are required and throw if absent.
					topic.tb_order = item.has("tb_order")?item.getString("tb_order"):"";
					topic.tb_is_top = item.has("tb_is_top")?item.getString("tb_is_top"):"";
					rows.add(new String[] { tb_id, tb_title, tb_content_name, tb_content, tb_image, tb_time_post, topic.tb_order, topic.tb_is_top });
					list.add(topic);
				}
				mysql.DeleteCacheTest1(sort);
				// Cache rows are written in the order the server sent them.
				for (String[] r : rows) {
					mysql.addCache1(sort, r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]);
				}
			}
		return list;
	}

	/**
	 * 热点详细的信息
	 * 
	 * @param url
	 * @param tb_id
	 * @param context
	 * @return 详细信息
	 * @throws URISyntaxException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static HashMap<String, String> getTopicDetail(String url, String tb_id, Context context)
			throws IOException, JSONException, URISyntaxException {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject json = MagicWandHttpClient.get(url);
		if (json == null) {
			// Unlike getActionID, a missing response is raised as an error rather than returned as
			// null.
			throw new IOException("request failed");
		}
		JSONObject data = json.getJSONObject("data");
		JSONArray attach=data.getJSONArray("tb_content_attach");
		System.out.println("视频"+data);
		String tb_content=data.getString("tb_content");
		String tb_image=data.getString("tb_image");
		String video_logo=data.getString("video_logo");
		String tb_content_3=data.getString("tb_content_3");
		String tb_title=data.getString("tb_title");
		// Only the first attachment is used, and an empty tb_content_attach array throws
		// JSONException.
		JSONObject object = attach.getJSONObject(0);
		String attachUrl = object.getString("url");
		String is_img = object.getString("is_img");
		map.put("url", attachUrl);
		map.put("video_logo", video_logo);
		map.put("tb_image", tb_image);
		map.put("is_img", is_img);
		map.put("content", tb_content);
		map.put("video_content", data.getString("tb_content_2"));
		map.put("tb_content_3", tb_content_3);
		map.put("tb_title", tb_title);
		MySQLiteStatement mysql=new MySQLiteStatement(context);
		MagicWandTopicDetail list = mysql.queryCache2(tb_id);
		// The detail is cached only when tb_id has no entry yet, so later fetches return fresh
		// data but keep the first cached copy. Title and tb_content_2/3 are not cached.
		if(list==null){
			mysql.addCache2(tb_id, tb_content, attachUrl, is_img, video_logo);
		}
		return map;
	}

	/**
	 * 根据设备IMEI获取用户信息,未绑定手机号时返回false
	 * 
	 * @param context
	 * @return
	 */
	public static boolean refreshUserData(Context context) {
		// Starts true, so any request or parse failure, or a state other than 1, reports the phone
		// as bound. Only a successful reply whose ub_phone is empty, null or "null" returns false.
		boolean result = true;
		MagicWandPhoneInfo siminfo = new MagicWandPhoneInfo(context);
		String simid = siminfo.getIMEI();
		// Identifies the device by its IMEI in the simid query parameter, together with client
		// credentials and the password grant type.
		String url = "http://api.service.example/index.php/user/register?simid="
				+ simid
				+ "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=password";
		try {
			JSONObject json = MagicWandHttpClient.get(url);
			int state = json.getInt("state");
			if (state == 1) {
				JSONObject data = json.getJSONObject("data");
				JSONObject user_info = data.getJSONObject("user_info");
				String ub_phone = user_info.getString("ub_phone");
				if (ub_phone == null || "".equals(ub_phone)
						|| "null".equals(ub_phone)) {
					result = false;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}catch (Exception e) {
		}
		return result;
	}

	/**
	 * 刷新用户信息 根据Tokin刷新用户
	 * @param context 
	 * @return
	 */
	public static boolean refreshUser(Context context) {
		// Returns true only when the server reports a token error. Otherwise the reply goes to
		// MagicWandLanding.initClass to refresh stored user data and false is returned, also after
		// any exception.
		String url = "http://api.service.example/index.php/user/getCurrUserInfo?oauth_token="
				+ MagicWandApplication.sp.getString("access_token", "");
		try {
			JSONObject json = MagicWandHttpClient.get(url);
			String msg = json.getString("msg");
			if ("令牌错误".equals(msg)) {
				return true;
			} else {			
				MagicWandLanding.initClass(context,json,MagicWandApplication.sp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * 消息拉取接口
	 * 
	 * @param listener
	 * @param type
	 * @param num
	 */
	public void timeline(final DrabenoManager_I.OnAsynGetJsonObjectListener listener, int type, int num) {
		// Fails at once without a network, before any parameters are built.
		if(!Tools.checkNetWorkStatus()){
			listener.OnAsynRequestFail("-1", "网络错误，请检查网络");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("num", num);
		HttpUtil.get("user/timeline", true, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Response response = new Response(new String(responseBody));
				JSONObject root;
				try {
					root = response.asJSONObject();
					// A null parse result, state 0, parse errors and transport failures all reach
					// OnAsynRequestFail; only state 0 carries the server msg. Any other state
					// counts as success and passes the whole root object on.
					if (root == null) {
						listener.OnAsynRequestFail("-1", "回滚失败,请重试");
					} else {
						if (root.getInt("state") == 0) {
							listener.OnAsynRequestFail("-1", root.getString("msg"));
						} else {
							listener.OnGetJSONObjectDone(root);
						}
					}
				} catch (DrabenoException | JSONException e) {
					listener.OnAsynRequestFail("-1", "回滚失败,请重试");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				listener.OnAsynRequestFail("-1", "回滚失败,请重试");
			}
		});
	}

}

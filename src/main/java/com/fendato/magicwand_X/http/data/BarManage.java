/*
 * Wraps the bar endpoints. Each method passes its listener to BaseManage.netWork, sends only when
 * that returns true, and hands the reply to a BaseManage helper chosen by the listener type.
 * updateProcessData serves update and JSON-object listeners, __CommonListProcessData serves list
 * listeners (given Bar or Friend as the element class, or a boolean), and __CommonOneProcessData
 * serves the single bar detail. updateBar, liftBarduty and getPostbarWorkUnDoCount use POST, and
 * the rest use GET. getPostbarWorkUnDoCount parses its own reply. One shared instance is created
 * lazily by getInstance.
 */
package com.fendato.magicwand_X.http.data;

import com.drabeno.entity.DrabenoEntity;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class BarManage extends BaseManage<DrabenoEntity> {

    /**
     * Shared instance; it stays null until the first getInstance call.
     */
    private static BarManage _this = null;

    public static BarManage getInstance() {
        // Created on first use, and the same object is returned from then on.
        if (_this == null) {
            _this = new BarManage();
        }
        return _this;
    }

    /**
     * 创建吧
     * @param params RequestParams
     * @param listener OnAsynUpdateListener
     */
    public void createBar(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
        if (netWork(listener)) {
            HttpUtil.get("Bar/createBar", true, params, updateProcessData("创建失败", listener));
        }
    }

    /**
     * 获取推荐吧
     * @param params RequestParams
     * @param listener OnAsynGetListListener
     */
    public void getRecommendBar(RequestParams params, DrabenoManager_I.OnAsynGetListListener listener) {
        if (netWork(listener)) {
            // Bar.class makes the list helper build Bar entities from the returned list.
            HttpUtil.get("Bar/getRecommendBar", true, params, __CommonListProcessData("获取列表失败", listener, Bar.class));
        }
    }


    /**
     * 吧搜索
     * @param params RequestParams
     * @param listener OnAsynGetListListener
     */
    public void searchBar(RequestParams params, DrabenoManager_I.OnAsynGetListListener listener) {
        if (netWork(listener)) {
            HttpUtil.get("Bar/searchBar", true, params, __CommonListProcessData("搜索失败", listener, Bar.class));
        }
    }

    /**我关注的吧列表
     * @param params RequestParams
     * @param listener OnAsynGetListListener
     */
    public void getMyFollowBar(RequestParams params, DrabenoManager_I.OnAsynGetListListener listener) {
        if (netWork(listener)) {
            HttpUtil.get("Bar/getMyFollowBar", true, params, __CommonListProcessData("获取失败", listener, Bar.class));
        }
    }

    /**
     * 关注吧
     * @param params RequestParams
     * @param listener OnAsynUpdateListener
     */
    public void followBar(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
        if (netWork(listener)) {
            HttpUtil.get("Bar/followBar", true, params, updateProcessData("关注失败", listener));
        }
    }

    /**
     * 取消关注吧
     * @param params RequestParams
     * @param listener OnAsynUpdateListener
     */
    public void nofollowBar(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
        if (netWork(listener)) {
            HttpUtil.get("Bar/nofollowBar", true, params, updateProcessData("取消关注失败", listener));
        }
    }

    /**
     * 吧签到
     * @param params RequestParams
     * @param listener OnAsynUpdateListener
     */
    public void signin(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
        if (netWork(listener)) {
            HttpUtil.get("Bar/signin", true, params, updateProcessData("签到失败", listener));
        }
    }

    /**
     * 获取吧会员列表
     * @param params RequestParams
     * @param listener OnAsynGetJsonObjectListener
     */
    public void getBarMemberList(RequestParams params, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
        if (netWork(listener)) {
            HttpUtil.get("Bar/getBarMemberList", true, params, updateProcessData("获取数据失败", listener));
        }
    }

    /**
     * 搜索吧会员
     * @param params RequestParams
     * @param listener OnAsynGetListListener
     */
    public void searchMember(RequestParams params, DrabenoManager_I.OnAsynGetListListener listener) {
        if (netWork(listener)) {
            // Member search results are built as Friend entities, not Bar entities.
            HttpUtil.get("Bar/searchMember", true, params, __CommonListProcessData("搜索失败", listener, Friend.class));
        }
    }

    /**
     * 获取吧详细信息
     * @param params RequestParams
     * @param listener OnAsynGetOneListener
     */
    public void getBarDetail(RequestParams params, DrabenoManager_I.OnAsynGetOneListener listener) {
        if (netWork(listener)) {
            // The single-object helper builds one Bar from the reply for the detail listener.
            HttpUtil.get("Bar/getBarDetail", true, params, __CommonOneProcessData("获取吧详情失败", listener, Bar.class));
        }
    }

    /**
     * 获取吧等级介绍
     * @param params RequestParams
     * @param listener OnAsynGetJsonObjectListener
     */
    public void getBarLevelIntro(RequestParams params, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
        if (netWork(listener)) {
            HttpUtil.get("Bar/getBarLevelIntro", true, params, updateProcessData("获取数据失败", listener));
        }
    }

    /**
     * 检查是否可以申请
     * @param params RequestParams
     * @param listener OnAsynUpdateListener
     */
    public void checkCanApplyRole(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
        if (netWork(listener)) {
            HttpUtil.get("Bar/checkCanApplyRole", true, params, updateProcessData("获取失败", listener));
        }
    }

    /**
     * 申请吧内角色
     * @param params RequestParams
     * @param listener OnAsynUpdateListener
     */
    public void applyBarRole(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
        if (netWork(listener)) {
            HttpUtil.get("Bar/applyBarRole", true, params, updateProcessData("申请失败", listener));
        }
    }

    /**
     * 获取吧内事务列表
     * @param params RequestParams
     * @param listener OnAsynGetListListener
     */
    public void getPostbarWorkList(RequestParams params, final DrabenoManager_I.OnAsynGetListListener listener) {
        if (netWork(listener)) {
            // This list call passes a boolean instead of an entity class, so it uses a different
            // overload of the list helper.
            HttpUtil.get("Bar/getPostbarWorkList", true, params
                    , __CommonListProcessData("获取吧内事务失败", listener, true));
        }
    }

    /**
     * 执行操作
     * @param params RequestParams
     * @param listener OnAsynGetJsonObjectListener
     */
    public void doPostbarWork(RequestParams params, final DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
        if (netWork(listener)) {
            HttpUtil.get("Bar/doPostbarWork", true, params, updateProcessData("操作失败", listener));
        }
    }

    /**
     * 修改吧信息
     * @param params RequestParams
     * @param listener OnAsynUpdateListener
     */
    public void updateBar(RequestParams params, final DrabenoManager_I.OnAsynUpdateListener listener) {
        if (netWork(listener)) {
            // Sent as POST, unlike the GET requests above.
            HttpUtil.post("Bar/updateBar", true, params, updateProcessData("修改失败", listener));
        }
    }

    /**
     * 辞职
     * @param params RequestParams
     * @param listener OnAsynUpdateListener
     */
    public void liftBarduty(RequestParams params, final DrabenoManager_I.OnAsynUpdateListener listener) {
        if (netWork(listener)) {
            HttpUtil.post("Bar/liftBarduty", true, params, updateProcessData("操作失败", listener));
        }
    }

    /**
     * 获取吧内事务未处理条数
     * @param params
     * @param listener
     */
    public void getPostbarWorkUnDoCount(RequestParams params, final DrabenoManager_I.OnAsynUpdateListener listener) {
        if (netWork(listener)) {
            HttpUtil.post("Bar/getPostbarWorkUnDoCount", true, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // An empty or null body produces no callback, so the listener is never told.
                    if (null != responseBody && responseBody.length > 0) {
                        Response res = new Response(new String(responseBody));
                        try {
                            JSONObject jsonObj = res.asJSONObject();
                            // count is read without checking state, defaults to "0" when absent,
                            // and is passed as a string to onUpdateDone.
                            String count = jsonObj.has("count") ? jsonObj.getString("count") : "0";
                            listener.onUpdateDone(count);
                        } catch (DrabenoException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                // Transport failures are ignored as well, so callers must cope with no callback at
                // all.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // 失败时不通知
                }
            });
        }
    }
}

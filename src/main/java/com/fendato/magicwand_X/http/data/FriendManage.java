/*
 * Friend-related server calls. Each is guarded by the network check and sent through HttpUtil.get
 * to a friend/ path with the caller's params. The listener type picks the response handler:
 * JSON-object listeners receive the data node, update listeners receive a reply string, and list
 * listeners receive a PageList of raw-JSON Entity items.
 */
package com.fendato.magicwand_X.http.data;

import com.drabeno.entity.DrabenoEntity;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.http.HttpUtil;
import com.loopj.android.http.RequestParams;

public class FriendManage extends BaseManage<DrabenoEntity> {

    private static FriendManage _this;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static FriendManage getInstance() {
        if (_this == null) {
            _this = new FriendManage();
        }
        return _this;
    }

    /**
     * 获取好友请求
     */
    public void getFriendRequestList(RequestParams params, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
        if (!netWork(listener)) {
            return;
        }
        // The listener is an OnAsynGetJsonObjectListener, so this resolves to the
        // updateProcessData overload returning a BinaryHttpResponseHandler, which hands over the
        // data node itself.
        HttpUtil.get("friend/getFriendRequestList", true, params, updateProcessData("获取失败", listener));
    }

    /**
     * 新增好友请求
     */
    public void addFriendRequest(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
        if (!netWork(listener)) {
            return;
        }
        // An update listener selects the string-result overload: on success it receives the first
        // data.reply object as text, or the server msg.
        HttpUtil.get("friend/addFriendRequest", true, params, updateProcessData("操作失败", listener));
    }

    /**
     * 通过或忽略好友请求
     */
    public void setFriendRequestState(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
        if (!netWork(listener)) {
            return;
        }
        HttpUtil.get("friend/setFriendRequestState", true, params, updateProcessData("操作失败", listener));
    }

    /**
     * 删除好友关系
     */
    public void delFriendShip(RequestParams params, DrabenoManager_I.OnAsynUpdateListener listener) {
        if (!netWork(listener)) {
            return;
        }
        HttpUtil.get("friend/delFriendShip", true, params, updateProcessData("操作失败", listener));

    }


    /**
     * 获取我发起的好友请求
     */
    public void getMyPubRequestList(RequestParams params, DrabenoManager_I.OnAsynGetListListener listener) {
        if (!netWork(listener)) {
            return;
        }
        // false means this endpoint's data node is the array itself, so the PageList gets no
        // paging values.
        HttpUtil.get("friend/getMyPubRequestList", true, params, __CommonListProcessData("获取失败", listener, false));

    }

    /**
     * 获取我的好友列表
     */
    public void getFriendList(RequestParams params, DrabenoManager_I.OnAsynGetListListener listener) {
        if (!netWork(listener)) {
            return;
        }
        // true means items come from data.datas, and count, countPage and thisPage fill the paging
        // fields.
        HttpUtil.get("friend/getFriendList", true, params, __CommonListProcessData("获取失败", listener, true));
    }

    /**
     * 获取平台的消息列表
     */
    public void getPlatformMessageList(RequestParams params, DrabenoManager_I.OnAsynGetListListener listener) {
        if (!netWork(listener)) {
            return;
        }
        HttpUtil.get("friend/getPlatformMessageList", true, params, __CommonListProcessData("获取失败", listener, true));
    }


    /**
     * 获取平台信息
     */
    public void getPlatformProfile(RequestParams params,DrabenoManager_I.OnAsynGetJsonObjectListener listener){
        if (!netWork(listener)) {
            return;
        }
        HttpUtil.get("friend/getPlatformProfile", true, params, updateProcessData("获取失败", listener));
    }



}

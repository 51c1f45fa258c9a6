/*
 * Member-related server calls. Each is checked against network availability first and sent through
 * HttpUtil.get to a member/ path with the caller's params. List calls parse each item into a
 * Friend through its processJson. Update and JSON-object calls share the same BaseManage handlers
 * as the friend calls. One shared instance comes from getInstance.
 */
package com.fendato.magicwand_X.http.data;

import com.drabeno.entity.DrabenoEntity;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.HttpUtil;
import com.loopj.android.http.RequestParams;

public class MemberManage extends BaseManage<DrabenoEntity> {

    private static MemberManage _this;

    public static MemberManage getInstance() {
        // Lazy creation: the first call builds the instance and every later call returns that same
        // object.
        if (_this == null) {
            _this = new MemberManage();
        }
        return _this;
    }

    /**
     * 获取推荐的人
     */
    public void getRecommedMemberList(RequestParams params, DrabenoManager_I.OnAsynGetListListener listener){
        if (!netWork(listener)) {
            return;
        }
        // Friend.class is instantiated once per element of data.datas. The failure text given here
        // appears only for parse and transport failures, while a state other than 1 shows the
        // server's msg.
        HttpUtil.get("member/getRecommedMemberList", true, params, __CommonListProcessData("获取推荐的人失败", listener,Friend.class));
    }

    /**
     * 关注用户
     */
    public void followMember(RequestParams params,DrabenoManager_I.OnAsynUpdateListener listener){
        if(!netWork(listener)){
            return;
        }
        // On success the listener receives the first data.reply object as text, or the server msg
        // when data is absent.
        HttpUtil.get("member/followMember", true, params, updateProcessData("操作失败", listener));
    }

    /**
     * 取消关注用户
     */
    public void nofollowMember(RequestParams params,DrabenoManager_I.OnAsynUpdateListener listener){
        if(!netWork(listener)){
            return;
        }
        HttpUtil.get("member/nofollowMember", true, params, updateProcessData("操作失败", listener));
    }

    /**
     * 设置隐私
     */
    public void setMemberPrivacy(RequestParams params,DrabenoManager_I.OnAsynUpdateListener listener){
        if (!netWork(listener)) {
            return;
        }
        HttpUtil.get("member/setMemberPrivacy", true, params, updateProcessData("操作失败", listener));
    }

    /**
     * 获取用户的关注列表
     */
    public void getUserFollowMemberList(RequestParams params,DrabenoManager_I.OnAsynGetListListener listener){
        if (!netWork(listener)) {
            return;
        }
        // Same paged parsing as the recommended list: data.datas becomes Friend objects, with
        // count, countPage and thisPage copied into the PageList.
        HttpUtil.get("member/getUserFollowMemberList", true, params, __CommonListProcessData("获取失败", listener,Friend.class));
    }

    /**
     * 获取用户信息
     */
    public void getMemberDetailInfo(RequestParams params,DrabenoManager_I.OnAsynGetJsonObjectListener listener){
        if (!netWork(listener)) {
            return;
        }
        // Resolves to the binary-handler overload, so the listener receives the data JSONObject,
        // which may be null.
        HttpUtil.get("member/getMemberDetailInfo", true, params, updateProcessData("获取失败", listener));
    }

    /**
     * 设置@ 提醒
     */
    public void setAtAlert(RequestParams params,DrabenoManager_I.OnAsynUpdateListener listener){
        if (!netWork(listener)) {
            return;
        }
        HttpUtil.get("member/setAtAlert", true, params, updateProcessData("操作失败", listener));
    }

    /**
     * 设置回复提醒
     */
    public void setReplyAlert(RequestParams params,DrabenoManager_I.OnAsynUpdateListener listener){
        if (!netWork(listener)) {
            return;
        }
        HttpUtil.get("member/setReplyAlert", true, params, updateProcessData("操作失败", listener));
    }

    /**
     * 处理消息提醒
     */
    public void doMessageWork(RequestParams params,DrabenoManager_I.OnAsynUpdateListener listener){
        if (!netWork(listener)) {
            return;
        }
        // Reply handling matches the other update calls: a state other than 1 reports the server
        // msg, and "操作失败" is used only on parse or transport failure.
        HttpUtil.get("member/doMessageWork", true, params, updateProcessData("操作失败", listener));
    }
}

/*
 * Exposes the post-reply endpoints through one shared instance, following the same pattern as the
 * post calls. Each method sends a GET under PostReply/ only when netWork(listener) returns true,
 * then leaves parsing to a BaseManage handler. Publishing a reply goes through updateProcessData,
 * and the reply list is built as Reply entities.
 */
package com.fendato.magicwand_X.http.data;

import com.drabeno.entity.DrabenoEntity;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Reply;
import com.drabeno.http.HttpUtil;
import com.loopj.android.http.RequestParams;

public class PostReplyManage extends BaseManage<DrabenoEntity> {
    private static PostReplyManage _this;

    /**
     * Created on the first call and reused by every later caller.
     */
    public static PostReplyManage getInstance(){
        if(_this==null){
            _this=new PostReplyManage();
        }
        return _this;
    }

    /**
     * 回复帖子
     * @param params
     * @param listener
     */
    public void pubPostReplay(RequestParams params, final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            HttpUtil.get("PostReply/pubPostReplay",true,params,updateProcessData("回复失败",listener));
        }
    }

    /**
     * 回复列表
     * @param params
     * @param listener
     */
    public void getPostReplyList(RequestParams params, final DrabenoManager_I.OnAsynGetListListener listener){
        if(netWork(listener)){
            HttpUtil.get("PostReply/getPostReplyList",true,params,__CommonListProcessData("获取帖子回复列表失败",listener, Reply.class));
        }
    }
    /**
     * 回复我的列表
     * @param params
     * @param listener
     */
    public void getReplyMeList(RequestParams params, final DrabenoManager_I.OnAsynGetListListener listener){
        if(netWork(listener)){
            // Like the at-me post list, this uses the overload that takes true rather than an
            // entity class.
            HttpUtil.get("PostReply/getReplyMeList",true,params,__CommonListProcessData("获取失败",listener,true));
        }
    }
}

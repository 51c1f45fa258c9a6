/*
 * Wraps the forum's post endpoints behind one shared object. Each public method takes caller-built
 * RequestParams and a listener, and sends the request only when netWork(listener) returns true. It
 * then hands the response to a BaseManage handler chosen by the kind of result: updateProcessData
 * for actions, and __CommonListProcessData or __CommonOneProcessData for list and single-item
 * reads, with Post as the entity type. Only getAllPostPicurl parses its reply inline. No method
 * returns a value; results and failures reach the caller only through the listener,
 * asynchronously, and each handler is given a fixed failure text for that call.
 */
package com.fendato.magicwand_X.http.data;

import com.drabeno.entity.DrabenoEntity;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PostManage extends BaseManage<DrabenoEntity> {
    /**
     * The single shared instance; it stays null until getInstance first runs.
     */
    private static PostManage _this;

    /**
     * Builds the instance on the first call and returns that same object on every later call, so
     * all callers share one manager.
     */
    public static PostManage getInstance(){
        if(_this==null){
            _this=new PostManage();
        }
        return _this;
    }

    /**
     * 发布主题帖
     * @param params
     * @param listener
     */
    public void pubSubjectPost(RequestParams params, final DrabenoManager_I.OnAsynUpdateListener listener){
        // When netWork(listener) returns false, this method sends nothing and does nothing
        // further.
        if(netWork(listener)){
            // Sent as GET even though it publishes a post; the verb is fixed per method, and only
            // buildVoteOption and upload use POST.
            HttpUtil.get("Posts/pubSubjectPost",true,params,updateProcessData("发布主题帖失败",listener));
        }
    }

    /**
     * 创建投票选项
     * @param params
     * @param listener
     */
    public void buildVoteOption(RequestParams params, final DrabenoManager_I.OnAsynGetJsonObjectListener listener){
        // The update-style helper is handed an OnAsynGetJsonObjectListener here, while the other
        // action calls give it an OnAsynUpdateListener, so it accepts both listener kinds.
        if(netWork(listener)){
            HttpUtil.post("Posts/buildVoteOption",true,params,updateProcessData("发送失败",listener));
        }
    }

    /**
     * 发布投票帖
     * @param params
     * @param listener
     */
    public void pubVotePost(RequestParams params, final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            HttpUtil.get("Posts/pubVotePost",true,params,updateProcessData("发布投票帖失败",listener));
        }
    }

    /**
     * 获取帖子列表
     * @param params
     * @param listener
     */
    public void getPostList(RequestParams params, final DrabenoManager_I.OnAsynGetListListener listener){
        if(netWork(listener)){
            // Post.class is passed as the entity type for the list handler.
            HttpUtil.get("Posts/getPostList",true,params,__CommonListProcessData("获取帖子列表失败",listener,Post.class));
        }
    }

    /**
     * 获取用户发布的帖子列表
     * @param params
     * @param listener
     */
    public void getUserPubPostList(RequestParams params, final DrabenoManager_I.OnAsynGetListListener listener){
        if(netWork(listener)){
            // Uses the same failure text as getPostList, so a caller cannot tell the two failures
            // apart by message alone.
            HttpUtil.get("Posts/getUserPubPostList",true,params,__CommonListProcessData("获取帖子列表失败",listener,Post.class));
        }
    }

    /**
     * 获取帖子详情
     * @param params
     * @param listener
     */
    public void getPostDetail(RequestParams params, final DrabenoManager_I.OnAsynGetOneListener listener){
        if(netWork(listener)){
            // Uses the single-item handler, so the listener is an OnAsynGetOneListener rather than
            // a list listener.
            HttpUtil.get("Posts/getPostDetail",true,params,__CommonOneProcessData("获取帖子详情失败",listener,Post.class));
        }
    }
    /**
     * 搜索帖子
     * @param params
     * @param listener
     */
    public void searchPosts(RequestParams params, final DrabenoManager_I.OnAsynGetListListener listener){
        if(netWork(listener)){
            HttpUtil.get("Posts/searchPosts",true,params,__CommonListProcessData("搜索帖子失败",listener,Post.class));
        }
    }


    /**
     * 投票
     * @param params
     * @param listener
     */
    public void addVoteRecord(RequestParams params, final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            HttpUtil.get("Posts/addVoteRecord",true,params,updateProcessData("投票失败",listener));
        }
    }
    /**
     * 删除帖子
     * @param params
     * @param listener
     */
    public void delPosts(RequestParams params, final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            HttpUtil.get("Posts/delPosts",true,params,updateProcessData("删除帖子失败",listener));
        }
    }
    /**
     * 收藏帖子
     * @param params
     * @param listener
     */
    public void addCollect(RequestParams params, final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            HttpUtil.get("Posts/addCollect",true,params,updateProcessData("收藏帖子失败",listener));
        }
    }
    /**
     * 取消收藏
     * @param params
     * @param listener
     */
    public void delMyCollectPost(RequestParams params, final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            // Although it belongs to the post manager, this endpoint lives under User/ rather than
            // Posts/.
            HttpUtil.get("User/delMyCollectPost",true,params,updateProcessData("取消收藏帖子失败",listener));
        }
    }
    /**
     * 加精
     * @param params
     * @param listener
     */
    public void setIsdDig(RequestParams params, final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            HttpUtil.get("Posts/setIsdDig",true,params,updateProcessData("操作失败",listener));
        }
    }
    /**
     * 置顶
     * @param params
     * @param listener
     */
    public void setIsTop(RequestParams params, final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            HttpUtil.get("Posts/setIsTop",true,params,updateProcessData("操作失败",listener));
        }
    }
    /**
     * 上传图片
     * @param params
     * @param listener
     */
    public void upload(RequestParams params,final DrabenoManager_I.OnAsynGetJsonObjectListener listener){
        if(netWork(listener)){
            // Posted to the chat/upload endpoint, outside the Posts/ family, with the result
            // delivered as a JSON object.
            HttpUtil.post("chat/upload",true,params,updateProcessData("上传失败",listener));
        }
    }

    /**
     * 查询@我的帖子
     * @param params
     * @param listener
     */
    public void getAtMePostList(RequestParams params,final DrabenoManager_I.OnAsynGetListListener listener){
        if(netWork(listener)){
            // Calls the list-handler overload that takes the boolean true instead of an entity
            // class.
            HttpUtil.get("Posts/getAtMePostList",true,params,__CommonListProcessData("获取失败",listener,true));
        }
    }

    /**
     * 举报帖子
     * @param params
     * @param listener
     */
    public void reportPost(RequestParams params,final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            HttpUtil.get("Posts/reportPost",true,params,updateProcessData("举报失败",listener));
        }
    }

    /**
     * 禁言
     * @param params
     * @param listener
     */
    public void setMembersClosing(RequestParams params,final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            HttpUtil.get("Posts/setMembersClosing",true,params,updateProcessData("操作失败",listener));
        }
    }

    /**
     * 取消禁言
     * @param params
     * @param listener
     */
    public void delMembersClosing(RequestParams params,final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            HttpUtil.get("Posts/delMembersClosing",true,params,updateProcessData("操作失败",listener));
        }
    }
    /**
     * 加入黑名单
     * @param params
     * @param listener
     */
    public void setMembersBacklist(RequestParams params,final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            HttpUtil.get("Posts/setMembersBacklist",true,params,updateProcessData("操作失败",listener));
        }
    }

    /**
     * 移出黑名单
     * @param params
     * @param listener
     */
    public void delMembersBacklist(RequestParams params,final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            HttpUtil.get("Posts/delMembersBacklist",true,params,updateProcessData("操作失败",listener));
        }
    }
    /**
     * 获取帖子会话图片列表
     * @param params
     * @param listener
     */
    public void getAllPostPicurl(RequestParams params,final DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
        if (netWork(listener)) {
            // Uses an inline handler instead of a shared helper, so the raw data object reaches
            // the listener unchanged.
            HttpUtil.get("Posts/getAllPostPicurl", true, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Any DrabenoException or JSONException from here on ends in the generic
                        // "-1" failure, for example a missing "state" or "msg" key.
                        Response res = new Response(new String(responseBody));
                        JSONObject jsonObj = res.asJSONObject();
                        int state = jsonObj.getInt("state");
                        String msg = jsonObj.getString("msg");
                        // Only state 1 counts as success. For example, state 0 with msg "x" ends
                        // in OnAsynRequestFail("-1", "x"), passing the server's text through.
                        if (state == 1) {  // 获取数据
                            JSONObject object = null;
                            // The data key is optional. When it is absent, OnGetJSONObjectDone
                            // still runs, with null, so callers must accept a null object. A data
                            // value that is not an object throws JSONException and ends in the
                            // catch below.
                            if (jsonObj.has("data")) {
                                object = jsonObj.getJSONObject("data");
                            }
                            listener.OnGetJSONObjectDone(object);
                        } else {
                            listener.OnAsynRequestFail("-1", msg);
                        }

                    } catch (DrabenoException | JSONException e) {
                        // On this path the server's msg is never read, so the caller always gets
                        // the fixed text.
                        listener.OnAsynRequestFail("-1","获取失败");
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The status code and body are ignored, so every transport failure looks the
                    // same to the listener.
                    listener.OnAsynRequestFail("-1","获取失败");
                }
            });
        }
    }

    /**
     * 设置收藏标记
     * @param params
     * @param listener
     */
    public void setCollectMark(RequestParams params,final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            HttpUtil.get("Posts/setCollectMark",true,params,updateProcessData("操作失败",listener));
        }
    }


    /**
     * 删除帖子回复
     * @param params
     * @param listener
     */
    public void delPostReply(RequestParams params,final DrabenoManager_I.OnAsynUpdateListener listener){
        if(netWork(listener)){
            // This reply endpoint sits under PostReply/ yet is reached through the post manager.
            HttpUtil.get("PostReply/delPostReply",true,params,updateProcessData("操作失败",listener));
        }
    }
}

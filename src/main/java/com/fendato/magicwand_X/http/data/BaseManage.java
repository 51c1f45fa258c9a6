/*
 * Turns the server's JSON replies into listener callbacks for the manager subclasses, which each
 * build one of these handlers and pass it to the HTTP call. Every handler expects a body with an
 * integer state (1 means success), a msg string and an optional data node. Any reply that is not a
 * success goes to OnAsynRequestFail with code "-1". Subclasses call netWork first, so that when no
 * network is available the listener is failed at once and no request is sent. Because
 * updateProcessData is overloaded on the listener type, the listener a caller passes decides which
 * handler it gets.
 */
package com.fendato.magicwand_X.http.data;

import com.drabeno.entity.DrabenoEntity;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.framework.xmpp.entity.Entity;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.NetUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseManage<T extends DrabenoEntity> {

    /**
     * Returns false when NetUtil reports no network, and has already reported the failure to the
     * listener by then. Callers return at once on false, so no request goes out.
     */
    protected boolean netWork(DrabenoManager_I.OnAsynRequestFailListener listener) {
        boolean result = true;
        if (!NetUtil.isNetworkAvailable()) {
            listener.OnAsynRequestFail("-1", "网络错误，请重试");
            result = false;
        }
        return result;
    }

    /**
     * Handler for write-style calls whose listener wants a single string. On success it passes
     * either the first element of data.reply as JSON text, or the server msg when data is absent
     * or JSON null. The msg argument is the fallback text for empty bodies, parse errors and
     * transport failures.
     */
    protected AsyncHttpResponseHandler updateProcessData(final String msg, final DrabenoManager_I.OnAsynUpdateListener listener) {
        AsyncHttpResponseHandler result = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if (responseBody != null && responseBody.length > 0) {
                        Response res = new Response(new String(responseBody));
                        JSONObject jsonObj;
                        int state;
                        // This local hides the msg parameter only inside this block. The
                        // state-not-1 branch reports the server's text, while the else branch and
                        // the catch below fall back to the caller's msg.
                        String msg;
                        jsonObj = res.asJSONObject();
                        state = jsonObj.getInt("state");
                        msg = jsonObj.getString("msg");
                        if (state == 1) {
                            // has alone would accept "data": null, so isNull is also checked. For
                            // example, {"state":1,"msg":"ok","data":null} ends in
                            // onUpdateDone("ok").
                            JSONObject data = jsonObj.has("data") && !jsonObj.isNull("data") ? jsonObj.getJSONObject("data") : null;
                            if (data != null) {
                                // If data has no reply array, or the array is empty, JSONException
                                // is thrown here or at getJSONObject(0). The catch turns it into a
                                // failure carrying the caller's msg.
                                JSONArray reply = data.getJSONArray("reply");
                                listener.onUpdateDone(reply.getJSONObject(0).toString());
                            } else {
                                listener.onUpdateDone(msg);
                            }
                        } else {
                            listener.OnAsynRequestFail("-1", msg);
                        }
                    } else {
                        listener.OnAsynRequestFail("-1", msg);
                    }
                } catch (DrabenoException | JSONException e) {
                    listener.OnAsynRequestFail("-1", msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures and non-success HTTP statuses ignore the body and report the
                // caller's msg.
                listener.OnAsynRequestFail("-1", msg);
            }
        };
        return result;
    }

    /**
     * 列表的默认实现[请将array节点包含在data节点中]
     */
    protected AsyncHttpResponseHandler __CommonListProcessData(final String errorMsg, final DrabenoManager_I.OnAsynGetListListener listener, final Class<? extends DrabenoEntity> classParmas) {
        // Builds a PageList from data.count, data.countPage, data.thisPage and data.datas,
        // creating one classParmas instance per array element and letting processJson fill it.
        // Missing keys fall back to count 0, pageCount 0 and pageIndex 1. So
        // {"state":1,"msg":"","data":{}} yields an empty first page rather than a failure.
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Response res = new Response(new String(responseBody));
                    JSONObject jsonObj = null;
                    int state;
                    String msg;
                    jsonObj = res.asJSONObject();
                    state = jsonObj.getInt("state");
                    msg = jsonObj.getString("msg");
                    if (state == 1) {
                        PageList pl = new PageList();
                        // There is no isNull check here, so "data": null makes getJSONObject throw
                        // JSONException and the listener gets errorMsg.
                        JSONObject data = jsonObj.has("data") ? jsonObj.getJSONObject("data") : null;//data节点
                        pl.setDataCount(data != null && data.has("count") ? data.getInt("count") : 0);//数据总数
                        pl.setPageCount(data != null && data.has("countPage") ? data.getInt("countPage") : 0);//页数
                        pl.setPageIndex(data != null && data.has("thisPage") ? data.getInt("thisPage") : 1);//第几页

                        JSONArray datalist = data != null && data.has("datas") ? data.getJSONArray("datas") : null;//真正的数据
                        if (datalist != null && datalist.length() > 0) {
                            for (int i = 0; i < datalist.length(); i++) {
                                DrabenoEntity obj;
                                // classParmas is instantiated through its no-argument constructor.
                                // An abstract class or an interface raises InstantiationException,
                                // which is reported as errorMsg.
                                obj = classParmas.newInstance();
                                obj.processJson(datalist.getJSONObject(i));
                                pl.add(obj);
                            }
                        }
                        // Reached for every state 1 reply, including one with no items.
                        listener.OnGetListDone(pl);
                    } else {
                        listener.OnAsynRequestFail("-1", msg);
                    }
                } catch (DrabenoException | JSONException | InstantiationException e) {
                    listener.OnAsynRequestFail("-1", errorMsg);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.OnAsynRequestFail("-1", errorMsg);
            }
        };
        return responseHandler;
    }

    /**
     * 列表的默认实现[请将array节点包含在data节点中]
     *
     * @param isDatas 是否把列表放在datas字段中
     */
    protected AsyncHttpResponseHandler __CommonListProcessData(final String errorMsg, final DrabenoManager_I.OnAsynGetListListener listener, final boolean isDatas) {
        // Keeps each list item as raw JSON text in an Entity's data field instead of parsing it
        // into a typed entity.
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Response res = new Response(new String(responseBody));
                    JSONObject jsonObj = null;
                    int state;
                    String msg;
                    jsonObj = res.asJSONObject();
                    state = jsonObj.getInt("state");
                    msg = jsonObj.getString("msg");
                    if (state == 1) {
                        PageList pl = new PageList();
                        // With isDatas true the reply must have the paged shape
                        // {data:{count,countPage,thisPage,datas:[...]}}. With false, data itself
                        // is the array and no paging setters are called on the PageList.
                        if (isDatas) {
                            JSONObject data = jsonObj.has("data") ? jsonObj.getJSONObject("data") : null;//data节点
                            pl.setDataCount(data != null && data.has("count") ? data.getInt("count") : 0);//数据总数
                            pl.setPageCount(data != null && data.has("countPage") ? data.getInt("countPage") : 0);//页数
                            pl.setPageIndex(data != null && data.has("thisPage") ? data.getInt("thisPage") : 1);//第几页

                            JSONArray datalist = data != null && data.has("datas") ? data.getJSONArray("datas") : null;//真正的数据
                            if (datalist != null && datalist.length() > 0) {
                                for (int i = 0; i < datalist.length(); i++) {
                                    JSONObject jo = datalist.getJSONObject(i);
                                    Entity et = new Entity();
                                    et.data = jo.toString();
                                    pl.add(et);
                                }
                            }
                        } else {
                            // A data value that is an object rather than an array throws
                            // JSONException here and is reported as errorMsg. A missing data key
                            // just gives an empty list.
                            JSONArray jsonArray = jsonObj.has("data") ? jsonObj.getJSONArray("data") : null;//真正的数据
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    Entity et = new Entity();
                                    et.data = jo.toString();
                                    pl.add(et);
                                }
                            }
                        }
                        listener.OnGetListDone(pl);
                    } else {
                        listener.OnAsynRequestFail("-1", msg);
                    }
                } catch (DrabenoException | JSONException e) {
                    listener.OnAsynRequestFail("-1", errorMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.OnAsynRequestFail("-1", errorMsg);
            }
        };
        return responseHandler;
    }

    //返回data节点的JSONObject
    protected BinaryHttpResponseHandler updateProcessData(final String msg, final DrabenoManager_I.OnAsynGetJsonObjectListener listener) {

        // BinaryHttpResponseHandler only accepts replies whose content type matches its patterns.
        // ".*" matches any type, so the raw bytes always arrive here and are parsed as JSON text.
        BinaryHttpResponseHandler result = new BinaryHttpResponseHandler(new String[]{".*"}) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Response res = new Response(new String(responseBody));
                    JSONObject jsonObj;
                    int state;
                    String msg;
                    jsonObj = res.asJSONObject();
                    state = jsonObj.getInt("state");
                    msg = jsonObj.getString("msg");
                    if (state == 1) {
                        // data is null when absent or JSON null, and OnGetJSONObjectDone is still
                        // called with it, so listeners receive null in that case.
                        JSONObject data = jsonObj.has("data") && !jsonObj.isNull("data") ? jsonObj.getJSONObject("data") : null;
                        listener.OnGetJSONObjectDone(data);
                    } else {
                        listener.OnAsynRequestFail("-1", msg);
                    }
                } catch (DrabenoException | JSONException e) {
                    // The server's msg declared in the try is out of scope here, so parse failures
                    // report the caller's msg argument.
                    listener.OnAsynRequestFail("-1", msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.OnAsynRequestFail("-1", msg);
            }
        };
        return result;
    }

    /**
     * 获取对象的默认实现
     */
    protected AsyncHttpResponseHandler __CommonOneProcessData(final String errorMsg, final DrabenoManager_I.OnAsynGetOneListener listener, final Class<? extends DrabenoEntity> classParmas) {
        // Parses data into one new classParmas instance. A state 1 reply with missing or null data
        // counts as a failure and reports the server's msg rather than errorMsg.
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Response res = new Response(new String(responseBody));
                    JSONObject jsonObj = null;
                    int state;
                    String msg;
                    jsonObj = res.asJSONObject();
                    state = jsonObj.getInt("state");
                    msg = jsonObj.getString("msg");
                    JSONObject data = jsonObj.has("data") && !jsonObj.isNull("data") ? jsonObj.getJSONObject("data") : null;//data节点
                    if (state == 1 && data != null) {
                        DrabenoEntity obj;
                        obj = classParmas.newInstance();
                        obj.processJson(data);
                        listener.OnGetOneDone(obj);
                    } else {
                        listener.OnAsynRequestFail("-1", msg);
                    }
                } catch (DrabenoException | JSONException | InstantiationException e) {
                    // Both parse errors and failed instantiation report the caller's errorMsg.
                    listener.OnAsynRequestFail("-1", errorMsg);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.OnAsynRequestFail("-1", errorMsg);
            }
        };
        return responseHandler;
    }
}

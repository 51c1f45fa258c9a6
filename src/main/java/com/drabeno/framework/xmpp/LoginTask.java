/*
 * Logs the user into the XMPP server on a background thread and reports the outcome as a
 * broadcast. XmppConnectionManager.login builds the connection and executes this task.
 * doInBackground runs login, which connects the shared connection, attaches a connection listener
 * and calls __processLogin to authenticate with the stored ub_id and access_token. onPostExecute
 * then runs on the UI thread: it rebinds the background service, notifies the listener and sends
 * the xmpp.connect.login.change broadcast. The listener runs __processLogin again after an
 * automatic reconnection, tears down state when the connection closes on error, and sends presence
 * once authenticated. regist is a separate path that submits an in-band account registration over
 * the same connection.
 */
package com.drabeno.framework.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.drabeno.http.Configuration;
import com.drabeno.util.ToastMakeText;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.service.DrabenoService;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class LoginTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Used on the UI thread in onPostExecute for the debug toasts, for binding the background
     * service and for sending the broadcast.
     */
    private Context context;
    /**
     * Optional callback; when it is null, the success path skips the notification.
     */
    private OnLoginTaskListener onLoginTaskListener = null;

    public LoginTask(Context context, OnLoginTaskListener onLoginTaskListener) {
        this.context = context;
        this.onLoginTaskListener = onLoginTaskListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The params are ignored; the account and token come from shared preferences inside
        // __processLogin, and the returned value decides the branch taken in onPostExecute.
        return login();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The broadcast is always sent, but only the two known results add an openNet extra: 102
        // after a failed login and 103 after a successful one; any other value goes out with no
        // extra.
        final Intent it = new Intent();
        it.setAction("xmpp.connect.login.change");
        switch (result) {
            case Constant.LOGIN_ERROR:// 失败
                if(Configuration.DEBUG){
                    new ToastMakeText(context).toast("连接服务器失败！");
                }
                it.putExtra("openNet", 102);
                break;
            case Constant.LOGIN_SUCCESS:// 成功
                // On success the background service is unbound and bound again, then the listener
                // is called and the chat list is fetched, all before the broadcast goes out.
                DrabenoService.getInstance().unbindBackgroundService(context);
                DrabenoService.getInstance().bindBackgroundService(context);
                if(Configuration.DEBUG){
                    new ToastMakeText(context).toast("连接服务器成功！");
                }
                if (onLoginTaskListener != null) {
                    onLoginTaskListener.onLoginTask();
                }
                it.putExtra("openNet", 103);
                //登陆成功后获取会话
                DrabenoService.getInstance().getMyNewChatList();
                break;
        }
        context.sendBroadcast(it);
        super.onPostExecute(result);
    }

    /**
     * Registers a new account through an in-band Registration IQ. It returns 1001 when the server
     * answers with a RESULT IQ and 1000 otherwise. It connects the manager's current connection
     * itself, so init must have run first; with no connection, the null dereference is caught and
     * 1000 is returned, as for any other failure.
     */
    public int regist(String account, String password) {
        try {
            XMPPConnection connection = XmppConnectionManager.getInstance()
                    .getConnection();// 获取连接通道
            connection.connect(); // 打开连接通道
            Registration reg = new Registration(); // 创建注册对象
            reg.setType(IQ.Type.SET);
            reg.setTo(connection.getServiceName());// 设置连接注册服务器名
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("username", account);
            attributes.put("password", password);

            reg.setAttributes(attributes);
            // The collector matches only the IQ with this request's packet ID, and it is created
            // before sendPacket, so a fast reply cannot arrive before anything is listening for
            // it.
            PacketFilter filter = new AndFilter(new PacketIDFilter(
                    reg.getPacketID()), new PacketTypeFilter(IQ.class));
            PacketCollector collector = XmppConnectionManager.getInstance()
                    .getConnection().createPacketCollector(filter);
            connection.sendPacket(reg);

            IQ result = null;
            // Blocks for at most the default reply timeout; a null result means no reply came in
            // time.
            result = (IQ) collector.nextResult(SmackConfiguration
                    .getDefaultPacketReplyTimeout());
            System.out.println("-----------------result--------------------"
                    + result);
            collector.cancel();
            // A timeout (null) and an ERROR reply both map to 1000.
            return result != null && result.getType() == IQ.Type.RESULT ? 1001 : 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return 1000;
        }
    }

    /**
     * Runs on the background thread. Any exception from connecting or from __processLogin yields
     * LOGIN_ERROR; reaching the end yields LOGIN_SUCCESS.
     */
    private Integer login() {
        try {
            final XMPPConnection connection = XmppConnectionManager
                    .getInstance().getConnection();// 获取连接通道
            // Each call of login adds one more listener to this connection.
            connection.connect(); // 打开连接通道
            // 注册新连接监听事件 start
            connection.addConnectionListener(new ConnectionListener() {
                @Override
                public void reconnectionSuccessful() {
                    if (Configuration.DEBUG) {
                        Log.v("DEBUG", "chat=====reconnectionSuccessful");
                    }
                    try {
                        // After an automatic reconnection the session is authenticated again;
                        // failures are only printed, so no broadcast or listener call reports
                        // them.
                        __processLogin(connection);
                    } catch (SaslException e) {
                        e.printStackTrace();
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    } catch (SmackException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void reconnectionFailed(Exception exception) {
                    if (Configuration.DEBUG) {
                        Log.v("DEBUG", "chat=====reconnectionFailed");
                    }
                }

                @Override
                public void reconnectingIn(int seconds) {
                    if (Configuration.DEBUG) {
                        Log.v("DEBUG", "chat=====reconnectingIn");
                    }
                }

                @Override
                public void connectionClosedOnError(Exception exception) {
                    if (Configuration.DEBUG) {
                        Log.v("DEBUG", "chat=====connectionClosedOnError");
                    }
                    // Disconnecting through the manager also clears its connection, so the next
                    // XmppConnectionManager.login passes its already-connected check and builds a
                    // new connection; currUid is then reset to 0.
                    XmppConnectionManager.getInstance().disconnect();
                    DrabenoService.getInstance().unbindBackgroundService(MagicWandApplication.getContext());
                    MagicWandApplication.currUid = 0;
                }

                @Override
                public void connectionClosed() {
                    if (Configuration.DEBUG) {
                        Log.v("DEBUG", "chat=====connectionClosed");
                    }
                }

                @Override
                public void connected(XMPPConnection xmppConnection) {
                    if (Configuration.DEBUG) {
                        Log.v("DEBUG", "chat=====connected");
                    }
                }

                /**
                 * 认证成功后，发送可用状态
                 */
                @Override
                public void authenticated(XMPPConnection xmppConnection) {
                    if (Configuration.DEBUG) {
                        Log.v("DEBUG", "chat=====authenticated");
                    }
                    // When isNovisible is set, one unavailable Presence is sent to each roster
                    // entry in turn, reusing the same object with a new recipient each time; an
                    // empty roster sends nothing. Otherwise a single available presence is sent.
                    if(Configuration.isNovisible){
                        Presence presence = new Presence(Presence.Type.unavailable);
                        Collection<RosterEntry> rosters = connection.getRoster().getEntries();
                        for (RosterEntry rosterEntry : rosters) {
                            presence.setTo(rosterEntry.getUser());
                            try {
                                connection.sendPacket(presence);
                            } catch (SmackException.NotConnectedException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        Presence presence = new Presence(Presence.Type.available);
                        // The sender is built as ub_id@domain/resource; if no ub_id is stored, the
                        // local part is empty.
                        presence.setFrom(MagicWandApplication.sp.getString("ub_id","") + "@" + Configuration.domain + "/" + Configuration.resource);
                        try {
                            connection.sendPacket(presence);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // 注册新连接监听事件 end
            /** 登录帐号 */
            __processLogin(connection);
        } catch (Exception e) {
            e.printStackTrace();
            return Constant.LOGIN_ERROR;
        }
        return Constant.LOGIN_SUCCESS;
    }

    /**
     * Authenticates the given connection and wires up message handling. Receipt extension
     * providers are registered before login so that receipt elements in incoming stanzas can be
     * parsed. Auto-receipts are enabled for this connection after login, and
     * IMChatService.pListener is attached for chat-type messages. This method is called both from
     * login and after every reconnection, and each call adds the packet listener again. Missing
     * preferences become empty strings for the user name and token.
     */
    public void __processLogin(XMPPConnection connection) throws SaslException, XMPPException, SmackException, IOException {
        /** Enable receipts (globally) */
        ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
        ProviderManager.addExtensionProvider("request", "urn:xmpp:receipts", new DeliveryReceiptRequest.Provider());
        connection.login(MagicWandApplication.sp.getString("ub_id", ""), MagicWandApplication.sp.getString("access_token", ""), Configuration.resource);
        /** Enable auto-receipts */
        DeliveryReceiptManager.getInstanceFor(connection).enableAutoReceipts();
        // 处理消息
        connection.addPacketListener(IMChatService.pListener, new MessageTypeFilter(Message.Type.chat));
    }

    /**
     * Callback invoked from onPostExecute on the UI thread, only after a successful login.
     */
    public interface OnLoginTaskListener {
        public void onLoginTask();
    }
}

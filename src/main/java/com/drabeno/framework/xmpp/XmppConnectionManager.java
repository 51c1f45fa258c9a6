/*
 * Holds the single shared XMPP connection and starts logins on it. login tears down any earlier
 * connection, builds a new one with init and runs a LoginTask, which reads the connection back
 * through getConnection. disconnect always leaves the field null.
 */
package com.drabeno.framework.xmpp;

import com.drabeno.http.Configuration;
import com.fendato.magicwand_X.MagicWandApplication;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class XmppConnectionManager {

    private static XmppConnectionManager xmppConnectionManager;
    private XMPPConnection connection = null;

    private XmppConnectionManager() {
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static XmppConnectionManager getInstance() {
        if (xmppConnectionManager == null) {
            xmppConnectionManager = new XmppConnectionManager();
        }
        return xmppConnectionManager;
    }

    /**
     * Replaces the stored connection with a new, unconnected TCP connection to the configured
     * host, port and domain. Security mode is disabled, compression is off and automatic
     * reconnection is on; the actual connect happens later in LoginTask.
     */
    public XMPPConnection init() {
        ConnectionConfiguration configuration = new ConnectionConfiguration(Configuration.host, Configuration.port, Configuration.domain);
        configuration.setDebuggerEnabled(Configuration.DEBUG);// 调试模式
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);// 关闭安全模式
        configuration.setReconnectionAllowed(true);
        configuration.setSendPresence(true);
        configuration.setCompressionEnabled(false);// 请设置该属性为false
        connection = new XMPPTCPConnection(configuration);// 创建连接通道
        return connection;
    }

    /**
     * Returns false without doing anything when a connection exists and is connected. Otherwise it
     * returns true once a LoginTask has been started, which says nothing about whether the login
     * will succeed.
     */
    public boolean login(LoginTask.OnLoginTaskListener onLoginTaskListener) {
        // 如果已经连接或是登录了就不再登录了
        if (connection != null && connection.isConnected()) {
            return false;
        }
        // 断开与之前服务器块的连接
        disconnect();
        // 获取xmpp连接
        init();
        // 异步登录
        LoginTask loginTask = new LoginTask(MagicWandApplication.getContext(), onLoginTaskListener);
        loginTask.execute();
        return true;
    }

    public XMPPConnection getConnection() {
        return connection;
    }

    /**
     * The field is cleared even when disconnecting throws, so a later login always builds a new
     * connection.
     */
    public void disconnect() {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
        connection = null;
    }

}

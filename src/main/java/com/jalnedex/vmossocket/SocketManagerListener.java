/*
 * Declares the common API of the socket server and client managers: init, sending beans or bare
 * actions, request and reply through getData with a ReceiverListener, per-action listener
 * registration, an error listener and close. Callers get an implementation through Impl, which
 * picks the server or client singleton by a type name. The send and get methods return a
 * SocketManagerListener, which allows chained calls.
 */
package com.jalnedex.vmossocket;

import android.text.TextUtils;

import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.client.SocketClientManager;
import com.jalnedex.vmossocket.server.SocketServerManager;

public interface SocketManagerListener {

    String SOCKET_SERVER_NAME = "server";//服务器名称
    String SOCKET_CLIENT_NAME = "client";//客户端名称

    /**
     * socketPath and socketIp are alternatives; SocketSubsidiary passes an empty string for the
     * one it does not use.
     */
    boolean init(String socketName, String socketPath, String socketIp);

    /**
     * 判断通信是否关闭
     */
    boolean isSocketClose();

    /**
     * 发送通信数据参数
     */
    SocketManagerListener sendData(SocketBean bi);

    /**
     * 发送自定义消息
     *
     * @param action 消息标识action
     * @param data   发送的数据
     */
    SocketManagerListener sendData(int action, Object data);

    SocketManagerListener sendData(int action, String sendTarget, Object data);

    /**
     * 发送一个action 不是任何数据值仅仅有action的自定义消息
     */
    SocketManagerListener sendAction(int action);

    SocketManagerListener sendAction(int action, String sendTarget);

    /**
     * 获取服务器会话的数据值
     *
     * @param receiverListener 获取的监听
     * @param tempBean         发送的SocketBean
     */
    SocketManagerListener getData(SocketBean tempBean, ReceiverListener receiverListener);

    SocketManagerListener getData(SocketBean tempBean);

    SocketManagerListener getData(int action, ReceiverListener receiverListener);

    SocketManagerListener getData(int action, String sendTarget, ReceiverListener receiverListener);

    /**
     * 获取自定义消息的返回值
     *
     * @param action           消息标识action
     * @param receiverListener 监听回调
     */
    boolean registerAction(int action, ReceiverListener receiverListener);

    /**
     * actionId narrows a registration beyond the action alone; isAddRegisterReceiver and
     * closeRegisterReceiver take the same action or action and id pair.
     */
    boolean registerAction(int action, long actionId, ReceiverListener receiverListener);

    boolean isAddRegisterReceiver(int action);

    boolean isAddRegisterReceiver(int action, long actionId);

    void closeRegisterReceiver(int action);

    void closeRegisterReceiver(int action, long actionId);

    void setSocketRunErrorListener(SocketRunErrorListener tempListener);

    void close();

    class Impl {

        public static SocketManagerListener getSocketServiceManager(String mType) {
            // TextUtils.equals accepts null, so a null or unknown type falls through to the client
            // singleton.
            if (TextUtils.equals(mType, SOCKET_SERVER_NAME)) {
                return SocketServerManager.getInstance();
            } else {
                return SocketClientManager.getInstance();
            }
        }
    }
}

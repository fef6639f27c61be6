/*
 * Client end of the local-socket messaging: a lazily created singleton that, once init has
 * connected, stamps each outgoing SocketBean with an action, a method code and an id, then writes
 * it through SocketConnect. Requests made with getData or registerAction also register their
 * listener with a ReceiverActionFilter that init binds to the connection's output stream. Calls
 * made before a successful init are logged and dropped. sendData(SocketBean) drops them without a
 * log line. A null bean or action 0 throws a RuntimeException.
 */
package com.common.mysocket.client;

import static com.common.mysocket.SocketProtocol.SOCKET_METHOD_GET;
import static com.common.mysocket.SocketProtocol.SOCKET_METHOD_SEND;
import static com.common.mysocket.SocketProtocol.SOCKET_NAME;
import static com.common.mysocket.SocketProtocol.TAG_C_RECEIVERACTIONFILTER;

import android.text.TextUtils;

import com.common.BuildConfig;
import com.common.mysocket.ReceiverActionFilter;
import com.common.mysocket.ReceiverListener;
import com.common.mysocket.SocketBean;
import com.common.mysocket.SocketProtocol;
import com.common.mysocket.SocketServiceManager;
import com.common.utils.VMProperUtil;
import com.common.utils.log.DBLogUtil;

public class SocketClientManager implements SocketServiceManager {
    private static SocketClientManager socketClientManager;
    private static final String TAG = SocketClientManager.class.getSimpleName();

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized SocketClientManager getInstance() {
        if (socketClientManager == null) {
            socketClientManager = new SocketClientManager();
        }
        return socketClientManager;
    }

    private SocketConnect socketConnect;
    private ReceiverActionFilter receiverServerFilter;
    private SocketClientManager() {
    }


    @Override
    public SocketServiceManager getData(SocketBean socketBean, ReceiverListener ReceiverListener) {
        DBLogUtil.d(TAG, "getData socketBean == " + socketBean);
        if (socketBean == null || socketBean.getAction() == 0) {
            throw new RuntimeException("please set action");
        }
        if (this.socketConnect != null && this.receiverServerFilter != null) {
            socketBean.setMethod(SOCKET_METHOD_GET);
            socketBean.setAction_id(System.currentTimeMillis());
            this.receiverServerFilter.registerReceiver(socketBean, ReceiverListener);
            socketConnect.sendServerBean(socketBean);
        } else {
            DBLogUtil.d(TAG, "socketConnect==null ---getData socketBean == " + socketBean);
        }
        return this;
    }

    @Override
    public SocketServiceManager sendAction(int action) {
        DBLogUtil.d(TAG, "sendAction action == " + action);
        if (action == 0) {
            throw new RuntimeException("please set action");
        }
        if (this.socketConnect != null) {
            // The bean carries only the action, id and method, with no data.
            SocketBean<Object> socketBean = new SocketBean<>();
            socketBean.setAction(action);
            socketBean.setAction_id(System.currentTimeMillis());
            socketBean.setMethod(SOCKET_METHOD_SEND);
            socketConnect.sendServerBean(socketBean);
        } else {
            DBLogUtil.d(TAG, "socketConnect == null --sendAction action == " + action);
        }
        return this;
    }

    @Override
    public SocketServiceManager sendData(SocketBean socketBean) {
        if (socketBean == null || socketBean.getAction() == 0) {
            throw new RuntimeException("please set action");
        }
        if (this.socketConnect != null) {
            // The caller's own action_id is kept, unlike the other senders, which overwrite it
            // with a timestamp.
            socketBean.setMethod(SOCKET_METHOD_SEND);
            socketConnect.sendServerBean(socketBean);
        }
        return this;
    }

    @Override
    public SocketServiceManager getData(int action, ReceiverListener ReceiverListener) {
        DBLogUtil.d(TAG, "getData action == " + action + "  ReceiverListener:" + ReceiverListener);
        if (action == 0) {
            throw new RuntimeException("please set action");
        }
        if (this.socketConnect != null && this.receiverServerFilter != null) {
            SocketBean<Object> socketBean = new SocketBean<>();
            socketBean.setAction(action);
            socketBean.setAction_id(System.currentTimeMillis());
            socketBean.setMethod(SOCKET_METHOD_GET);
            this.receiverServerFilter.registerReceiver(socketBean, ReceiverListener);
            socketConnect.sendServerBean(socketBean);
        } else {
            DBLogUtil.d(TAG, "socketConnect == null -- getData action == " + action);
        }
        return this;
    }

    @Override
    public SocketServiceManager registerAction(int action, ReceiverListener ReceiverListener) {
        DBLogUtil.d(TAG, "registerAction action == " + action + "  ReceiverListener:" + ReceiverListener);
        if (action == 0) {
            throw new RuntimeException("please set action");
        }
        if (ReceiverListener == null) {
            throw new RuntimeException("ReceiverListener must not be null");
        }
        SocketBean<Object> socketBean = new SocketBean<>();
        socketBean.setAction(action);
        // The id is the action itself rather than a timestamp; for example, action 18 registers
        // under id 18. Nothing is sent, and before init creates the filter the registration is
        // skipped without notice.
        socketBean.setAction_id(action);
        socketBean.setMethod(SOCKET_METHOD_GET);
        if (this.receiverServerFilter != null) {
            this.receiverServerFilter.registerReceiver(socketBean, ReceiverListener);
        }
        return this;
    }

    @Override
    public  void sendData(int action,Object data) {
        DBLogUtil.d(TAG, "sendData action == " + action + "  data:" + data);
        if (action == 0) {
            throw new RuntimeException("please set action");
        }
        if (this.socketConnect != null) {
            SocketBean socketBean = new SocketBean();
            socketBean.setAction(action);
            socketBean.setData(data);
            socketBean.setAction_id(System.currentTimeMillis());
            socketBean.setMethod(SOCKET_METHOD_SEND);
            socketConnect.sendServerBean(socketBean);
        } else {
            DBLogUtil.d(TAG, "socketConnect == null -- getData action == " + action);
        }
    }

    /**
     * Set true only when init connects; it is reset to false when a connect attempt fails.
     */
    boolean init;

    @Override
    public boolean init() {
        DBLogUtil.d(TAG, "initConnect init:" + init);
        // An existing connection is reused only if both of its streams are still open; otherwise a
        // fresh SocketConnect replaces it.
        if (init && this.socketConnect != null && !socketConnect.isClose()) {
            return true;
        }
        // The socket name depends on the build's app package: one package uses SOCKET_NAME as is,
        // and all others read the name from VM config properties keyed by SOCKET_NAME.
        if (TextUtils.equals(BuildConfig.APP_PACKAGE, "com.galtator.glb")) {
            socketConnect = new SocketConnect(SOCKET_NAME);
        }else{
            String s = VMProperUtil.getConfigProperties(SOCKET_NAME);
            DBLogUtil.d(TAG,"SocketClientManager name="+s);
            socketConnect = new SocketConnect(s);
        }
        // On success, the filter is fetched by the client tag and given the new output stream
        // before the hello action is sent. That way, replies can be routed and later getData calls
        // find a filter.
        if (this.socketConnect.coonect()) {
            receiverServerFilter = ReceiverActionFilter.getInstance(TAG_C_RECEIVERACTIONFILTER);
            this.receiverServerFilter.setThreadOutputSteam(socketConnect.getSocketOutputStream());
            sendAction(SocketProtocol.ACTION_CONTENT_SUCESS);
            init = true;
            return true;
        }
        // On failure, returns false so the caller can retry init later.
        init = false;
        return false;
    }

    @Override
    public void close() {

    }
}

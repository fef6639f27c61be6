/*
 * Runs the server end of a local-socket channel as a process-wide singleton. init() binds a
 * LocalServerSocket and starts a pool task that accepts clients one after another; each accepted
 * socket replaces the previous SocketServerConnect, and its output stream is handed to the shared
 * ReceiverActionFilter. The send and get methods build or stamp a SocketBean and write it through
 * the current connection, and get requests first register a ReceiverListener in the filter. A
 * request made while no client is connected is only logged and dropped. close() stops the accept
 * loop, shuts the server socket and drops the connection.
 */
package com.common.mysocket.server;

import static com.common.mysocket.SocketProtocol.ACTION_CONTENT_SUCESS;
import static com.common.mysocket.SocketProtocol.SOCKET_METHOD_GET;
import static com.common.mysocket.SocketProtocol.SOCKET_METHOD_SEND;
import static com.common.mysocket.SocketProtocol.SOCKET_NAME;
import static com.common.mysocket.SocketProtocol.TAG_S_RECEIVERACTIONFILTER;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.common.BuildConfig;
import com.common.mysocket.ReceiverActionFilter;
import com.common.mysocket.ReceiverListener;
import com.common.mysocket.SocketBean;
import com.common.mysocket.SocketServiceManager;
import com.common.mysocket.ThreadPool;
import com.common.utils.VMProperUtil;
import com.common.utils.log.DBLogUtil;

import java.io.IOException;

public class SocketServerManager implements SocketServiceManager {

    private static final String TAG = SocketServerManager.class.getSimpleName();
    private boolean init;
    /**
     * Volatile because the accept task reads it on a pool thread while close() writes it from the
     * caller's thread.
     */
    private volatile boolean close;
    private LocalServerSocket localServerSocket;
    private ThreadPool threadPool;
    private static SocketServerManager socketServerManager = null;
    ReceiverActionFilter receiverActionFilter = ReceiverActionFilter.getInstance(TAG_S_RECEIVERACTIONFILTER);
    /**
     * Written by the accept task and read by callers on other threads, hence volatile. It is null
     * until the first client connects and again after close().
     */
    volatile SocketServerConnect socketServerConnect;

    private SocketServerManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the instance is kept
     * after close() and can be initialised again.
     */
    public static synchronized SocketServerManager getInstance() {
        if (null == socketServerManager) {
            socketServerManager = new SocketServerManager();
            DBLogUtil.d(TAG, "getInstance " + Thread.currentThread().getId() + "  socketServerManager:" + socketServerManager.hashCode());
        }
        return socketServerManager;
    }


    public SocketServiceManager getData(SocketBean socketBean, ReceiverListener receiverListener) {
        DBLogUtil.d(TAG, "getData socketBean == " + socketBean);
        // A bean with no action, or action zero, is rejected with an unchecked exception instead
        // of being sent.
        if (socketBean == null || socketBean.getAction() == 0) {
            throw new RuntimeException("please set action");
        }
        if (socketServerConnect != null && receiverActionFilter != null) {
            socketBean.setMethod(SOCKET_METHOD_GET);
            // The current time in milliseconds becomes this request's id, overwriting any id the
            // caller set.
            socketBean.setAction_id(System.currentTimeMillis());
            // The listener is registered before the bean is written, so it is already in the
            // filter when a reply arrives. With no client, neither step happens.
            receiverActionFilter.registerReceiver(socketBean, receiverListener);
            socketServerConnect.sendServerBean(socketBean);
        } else {
            DBLogUtil.d(TAG, "socketServerConnect==null ---getData socketBean == " + socketBean);
        }
        return this;
    }


    public SocketServiceManager sendAction(int action) {
        DBLogUtil.d(TAG, "sendAction action == " + action);
        if (action == 0) {
            throw new RuntimeException("please set action");
        }
        if (socketServerConnect != null) {
            SocketBean socketBean = new SocketBean();
            socketBean.setAction(action);
            socketBean.setAction_id(System.currentTimeMillis());
            socketBean.setMethod(SOCKET_METHOD_SEND);
            socketServerConnect.sendServerBean(socketBean);
        } else {
            DBLogUtil.d(TAG, "socketServerConnect == null --sendAction action == " + action);
        }
        return this;
    }

    public SocketServiceManager sendData(SocketBean socketBean){
        DBLogUtil.d(TAG,"sendData serverBean: " + socketBean);
        if (socketBean == null || socketBean.getAction() == 0) {
            throw new RuntimeException("please set action");
        }
        if (socketServerConnect != null) {
            DBLogUtil.d(TAG, "socketServerConnect != null ");
            // Unlike the other senders, this keeps the caller's action id and only forces the
            // method to send.
            socketBean.setMethod(SOCKET_METHOD_SEND);
            socketServerConnect.sendServerBean(socketBean);
        } else {
            DBLogUtil.d(TAG, "socketServerConnect == null ");
        }
        return this;
    }

    public SocketServiceManager getData(int action, ReceiverListener receiverListener) {
        DBLogUtil.d(TAG, "getData action == " + action + "  ReceiverListener:" + receiverListener);
        if (action == 0) {
            throw new RuntimeException("please set action");
        }
        if (socketServerConnect != null && receiverActionFilter != null) {
            SocketBean socketBean = new SocketBean();
            socketBean.setAction(action);
            socketBean.setAction_id(System.currentTimeMillis());
            socketBean.setMethod(SOCKET_METHOD_GET);
            receiverActionFilter.registerReceiver(socketBean, receiverListener);
            socketServerConnect.sendServerBean(socketBean);
        } else {
            DBLogUtil.d(TAG, "socketServerConnect == null -- getData action == " + action);
        }
        return this;
    }

    public SocketServiceManager registerAction(int action, ReceiverListener receiverListener) {
        DBLogUtil.d(TAG, "registerAction action == " + action + "  ReceiverListener:" + receiverListener);
        if (action == 0) {
            throw new RuntimeException("please set action");
        }
        if (receiverListener == null) {
            throw new RuntimeException("ReceiverListener must not be null");
        }
        SocketBean socketBean = new SocketBean();
        socketBean.setAction(action);
        // The action itself is used as the id, so a registered action keeps one fixed id across
        // calls instead of a per-request timestamp. Nothing is sent to the client.
        socketBean.setAction_id(action);
        socketBean.setMethod(SOCKET_METHOD_GET);
        if (receiverActionFilter != null) {
            receiverActionFilter.registerReceiver(socketBean, receiverListener);//添加监听
        }
        return this;
    }


    public boolean init() {
        // Repeated calls on the live singleton return true and do nothing. After close() clears
        // the flag, init() binds a new server socket and starts a new accept task.
        if (init && this == socketServerManager) {
            return true;
        }
        DBLogUtil.d(TAG, "SocketServerManager init");
        init = true;
        close = false;
        threadPool = ThreadPool.getInstance();
        try {
            String socketName = SOCKET_NAME;
            // Outside the one fixed application package, devices whose Build.MANUFACTURER matches
            // the check bind a name made of the millisecond clock value followed by "v" instead of
            // SOCKET_NAME. The chosen name is then written through VMProperUtil under the
            // SOCKET_NAME key.
            if (!TextUtils.equals(BuildConfig.APP_PACKAGE, "com.galtator.glb")) {
                if(Build.MANUFACTURER.contains("OPPO") || Build.MANUFACTURER.contains("oppo")){
                    socketName = System.currentTimeMillis()+"v";
                }
                DBLogUtil.d(TAG, "SocketServerManager socketName=" + socketName);
                VMProperUtil.writeDateToLocalFile(SOCKET_NAME, socketName);
                localServerSocket = new LocalServerSocket(socketName);
            } else {
                localServerSocket = new LocalServerSocket(SOCKET_NAME);
            }

            if (localServerSocket == null) {
                init = false;
                close = true;
                return false;
            }
        } catch (IOException e) {
            DBLogUtil.d(TAG, "SocketServerManager IOException e:" + e);
            new RuntimeException("localServerSocket IOException e:" + e);
            if (localServerSocket == null) {
                init = false;
                close = true;
                return false;
            }
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs until close is set or this object is no longer the stored singleton.
                    // accept() blocks this pool thread between clients.
                    while (!close && socketServerManager == SocketServerManager.this) {
                        LocalSocket localSocket = localServerSocket.accept();
                        Log.d(TAG, "CONTENT  " + "localSocket:" + localSocket);
                        // One client is served at a time: the previous connection is closed.
                        if (socketServerConnect != null) {
                            socketServerConnect.close();
                        }
                        socketServerConnect = new SocketServerConnect(localSocket, threadPool);
                        // The filter is pointed at the new connection's output stream, so it no
                        // longer holds the one just closed.
                        receiverActionFilter.setThreadOutputSteam(socketServerConnect.getThreadOutputSteam());
                        // The ACTION_CONTENT_SUCESS listener is registered again for every client;
                        // it only logs the bean and returns it unchanged.
                        registerAction(ACTION_CONTENT_SUCESS, new ReceiverListener() {
                            @Override
                            public SocketBean receiver(SocketBean socketBean) {
                                Log.d(TAG, "CONTENT_SUCESS " + "socketBean:" + socketBean.toString());
                                return socketBean;
                            }
                        });
                    }
                } catch (IOException e) {
                    DBLogUtil.d(TAG, "SocketServerManager  e:" + e);
                    close();
                } finally {
                    // However the loop ends, whether close was set or accept threw, close() runs
                    // and resets init, so the next init() starts over.
                    close();
                }
            }
        });
        return true;
    }

    @Override
    public void sendData(int action, Object data) {
        DBLogUtil.d(TAG, "sendData action == " + action + "  data:" + data);
        if (action == 0) {
            throw new RuntimeException("please set action");
        }
        if (socketServerConnect != null) {
            SocketBean socketBean = new SocketBean();
            socketBean.setAction(action);
            socketBean.setData(data);
            // Same as sendAction but carries a payload object; the id is the send time in
            // milliseconds.
            socketBean.setAction_id(System.currentTimeMillis());
            socketBean.setMethod(SOCKET_METHOD_SEND);
            socketServerConnect.sendServerBean(socketBean);
        } else {
            DBLogUtil.d(TAG, "socketServerConnect == null -- getData action == " + action);
        }
    }

    @Override
    public void close() {
        DBLogUtil.d(TAG, "SocketServerManager  close:");
        // close is set first so the accept loop sees it, and init is cleared so init() can rebuild
        // everything.
        close = true;
        init = false;
        if (localServerSocket != null) {
            try {
                localServerSocket.close();
            } catch (IOException ignored) {
            }
        }
        localServerSocket = null;
        if (socketServerConnect != null) {
            socketServerConnect.close();
        }
        // Clearing the reference makes every later send or get a logged no-op until a new client
        // connects.
        socketServerConnect = null;
    }

}

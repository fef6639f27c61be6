/*
 * Singleton client that connects to a local socket server, sends request and data beans, and keeps
 * receive callbacks keyed by action and action id. init builds a SocketConnect from a filesystem
 * path or a socket name, and on success registers a one-shot handler for action -1 that hands back
 * the client name. Every getData and sendData overload fills defaults into a SocketBean and ends
 * in getData(SocketBean, listener) or sendData(SocketBean), which read the volatile socketConnect
 * field once. closeSocket posts to a dedicated HandlerThread that closes the connection and, for a
 * positive code, calls init again with the saved name, path and socket name.
 */
package com.jalnedex.vmossocket.client;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.jalnedex.vmossocket.ReceiverListener;
import com.jalnedex.vmossocket.SendSocketBeanUtil;
import com.jalnedex.vmossocket.SocketCloseListener;
import com.jalnedex.vmossocket.SocketManagerListener;
import com.jalnedex.vmossocket.SocketRunErrorListener;
import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.util.LogUtils;

import java.io.IOException;

/**
 * @Description: 客户端回调输出
 */
public class SocketClientManager implements SocketManagerListener, SocketCloseListener {

    private static final String TAG = SocketClientManager.class.getSimpleName();

    /**
     * True once init has connected; the close handler thread clears it before closing the socket,
     * and closeSocket does nothing while it is false.
     */
    private boolean init;
    /**
     * Volatile because the close handler thread sets it to null while other threads send and
     * register through it.
     */
    private volatile SocketConnect socketConnect;

    /**
     * The three init arguments are kept so the close handler can call init again with the same
     * values when reconnecting.
     */
    private String connectName;
    private String connectPath;
    private String socketName;

    private SocketRunErrorListener mSocketRunErrorListener;



    /**
     * Created on first use through the holder class, so all callers share one connection and one
     * set of callbacks.
     */
    public static SocketClientManager getInstance() {
        return SingletonClassInstance.manage;
    }

    private static class SingletonClassInstance {
        private static final SocketClientManager manage = new SocketClientManager();
    }

    @Override
    public boolean init(String mName, String path, String socket_name) {

        // An empty name is rejected before any state changes.
        if (TextUtils.isEmpty(mName)) {
            return false;
        }
        LogUtils.d(TAG, "客户端是否 init:" + init);
        // Connects only when not initialised and either no SocketConnect exists or the existing
        // one's isClose() is true (that method returns its started flag); any other case skips to
        // returning true.
        if (!init && (socketConnect == null || !socketConnect.isClose())) {
            connectName = mName;
            connectPath = path;

            socketName = socket_name;

            // A non-empty path selects a filesystem socket; otherwise socketName is used as the
            // socket name.
            if (!TextUtils.isEmpty(connectPath)) {
                socketConnect = new SocketConnect(connectPath, true);
            } else {
                socketConnect = new SocketConnect(socketName, false);
            }


            // The manager passes itself as the close listener, which SocketConnect hands to its
            // input and output streams.
            boolean isInit = socketConnect.coonect(connectName, this);

            //如果启动成功 加入一个监听方法
            if (isInit) {

                if (!TextUtils.isEmpty(connectName))
                    socketConnect.getmClientReceiverActionFilter().registerReceiver(-1, -1, new ReceiverListener<String>() {
                        @Override
                        public SocketBean receiver(SocketBean<String> socketBean) {
                            socketConnect.getmClientReceiverActionFilter().clearAllAction(-1);
                            socketBean.setData(connectName);
                            return socketBean;
                        }
                    });

                init = true;
            } else {
                init = false;
            }


            return init;
        }
        // Reached when already initialised, or when a SocketConnect exists whose isClose() is
        // false; no connection is made and true is returned.
        return true;
    }


    @Override
    public SocketManagerListener getData(SocketBean socketBean, final ReceiverListener receiverListener) {
        // A null bean or action 0 is rejected; the bean's error listener, if any, and the log are
        // told.
        if (socketBean == null || socketBean.getAction() == 0) {
            if (socketBean != null && socketBean.getErrorReceiverListener() != null)
                socketBean.getErrorReceiverListener().receiverError(new Exception("client_Socket发送参数为空！"));
            LogUtils.e("client_Socket发送参数为空！");
            return this;
        }
        // action_id 0 falls back to action, so the reply handler and the sent bean share the key
        // (action, action).
        if (socketBean.getAction_id() == 0) {
            socketBean.setAction_id(socketBean.getAction());
        }
        if (TextUtils.isEmpty(socketBean.getSendTarget())) {
            socketBean.setSendTarget("server_socket_name");
        }

        // A local copy, as the close handler thread may null the field meanwhile.
        SocketConnect connect = socketConnect;
        if (connect != null) {
            // Method 1 is set only here, not in sendData, and marks the bean as a request.
            socketBean.setMethod(1);
            socketBean.setConnectName(connectName);

            // Registered before sending so a reply read by the input thread cannot arrive before
            // its handler exists.
            if (receiverListener != null) {
                connect.getmClientReceiverActionFilter().registerReceiver(socketBean.getAction(),
                        socketBean.getAction_id(), receiverListener);
            }
            connect.sendServerBean(socketBean);

        } else {
            // With no connection the bean is dropped; only its error listener and the log hear of
            // it.
            if (socketBean.getErrorReceiverListener() != null)
                socketBean.getErrorReceiverListener().receiverError(new Exception("client_Socket发送返回接口为空！"));
            LogUtils.e("client_Socket发送返回接口为空！");
        }
        return this;
    }


    /**
     * 获取远程客户端数据
     *
     * @param action           id
     * @param sendTarget       发送的目标socket
     * @param receiverListener 回调
     * @return
     */
    @Override
    public SocketManagerListener getData(int action, String sendTarget, ReceiverListener receiverListener) {
        // Action and action id are both set to action, so getData(5, "x", l) registers l under (5,
        // 5) and sends to target "x".
        SocketBean socketBean = SendSocketBeanUtil.getSocketBean(action, action, sendTarget);
        socketBean.setGSON(true);

        return getData(socketBean, receiverListener);
    }


    //返回socket所在的目标服务
    @Override
    public SocketManagerListener getData(int action, ReceiverListener receiverListener) {
        SocketBean socketBean = SendSocketBeanUtil.getSocketBean(action, action, "server_socket_name");
        socketBean.setGSON(true);
        return getData(socketBean, receiverListener);
    }


    /**
     * 获取远程客户端数据
     *
     * @param socketBean 传送的data
     * @return
     */
    @Override
    public SocketManagerListener getData(SocketBean socketBean) {
        return getData(socketBean, null);
    }

    /**
     * 客户端发送数据
     *
     * @param serverBean 传送的data
     * @return
     */
    @Override
    public SocketManagerListener sendData(SocketBean serverBean) {
        // Same checks and defaults as getData(SocketBean, listener), but no reply handler is
        // registered and the bean's method is left unchanged.
        if (serverBean == null || serverBean.getAction() == 0) {
            if (serverBean != null && serverBean.getErrorReceiverListener() != null)
                serverBean.getErrorReceiverListener().receiverError(new Exception("client_Socket发送参数为空！"));
            LogUtils.e("client_Socket发送参数为空！");
            return this;
        }
        if (serverBean.getAction_id() == 0) {
            serverBean.setAction_id(serverBean.getAction());
        }
        if (TextUtils.isEmpty(serverBean.getSendTarget())) {
            serverBean.setSendTarget("server_socket_name");
        }
        SocketConnect connect = socketConnect;
        if (connect != null) {
            serverBean.setConnectName(connectName);
            connect.sendServerBean(serverBean);

        } else {
            if (serverBean.getErrorReceiverListener() != null)
                serverBean.getErrorReceiverListener().receiverError(new Exception("client_Socket发送返回接口为空！"));
            LogUtils.e("client_Socket发送返回接口为空！");
        }
        return this;
    }

    /**
     * 客户端发送数据
     *
     * @param action     id
     * @param sendTarget 发送的目标socket
     * @param date       传送的data
     * @return
     */
    @Override
    public SocketManagerListener sendData(int action, String sendTarget, Object date) {
        SocketBean socketBean = SendSocketBeanUtil.getSocketBean(action, action, sendTarget, date);
        return sendData(socketBean);
    }


    @Override
    public SocketManagerListener sendData(int action, Object date) {
        SocketBean socketBean = SendSocketBeanUtil.getSocketBean(action, action, "server_socket_name", date);
        return sendData(socketBean);
    }


    /**
     * 发送action
     *
     * @param action
     * @param sendTarget 发送的目标socket
     * @return
     */
    @Override
    public SocketManagerListener sendAction(int action, String sendTarget) {
        // A bean without a payload, flagged for GSON, sent with no reply handler.
        SocketBean socketBean = SendSocketBeanUtil.getSocketBean(action, action, sendTarget);
        socketBean.setGSON(true);

        return sendData(socketBean);
    }

    @Override
    public SocketManagerListener sendAction(int action) {
        SocketBean socketBean = SendSocketBeanUtil.getSocketBean(action, action, "server_socket_name");
        socketBean.setGSON(true);

        return sendData(socketBean);
    }


    /**
     * 注册接收处理
     *
     * @param action     id
     * @param action_id  id
     * @param listener   要注册的内容
     * @return
     */
    @Override
    public boolean registerAction(final int action, long action_id, ReceiverListener listener) {
        // Action 0 is rejected; action_id 0 falls back to action, matching the keys getData
        // registers.
        if (action == 0) {
            LogUtils.e("client_Socket注册参数为空！");
            return false;
        }
        if (action_id == 0) {
            action_id = action;
        }

        // Fails while no connection exists; since each reconnect builds a new SocketConnect with a
        // new filter, handlers must be registered again after it.
        if (socketConnect != null) {
            socketConnect.getmClientReceiverActionFilter().registerReceiver(action, action_id, listener);
            return true;
        }
        LogUtils.d(TAG, "client_Socket 还没连接 无法注册返回");
        return false;
    }

    @Override
    public boolean registerAction(int action, ReceiverListener listener) {

        return registerAction(action, action, listener);
    }


    @Override
    public boolean isAddRegisterReceiver(int action, long action_id) {
        if (socketConnect != null) {
            // An action_id of 0 asks whether any handler is registered for the action at all.
            if (action_id == 0) {
                return socketConnect.getmClientReceiverActionFilter().isRegisterReceiver(action);
            }
            return socketConnect.getmClientReceiverActionFilter().isRegisterReceiver(action, action_id);
        }
        return false;
    }

    @Override
    public boolean isAddRegisterReceiver(int action) {
        return isAddRegisterReceiver(action, action);
    }

    @Override
    public void closeRegisterReceiver(int action, long action_id) {
        if (socketConnect != null) {
            // Both zero clears every handler; action_id 0 clears all handlers of one action;
            // otherwise only the single pair goes. Example: closeRegisterReceiver(7) passes (7, 7)
            // and removes only that pair.
            if (action == 0 && action_id == 0) {
                socketConnect.getmClientReceiverActionFilter().clearAll();
            } else if (action_id == 0) {
                socketConnect.getmClientReceiverActionFilter().clearAllAction(action);
            } else {
                socketConnect.getmClientReceiverActionFilter().clearReceiverItemListener(action, action_id);
            }
        }
    }

    @Override
    public void closeRegisterReceiver(int action) {

        closeRegisterReceiver(action, action);
    }

    @Override
    public void close() {

        closeSocket(0, null);
    }

    @Override
    public boolean isSocketClose() {

        // Returns init, so this is true while the client is initialised.
        return init;
    }

    @Override
    public void setSocketRunErrorListener(SocketRunErrorListener socketRunErrorListener) {
        this.mSocketRunErrorListener = socketRunErrorListener;
    }

    private HandlerThread mHandlerThreadClose;
    private Handler mHandlerClose;

    //关闭socket
    @Override
    public void closeSocket(final int reConnent, Exception e) {
        // Calls arriving after the close handler has cleared init are ignored.
        if (!init) {
            return;
        }

        // A non-zero code with an exception is reported to the run-error listener first; code 100
        // stops after that report and does not close.
        if (reConnent != 0 && e != null && mSocketRunErrorListener != null) {
            mSocketRunErrorListener.sokcetErrorListener(e);
        }
        if (reConnent == 100) {
            return;
        }

        // The close thread quits after handling one message, so a fresh thread and handler are
        // made when the old one has ended.
        if (mHandlerThreadClose == null || mHandlerClose == null || !mHandlerThreadClose.isAlive()) {
            if (mHandlerThreadClose != null && mHandlerThreadClose.isAlive()) {
                mHandlerThreadClose.quit();
            }
            startCloseHandler();
        }
        // Removing pending close messages collapses a burst of failures into one close. Positive
        // codes wait 3000 ms and reconnect; zero or negative codes close at once with no
        // reconnect. Example: closeSocket(1, e) closes after 3 s, sleeps 1 s, then calls init,
        // about 4 s in all.
        mHandlerClose.removeMessages(1);
        if (reConnent > 0) {
            mHandlerClose.sendMessageDelayed(Message.obtain(mHandlerClose, 1, reConnent, 0), 3000);
        } else {
            mHandlerClose.sendMessage(Message.obtain(mHandlerClose, 1, reConnent, 0));
        }
    }

    //用于重连
    private void startCloseHandler() {
        mHandlerThreadClose = new HandlerThread("socket_close");
        mHandlerThreadClose.start();
        mHandlerClose = new Handler(mHandlerThreadClose.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int reConnet = msg.arg1;
                try {
                    // Cleared first so the init call below is not skipped and closeSocket ignores
                    // new requests meanwhile.
                    init = false;
                    // close socket
                    if (socketConnect != null) {
                        socketConnect.closeSocket();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Nulled even when closing throws, so init builds a new SocketConnect.
                    socketConnect = null;
                }
                // A failed init leaves init false; no further attempt is scheduled here, and
                // closeSocket ignores calls until init succeeds.
                if (reConnet > 0) {
                    try {
                        LogUtils.e("client_socket开始断线重连。。。");
                        /* 当前处于客户端重连状态，有需要可以在这做事件接收处理*/
                        Thread.sleep(1000);
                        /*  reinit client */
                        init(connectName, connectPath, socketName);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mHandlerThreadClose != null && mHandlerThreadClose.isAlive()) {
                    mHandlerThreadClose.quit();
                }
                return false;
            }
        });
    }
}

/*
 * Process-wide local-socket server. init binds a filesystem or abstract-namespace socket and
 * starts a pool thread that wraps each accepted client in a SocketServerConnect. Every send goes
 * through getConnect, which checks the bean and looks up the target connection by name in
 * ServerConnectManager. Listeners for incoming actions are kept there too, under this server's
 * name, keyed by action and then action_id. init must succeed before registerAction works, and
 * close clears the flag, the sockets, every connection and this server's listeners.
 */
package com.jalnedex.vmossocket.server;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.text.TextUtils;

import com.jalnedex.vmossocket.ReceiverListener;
import com.jalnedex.vmossocket.SendSocketBeanUtil;
import com.jalnedex.vmossocket.SocketManagerListener;
import com.jalnedex.vmossocket.SocketRunErrorListener;
import com.jalnedex.vmossocket.bean.RegisterCacheBean;
import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.util.LogUtils;
import com.common.mysocket.ThreadPool;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 服务端，客户端 SocketClientManager 的对端
 * 每个接入的客户端是一个 SocketServerConnect，握手(-1)后以客户端名称登记在 ServerConnectManager；
 * 服务端自己的监听也登记在 ServerConnectManager，键为服务端名称
 */
public class SocketServerManager implements SocketManagerListener {

    private static final String TAG = SocketServerManager.class.getSimpleName();

    /**
     * True from a successful init until close. It makes repeated init calls return early, is part
     * of the accept-loop condition and is what isSocketClose reports.
     */
    private boolean init;
    /**
     * Replaced on each successful init and nulled by close; the accept loop compares its own copy
     * against this field to know it is still current.
     */
    private LocalServerSocket localServerSocket;
    /** Owns the path socket's descriptor: LocalServerSocket(FileDescriptor) neither owns nor closes it. */
    private LocalSocket pathSocket;
    /**
     * Stamped on every outgoing bean through setConnectName, and the key of this server's listener
     * registry in ServerConnectManager.
     */
    private String serverName = "";
    /**
     * Given to each SocketServerConnect when it is created, so a listener set later reaches only
     * connections accepted after that; ServerConnectManager is given it directly as well.
     */
    private SocketRunErrorListener mSocketRunErrorListener;

    /**
     * Holder idiom: the class loader creates the instance on the first call, once and
     * thread-safely, without explicit locking.
     */
    public static SocketServerManager getInstance() {
        return SingletonClassInstance.manage;
    }

    private static class SingletonClassInstance {
        private static final SocketServerManager manage = new SocketServerManager();
    }

    /**
     * Returns false for an empty name or a failed bind. Returns true if already running, ignoring
     * the new arguments, or once the accept thread is started.
     */
    @Override
    public boolean init(String mName, String path, String socket_name) {
        if (TextUtils.isEmpty(mName)) {
            return false;
        }
        LogUtils.d(TAG, "服务端是否 init:" + init);
        if (init) {
            return true;
        }
        // Assigned before the bind, so a failed bind still changes serverName while init stays
        // false.
        serverName = mName;
        try {
            // A non-empty path selects a filesystem socket; otherwise socket_name is an abstract name.
            if (!TextUtils.isEmpty(path)) {
                pathSocket = new LocalSocket();
                pathSocket.bind(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
                localServerSocket = new LocalServerSocket(pathSocket.getFileDescriptor());
            } else {
                localServerSocket = new LocalServerSocket(socket_name);
            }
        } catch (IOException e) {
            // init stays false, so a later call may retry the bind.
            LogUtils.e("server_Socket创建失败:" + e);
            return false;
        }
        // Set only once the socket exists, so the accept loop's first check passes.
        init = true;
        // ServerConnectManager's heartbeat is started on every successful init.
        ServerConnectManager.getInstance().startHeartbeat();

        // Captured in a final local so the thread keeps a handle to the socket it serves after the
        // field is nulled, and can compare the two.
        final LocalServerSocket serverSocket = localServerSocket;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Ends when close() closes this server socket, or a later init replaced it.
                while (init && serverSocket == localServerSocket) {
                    LocalSocket localSocket;
                    try {
                        // Blocks until a client connects. Any accept failure, not only the one
                        // close causes, ends this thread.
                        localSocket = serverSocket.accept();
                    } catch (IOException e) {
                        LogUtils.d(TAG, "server_Socket accept 结束:" + e);
                        return;
                    }
                    try {
                        // The connection does the -1 handshake itself and enters ServerConnectManager
                        // under the client's name.
                        new SocketServerConnect(localSocket, ThreadPool.getInstance(), serverName, mSocketRunErrorListener);
                    } catch (IOException e) {
                        // A failed connection setup is only logged; the loop goes on to the next
                        // client.
                        LogUtils.e("server_Socket连接创建失败:" + e);
                    }
                }
            }
        });
        return true;
    }

    @Override
    public SocketManagerListener getData(SocketBean socketBean, ReceiverListener receiverListener) {
        SocketServerConnect connect = getConnect(socketBean);
        if (connect != null) {
            // Overwrites whatever method the caller set.
            socketBean.setMethod(1);
            // The reply listener is registered before sending, under the server's name.
            if (receiverListener != null) {
                // Registering before sendServerBean means a reply that arrives immediately already
                // finds its listener.
                ServerConnectManager.getInstance().addReceiver(socketBean, receiverListener);
            }
            connect.sendServerBean(socketBean);
        }
        return this;
    }

    @Override
    public SocketManagerListener getData(SocketBean socketBean) {
        return getData(socketBean, null);
    }

    @Override
    public SocketManagerListener getData(int action, ReceiverListener receiverListener) {
        return getData(action, null, receiverListener);
    }

    @Override
    public SocketManagerListener getData(int action, String sendTarget, ReceiverListener receiverListener) {
        // The action doubles as the action_id: getData(5, "x", l) sends action 5 with id 5 and no
        // data to the connection named x.
        SocketBean socketBean = SendSocketBeanUtil.getSocketBean(action, action, sendTarget);
        // setGSON(true) is set on these data-less beans, but not on the path that carries data.
        socketBean.setGSON(true);
        return getData(socketBean, receiverListener);
    }

    @Override
    public SocketManagerListener sendData(SocketBean socketBean) {
        // Plain send: no listener is registered, and the method is left as the caller set it.
        SocketServerConnect connect = getConnect(socketBean);
        if (connect != null) {
            connect.sendServerBean(socketBean);
        }
        return this;
    }

    @Override
    public SocketManagerListener sendData(int action, Object data) {
        return sendData(action, null, data);
    }

    @Override
    public SocketManagerListener sendData(int action, String sendTarget, Object data) {
        // Here too the action is used as the action_id.
        return sendData(SendSocketBeanUtil.getSocketBean(action, action, sendTarget, data));
    }

    @Override
    public SocketManagerListener sendAction(int action) {
        return sendAction(action, null);
    }

    @Override
    public SocketManagerListener sendAction(int action, String sendTarget) {
        SocketBean socketBean = SendSocketBeanUtil.getSocketBean(action, action, sendTarget);
        socketBean.setGSON(true);
        return sendData(socketBean);
    }

    /**
     * 校验发送参数并找到 sendTarget 对应的连接，找不到时通知错误监听并返回 null
     */
    private SocketServerConnect getConnect(SocketBean socketBean) {
        // A null bean or action 0 is checked first, then whether a connection is registered under
        // sendTarget.
        String error = null;
        if (socketBean == null || socketBean.getAction() == 0) {
            error = "server_Socket发送参数为空！";
        } else if (!ServerConnectManager.getInstance().isSocketServerConnect(socketBean.getSendTarget())) {
            error = "server_Socket没有目标连接：" + socketBean.getSendTarget();
        }
        if (error != null) {
            // Only the bean's own error listener is told; the run-error listener is not.
            if (socketBean != null && socketBean.getErrorReceiverListener() != null)
                socketBean.getErrorReceiverListener().receiverError(new Exception(error));
            LogUtils.e(error);
            return null;
        }
        // A zero action_id defaults to the action, matching the key a reply listener is registered under.
        if (socketBean.getAction_id() == 0) {
            socketBean.setAction_id(socketBean.getAction());
        }
        // This changes the caller's bean: the defaulted action_id and the connect name stay set
        // after the call.
        socketBean.setConnectName(serverName);
        // Looked up again after the existence check, so a client that disconnects in between gives
        // null, which the callers' null checks then skip.
        return ServerConnectManager.getInstance().getSocketServerConnect(socketBean.getSendTarget());
    }

    @Override
    public boolean registerAction(int action, long action_id, ReceiverListener listener) {
        if (action == 0 || !init) {
            LogUtils.e("server_Socket注册参数为空或未启动！");
            return false;
        }
        if (action_id == 0) {
            action_id = action;
        }
        SocketBean socketBean = SendSocketBeanUtil.getSocketBean(action, action_id, null);
        socketBean.setConnectName(serverName);
        ServerConnectManager.getInstance().addReceiver(socketBean, listener);
        return true;
    }

    @Override
    public boolean registerAction(int action, ReceiverListener listener) {
        return registerAction(action, action, listener);
    }

    @Override
    public boolean isAddRegisterReceiver(int action, long action_id) {
        RegisterCacheBean registerCacheBean = ServerConnectManager.getInstance().getReceiverMap(serverName);
        if (registerCacheBean == null) {
            return false;
        }
        // The registry maps an action to a map from action_id to listener.
        ConcurrentHashMap<Long, ReceiverListener> listeners = registerCacheBean.getConcurrentHashMap().get(action);
        // With action_id 0 the check matches any registration for the action.
        return listeners != null && (action_id == 0 || listeners.get(action_id) != null);
    }

    @Override
    public boolean isAddRegisterReceiver(int action) {
        // Checks the default id, so it is true after registerAction(a, l) but not after (a, b)
        // with b different from a.
        return isAddRegisterReceiver(action, action);
    }

    @Override
    public void closeRegisterReceiver(int action, long action_id) {
        // (0, 0) clears every listener, (a, 0) all listeners of action a, anything else one pair.
        if (action == 0 && action_id == 0) {
            ServerConnectManager.getInstance().clearReceiverMap(serverName);
        } else if (action_id == 0) {
            ServerConnectManager.getInstance().clearReceiverMap(serverName, action);
        } else {
            ServerConnectManager.getInstance().clearReceiverMap(serverName, action, action_id);
        }
    }

    @Override
    public void closeRegisterReceiver(int action) {
        // Removes only the default registration (a, a); closeRegisterReceiver(a, 0) removes every
        // listener of action a.
        closeRegisterReceiver(action, action);
    }

    @Override
    public boolean isSocketClose() {
        // Like the client: true while the server is running.
        return init;
    }

    @Override
    public void setSocketRunErrorListener(SocketRunErrorListener tempListener) {
        mSocketRunErrorListener = tempListener;
        ServerConnectManager.getInstance().setErrorListener(tempListener);
    }

    @Override
    public void close() {
        LogUtils.d(TAG, "server_Socket 关闭");
        // Cleared before the sockets close, so when the accept thread's accept fails or returns,
        // its loop condition is already false.
        init = false;
        try {
            if (localServerSocket != null) {
                // Closed before the path socket whose descriptor it wraps.
                localServerSocket.close();
            }
            if (pathSocket != null) {
                pathSocket.close();
            }
        } catch (IOException e) {
            // If the first close throws, the second is skipped, but finally still drops both
            // references.
            e.printStackTrace();
        } finally {
            localServerSocket = null;
            pathSocket = null;
        }
        // Connections and listeners are cleared even when closing the sockets failed.
        ServerConnectManager.getInstance().clearAllConnect();
        ServerConnectManager.getInstance().clearReceiverMap(serverName);
    }
}

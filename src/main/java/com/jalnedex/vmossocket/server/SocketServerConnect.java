/*
 * Owns one accepted LocalSocket and wires its pipeline: ServerSocketInputStream reads messages
 * into a private queue, ServerReceiverActionFilter consumes them, and replies go out through
 * SocketOutputStream. A separate thread runs the naming handshake. After 1 s it registers this
 * object for action -1 under the server name and sends a -1 request to the temporary name; if the
 * client has not answered with its real name 3 s later, the connection closes itself. After the
 * rename it registers -3 (close) and -4 (list peers) handlers and begins heartbeats.
 */
package com.jalnedex.vmossocket.server;

import android.net.LocalSocket;
import android.text.TextUtils;

import com.jalnedex.vmossocket.ReceiverListener;
import com.jalnedex.vmossocket.SocketCloseListener;
import com.jalnedex.vmossocket.SocketOutputStream;
import com.jalnedex.vmossocket.SocketRunErrorListener;
import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.util.LogUtils;
import com.common.mysocket.ThreadPool;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 服务端的单个客户端连接
 * ==========
 * 连接后先分配临时名称，等待客户端返回正式名称，超时未返回则关闭连接
 */
public class SocketServerConnect implements ReceiverListener, Runnable, SocketCloseListener {
    private static final String TAG = SocketServerConnect.class.getSimpleName();
    private String serverName;
    private LinkedBlockingQueue<String> MessageQueue;
    private String connectName;
    private LocalSocket localSocket;
    private SocketOutputStream socketOutputStream;
    private ServerSocketInputStream socketInputStream;
    private ServerReceiverActionFilter mReceiverActionFilter;
    /**
     * Built only after the client reports its name; until then sendHeartbeatMsg sends nothing.
     */
    private SocketBean heartbeatBean;
    private SocketRunErrorListener mSocketRunErrorListener;

    public SocketServerConnect(LocalSocket localSocket, ThreadPool mThreadPool, String serverName, SocketRunErrorListener socketRunErrorListener) throws IOException {
        this.MessageQueue = new LinkedBlockingQueue<>();
        this.localSocket = localSocket;
        this.serverName = serverName;
        mSocketRunErrorListener = socketRunErrorListener;
        // The filter and the input reader share MessageQueue; the filter starts consuming in its
        // own constructor, and the reader is handed to the given pool below.
        mReceiverActionFilter = new ServerReceiverActionFilter(serverName, MessageQueue);
        socketInputStream = new ServerSocketInputStream(localSocket.getInputStream(), MessageQueue, this);
        socketOutputStream = new SocketOutputStream(localSocket.getOutputStream(), this);
        // Must happen before any message is dispatched, so listener tasks have a stream to reply
        // on.
        mReceiverActionFilter.setThreadOutputSteam(socketOutputStream);
        mThreadPool.execute(socketInputStream);
        // The temporary prefix marks a client that has not reported its name; run,
        // sendHeartbeatMsg and receiver all test for it.
        connectName = "socket_temp_tag_" + System.currentTimeMillis();
        setConnectName();
    }

    private void setConnectName() {
        // The handshake sleeps, so it runs on its own thread rather than blocking the
        // constructor's caller.
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);//延迟1秒，等客户端组件启动之后加速监听绑定
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The handshake request has action and id -1 and is addressed to the temporary name;
        // addReceiver keys it by serverName, so the client's -1 reply reaches receiver here.
        SocketBean socketBean = new SocketBean<>();
        socketBean.setAction(-1);
        socketBean.setAction_id(-1L);
        socketBean.setMethod(1);
        socketBean.setConnectName(serverName);
        socketBean.setSendTarget(connectName);
        socketBean.setGSON(true);
        ServerConnectManager.getInstance().addReceiver(socketBean, this);
        sendServerBean(socketBean);
        //等待3秒，仍未设置名字则停止连接，避免过多的连接对象没有使用
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Still temporary after about 4 s in total: close with type 0 (no error callback), then
        // clear the receiver group keyed by that name.
        if (connectName.contains("socket_temp_tag_")) {
            closeSocket(0, null);
            ServerConnectManager.getInstance().clearReceiverMap(connectName);
            LogUtils.d("终止连接：" + connectName);
        }
    }

    /**
     * 发送心跳检测
     */
    public void sendHeartbeatMsg() {
        if (heartbeatBean == null) return;
        if (connectName.contains("socket_temp_tag_")) return;
        if (socketOutputStream == null) return;
        // A heartbeat is sent only if getSendDate shows more than 6000 ms since the stream last
        // sent.
        if (System.currentTimeMillis() - socketOutputStream.getSendDate() > 6000) {//6秒
            sendServerBean(heartbeatBean);
        }
    }

    @Override
    public SocketBean receiver(SocketBean socketBean) {
        // Each case edits the incoming bean in place, and the same bean is returned as the result.
        switch (socketBean.getAction()) {
            case -1:
                String name = String.valueOf(socketBean.getData());
                LogUtils.d(TAG, "客户端返回连接名:" + name);
                // The name is accepted once: it must be non-empty and different from the current
                // name while the current name still has the temporary prefix; later -1 replies are
                // ignored.
                if (!TextUtils.isEmpty(name) && !name.equals(connectName) && connectName.startsWith("socket_temp_tag_")) {
                    ServerConnectManager.getInstance().clearReceiverMap(connectName, -1);//移除自己
                    //注册正式名称
                    ServerConnectManager.getInstance().replaceConnectName(connectName, name, this);
                    // Must follow replaceConnectName, which needs the old name as the key to
                    // remove.
                    connectName = name;
                    if (heartbeatBean == null) {
                        heartbeatBean = new SocketBean<>();
                        heartbeatBean.setAction(-2);
                        heartbeatBean.setAction_id(-2L);
                        heartbeatBean.setMethod(1);
                        heartbeatBean.setConnectName(serverName);
                        heartbeatBean.setSendTarget(connectName);
                        heartbeatBean.setGSON(true);
                    }
                    SocketBean socketBean2 = new SocketBean<>();
                    //注册关闭连接监听
                    socketBean2.setAction(-3);
                    socketBean2.setAction_id(-3L);
                    socketBean2.setConnectName(serverName);
                    socketBean2.setSendTarget(connectName);
                    // Both handlers are keyed by serverName, so the filter finds them for messages
                    // addressed to this server.
                    ServerConnectManager.getInstance().addReceiver(socketBean2, this);

                    //客户端查询服务端有哪些连接可用，此处进行注册
                    SocketBean socketBean3 = new SocketBean<>();
                    socketBean3.setAction(-4);
                    socketBean3.setAction_id(-4L);
                    socketBean3.setConnectName(serverName);
                    socketBean3.setSendTarget(connectName);
                    ServerConnectManager.getInstance().addReceiver(socketBean3, this);
                }
                break;
            case -4:
                socketBean.setMethod(1);
                //监听登记在服务端名称下，由最后接入的连接持有：按请求方名称作答
                String backStr = ServerConnectManager.getInstance().backConnectList(socketBean.getConnectName());
                socketBean.setData(backStr);
                break;
            case -3:
                socketBean.setMethod(0);
                // Closes the connection named in the request, which may be a different object from
                // the one whose receiver is running.
                SocketServerConnect requester = ServerConnectManager.getInstance().getSocketServerConnect(socketBean.getConnectName());
                if (requester != null) requester.closeSocket(0, null);
                break;
        }
        return socketBean;
    }

    public void sendServerBean(SocketBean serializable) {
        if (socketOutputStream != null) {
            socketOutputStream.sendAction(serializable);
        }
    }

    public void setSocketRunErrorListener(SocketRunErrorListener mSocketRunErrorListener) {
        this.mSocketRunErrorListener = mSocketRunErrorListener;
    }

    /**
     * 关闭socket连接
     * 0=主动关闭（此时不回调错误监听）
     * 100=读取数据异常，只回调错误监听，不进行socket关闭，多一次容错机制
     *
     * @param type
     * @param ee
     */
    @Override
    public void closeSocket(int type, Exception ee) {
        // The error listener fires for any non-zero type that has an exception, including 100;
        // type 0 never calls it.
        if (type != 0 && ee != null && mSocketRunErrorListener != null) {
            mSocketRunErrorListener.sokcetErrorListener(ee);
        }
        // Type 100 stops here, leaving the socket and its threads running.
        if (type == 100) return;
        //关闭通道，将对于Socket连接的对象删除
        ServerConnectManager.getInstance().clearConnect(connectName);
        try {
            socketInputStream.close();
            socketOutputStream.close();
            mReceiverActionFilter.close();
            if (MessageQueue != null) {
                // Pending messages are cleared first, so the filter reaches the empty marker
                // without processing stale data; nulling the field afterwards makes a second
                // closeSocket skip this block.
                MessageQueue.clear();
                //放入空数据，唤醒阻塞在队列上的接收线程
                MessageQueue.put("");
                MessageQueue = null;
            }
            localSocket.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The fields are nulled even if a close step threw, so isClose reports false
            // afterwards.
            localSocket = null;
            mReceiverActionFilter = null;
            socketInputStream = null;
            socketOutputStream = null;
        }
    }

    public boolean isClose() {
        // True means still open: the socket is non-null and not closed.
        return localSocket != null && !localSocket.isClosed();
    }
}

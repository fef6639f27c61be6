/*
 * Owns one client LocalSocket connection. coonect opens it, builds the input stream reader, the
 * output stream and the action filter around a shared string queue, and runs the reader on a
 * thread pool. sendServerBean writes through the output stream only while started, and closeSocket
 * closes every piece and drops the references.
 */
package com.jalnedex.vmossocket.client;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.jalnedex.vmossocket.SocketCloseListener;
import com.jalnedex.vmossocket.SocketOutputStream;
import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.util.LogUtils;
import com.common.mysocket.ThreadPool;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class SocketConnect {
    private static final String TAG = SocketConnect.class.getSimpleName();
    private LocalSocket localSocket;
    private ClientSocketInputStream socketInputStream;
    private SocketOutputStream socketOutputStream;

    /**
     * True between a successful coonect and closeSocket; isClose returns it.
     */
    private boolean isStart;
    private ClientReceiverActionFilter mClientReceiverActionFilter;
    private String name;
    private boolean isPath;

    public SocketConnect(String serverName, boolean isRealPath) {
        name = serverName;
        isPath = isRealPath;
    }

    /**
     * Shared by the input stream and the action filter; a new queue is made on each successful
     * connect.
     */
    private LinkedBlockingQueue<String> MessageQueue;

    public boolean coonect(String actionName, SocketCloseListener socketCloseListener) {
        // A repeat call on a started connection does nothing and reports success.
        if (isStart) {
            return true;
        }
        try {
            // A real path connects in the FILESYSTEM namespace; otherwise the one-argument
            // LocalSocketAddress uses Android's abstract namespace.
            if (isPath) {
                localSocket = new LocalSocket();
                localSocket.connect(new LocalSocketAddress(name, LocalSocketAddress.Namespace.FILESYSTEM));
            } else {
                localSocket = new LocalSocket();
                localSocket.connect(new LocalSocketAddress(name));
            }

            MessageQueue = new LinkedBlockingQueue<String>();
            mClientReceiverActionFilter = new ClientReceiverActionFilter(actionName, MessageQueue);

            //用于接收设备socket的消息
            socketInputStream = new ClientSocketInputStream(localSocket.getInputStream(), socketCloseListener, MessageQueue);

            //用于给设备socket发送消息
            socketOutputStream = new SocketOutputStream(localSocket.getOutputStream(), socketCloseListener);
            mClientReceiverActionFilter.setThreadOutputSteam(socketOutputStream);

            ThreadPool.getInstance().execute(socketInputStream);

            LogUtils.d("创建socket 成功");
            // Set only after the reader has been submitted, so sends are accepted only once
            // everything is built.
            isStart = true;
        } catch (Exception e) {
            LogUtils.e("创建socket 失败:" + e);
            e.printStackTrace();


            // On failure, the parts built so far are closed and dropped, close errors are
            // swallowed, and false is returned.
            try {
                if (localSocket != null) {
                    localSocket.close();
                }
                if (socketInputStream != null) {
                    socketInputStream.close();
                }
                if (socketOutputStream != null) {
                    socketOutputStream.close();
                }
            } catch (Exception e1) {

            } finally {
                localSocket = null;
                socketInputStream = null;
                socketOutputStream = null;
            }
            isStart = false;
        }
        return isStart;
    }

    public void sendServerBean(SocketBean socketBean) {
        // Beans are dropped silently when not connected.
        if (socketOutputStream != null && isStart) {
            socketOutputStream.sendAction(socketBean);
        }
    }


    public ClientReceiverActionFilter getmClientReceiverActionFilter() {
        return mClientReceiverActionFilter;
    }


    public boolean isClose() {
        return isStart;
    }

    public void closeSocket() throws IOException {

        try {
            // Cleared first so sendServerBean stops writing while the streams close.
            isStart = false;

            if (socketInputStream != null) {
                socketInputStream.close();
            }
            if (socketOutputStream != null) {
                socketOutputStream.close();
            }
            if (mClientReceiverActionFilter != null)
                mClientReceiverActionFilter.close();
            if (MessageQueue != null) {
                MessageQueue.clear();
                // After clearing, an element is put into the queue so any thread blocked in take()
                // on it is released.
                MessageQueue.put("");
                MessageQueue = null;
            }

            if (localSocket != null) {
                localSocket.close();
            }
        } catch (Exception e) {

        } finally {
            // Runs even when a close step throws and the catch above swallows it, so these fields
            // end up null.
            localSocket = null;
            socketInputStream = null;
            socketOutputStream = null;
            mClientReceiverActionFilter = null;
        }
    }
}

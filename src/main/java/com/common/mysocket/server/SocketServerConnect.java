/*
 * Wraps one accepted local-socket client. The constructor wraps the socket's input and output
 * streams in SocketInputStream and SocketOutputStream and submits both to the thread pool, so
 * reading and writing then run on pool threads. Outgoing beans go through the output wrapper.
 * close() shuts both wrappers and then the socket.
 */
package com.common.mysocket.server;

import static com.common.mysocket.SocketProtocol.TAG_S_SOCKETINPUTSTREAM;
import static com.common.mysocket.SocketProtocol.TAG_S_SOCKETOUTPUTSTREAM;

import android.net.LocalSocket;

import com.common.mysocket.SocketBean;
import com.common.mysocket.SocketInputStream;
import com.common.mysocket.SocketOutputStream;
import com.common.mysocket.ThreadPool;
import com.common.utils.log.DBLogUtil;

import java.io.IOException;

public class SocketServerConnect {
    LocalSocket localSocket;
    SocketInputStream socketInputStream;
    SocketOutputStream socketOutputStream;
    private static final String TAG = SocketServerConnect.class.getSimpleName();

    public SocketServerConnect(LocalSocket localSocket, ThreadPool threadPool) throws IOException {
        this.localSocket = localSocket;
        log("SocketServerConnect create");
        socketInputStream = new SocketInputStream(localSocket.getInputStream(), TAG_S_SOCKETINPUTSTREAM);
        socketOutputStream = new SocketOutputStream(localSocket.getOutputStream(), TAG_S_SOCKETOUTPUTSTREAM);
        // Both wrappers are submitted as tasks, so the constructor returns without blocking. An
        // IOException from getInputStream or getOutputStream is thrown before either task starts.
        threadPool.execute(socketInputStream);
        threadPool.execute(socketOutputStream);
    }


    public SocketOutputStream getThreadOutputSteam() {
        return socketOutputStream;
    }

    /**
     * @param bean 发送数据给客户端
     */
    public void sendServerBean(SocketBean bean) {
        try {
            // A bean sent after the output side has closed is dropped, and any exception from
            // sendAction is only logged, so callers never see a send failure.
            if (!socketOutputStream.isClose()) {
                socketOutputStream.sendAction(bean);
            }
        } catch (Exception e) {
            log("sendServerBean e:" + e);
        }

    }

    private void log(String m) {
        DBLogUtil.d(TAG, m);
    }

    public boolean isClose() {
        // The connection counts as closed once either direction has closed.
        return socketInputStream.isClose() || socketOutputStream.isClose();
    }

    public void close() {
        socketInputStream.close();
        socketOutputStream.close();
        try {
            localSocket.close();
        } catch (IOException ignored) {
        }
    }
}

/*
 * Owns one LocalSocket connection for the client. coonect opens it by name, wraps its input and
 * output in tagged stream runnables and starts both on the shared thread pool. After that,
 * sendServerBean hands beans to the output stream, and isClose reports the link down when either
 * stream has closed.
 */
package com.common.mysocket.client;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.common.mysocket.SocketBean;
import com.common.mysocket.SocketInputStream;
import com.common.mysocket.SocketOutputStream;
import com.common.mysocket.SocketProtocol;
import com.common.mysocket.ThreadPool;
import com.common.utils.log.DBLogUtil;

public class SocketConnect<T>{
    private static final String TAG = SocketConnect.class.getSimpleName();
    SocketOutputStream socketOutputStream;
    SocketInputStream socketInputStream;
    LocalSocket localSocket;
    String name;

    public SocketConnect(String name) {
        this.name = name;
    }

  /**
   * Any exception during connect or stream setup closes and nulls whatever was already created,
   * then returns false; errors from that cleanup are ignored.
   */
  public  boolean coonect(){
      log("SocketConnect create");
      localSocket = new LocalSocket();
        try {
            localSocket.connect(new LocalSocketAddress(name));
            socketInputStream = new SocketInputStream(this.localSocket.getInputStream(), SocketProtocol.TAG_C_SOCKETINPUTSTREAM);
            socketOutputStream = new SocketOutputStream(this.localSocket.getOutputStream(), SocketProtocol.TAG_C_SOCKETOUTPUTSTREAM);
            // The runnables start only after both streams exist, so a failure while building
            // either one leaves no stream thread running.
            ThreadPool.getInstance().execute(socketInputStream);
            ThreadPool.getInstance().execute(socketOutputStream);
            return true;
        } catch (Exception e) {
            log("SocketConnect e:" + e);
            try {
                if (localSocket != null) {
                    localSocket.close();
                    localSocket = null;
                }
                if (socketInputStream != null) {
                    socketInputStream.close();
                    socketInputStream = null;
                }
                if (socketOutputStream != null) {
                    socketOutputStream.close();
                    socketOutputStream = null;
                }
            } catch (Exception e1) {
            }

        }
        return false;
    }
    /**
     * A bean is dropped when the output stream is closed, and exceptions are logged rather than
     * thrown, so callers never learn whether a write happened.
     */
    public void sendServerBean(SocketBean socketBean) {
        try {
            if (!socketOutputStream.isClose()) {
                socketOutputStream.sendAction(socketBean);
            }
        } catch (Exception e) {
            log("sendServerBean e:" + e);
        }
    }
    public SocketOutputStream getSocketOutputStream() {
        return socketOutputStream;
    }
    public boolean isClose(){
       // A connection with only one direction closed still counts as closed, which makes
       // SocketClientManager.init reconnect.
       return socketOutputStream.isClose()||socketInputStream.isClose();
    }
    public    void log(String msg){
        DBLogUtil.d(TAG,msg);
    }
}

/*
 * Declares the messaging operations an end of the local socket offers, plus a factory that returns
 * the singleton for one end by name. In SocketClientManager, each method that returns the
 * interface returns the manager itself, so calls can be chained.
 */
package com.common.mysocket;

import android.text.TextUtils;

import com.common.mysocket.client.SocketClientManager;
import com.common.mysocket.server.SocketServerManager;

public interface SocketServiceManager {

    public static final String SOCKET_SERVER_NAME = "server";
    public static final String SOCKET_CLIENT_NAME = "client";

    public SocketServiceManager getData(SocketBean socketBean, ReceiverListener ReceiverListener);

    public SocketServiceManager getData(int action, ReceiverListener ReceiverListener);

    public SocketServiceManager registerAction(int action, ReceiverListener ReceiverListener);

    public SocketServiceManager sendAction(int action);

    public SocketServiceManager sendData(SocketBean socketBean);

    public  void sendData(int action,Object data);

    /**
     * Returns whether a connection is ready after the call.
     */
    public boolean init();

    void close();

    class Impl {
        /**
         * Returns the server singleton for "server", the client singleton for "client", and null
         * for any other string or for null.
         */
        public static SocketServiceManager getSocketServiceManager(String which){
            if (TextUtils.equals(which, SOCKET_SERVER_NAME)) {
                return SocketServerManager.getInstance();
            }
            if (TextUtils.equals(which, SOCKET_CLIENT_NAME)){
                return SocketClientManager.getInstance();
            }
            return null;
        }

    }
}

/*
 * Receives events from the socket client; every hook is an empty no-op except getData, which each
 * subclass must implement.
 */
package com.common.socket;

public abstract class SocketCallBack {
    public void connectSuc() {
    }

    public void connectBreak() {
    }

    public void sendBefore(String str) {
    }

    public void sendAfter(Object obj) {
    }

    public void Error(String str) {
    }

    public void Success(String str) {
    }

    public void SocketColse(Object str) {
    }

    public abstract void getData(String str);
}

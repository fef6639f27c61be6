/*
 * Callback that receives exceptions raised while socket communication is running.
 */
package com.jalnedex.vmossocket;

/**
 * 通信运行中的错误回调
 */
public interface SocketRunErrorListener {

    void sokcetErrorListener(Exception e);
}

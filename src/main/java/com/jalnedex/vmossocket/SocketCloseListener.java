/*
 * Callback through which read and write threads report a closing connection, with a type code and
 * the cause.
 */
package com.jalnedex.vmossocket;

/**
 * 读写线程通知连接关闭
 * 0=主动关闭，100=只回调错误不关闭，其他=出错关闭后重连
 */
public interface SocketCloseListener {

    void closeSocket(int type, Exception e);
}

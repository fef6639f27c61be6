/*
 * Callback that receives the exception when a socket message cannot be sent.
 */
package com.jalnedex.vmossocket;

/**
 * 发送失败的回调
 */
public interface ErrorReceiverListener {

    void receiverError(Exception e);
}

/*
 * Single-method callback that takes a received socket bean and may return a bean to send back.
 */
package com.common.mysocket;

/**
 * Gets a message of its action; the bean it returns, if any, goes back as the reply.
 */
public interface ReceiverListener<T> {

    SocketBean receiver(SocketBean<T> socketBean);
}

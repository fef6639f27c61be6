/*
 * Callback for an incoming socket message whose data is typed T; the bean it returns may be sent
 * back.
 */
package com.jalnedex.vmossocket;

import com.jalnedex.vmossocket.bean.SocketBean;

/**
 * 接收监听，T 为 data 解析后的类型；返回 method 为 1 的 SocketBean 时会回复给发送端
 */
public interface ReceiverListener<T> {

    SocketBean receiver(SocketBean<T> socketBean);
}

/*
 * Message envelope for the socket protocol: a plain bean whose toString turns the whole object
 * into JSON with fastjson, so printing or sending it yields the wire text.
 */
package com.common.mysocket;

import com.alibaba.fastjson.JSON;

/**
 * What goes over the socket, as the JSON of toString: action picks the listeners, action_id one of
 * them, method says send, get or reply (SocketProtocol).
 */
public class SocketBean<T> {

    private int action;

    private long action_id;

    private int method;

    private T data;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public long getAction_id() {
        return action_id;
    }

    public void setAction_id(long action_id) {
        this.action_id = action_id;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // fastjson serialises through the getters, so each field appears under its getter's
        // property name, for example action_id from getAction_id.
        return JSON.toJSONString(this);
    }
}

/*
 * A message envelope that Gson reads and writes as JSON. It carries the routing names sendTarget
 * and connectName, an action and action_id used to pick receivers, a method code, an isGSON flag
 * and a generic data payload.
 */
package com.jalnedex.vmossocket.bean;

import com.jalnedex.vmossocket.ErrorReceiverListener;

public class SocketBean<T> extends BaseBean implements Cloneable {

    /**
     * Being transient keeps the error listener out of Java serialization and, by Gson's default
     * rules, out of the JSON as well.
     */
    private transient ErrorReceiverListener mErrorReceiverListener;

    private String sendTarget;

    private String connectName;

    private int action;

    private long action_id;

    /**
     * When true, ClientReceiverActionFilter skips parsing data into the listener's type and passes
     * the bean on unchanged; the filter sets it itself when data is empty.
     */
    private boolean isGSON;

    private int method;

    private T data;

    public ErrorReceiverListener getErrorReceiverListener() {
        return mErrorReceiverListener;
    }

    public void setErrorReceiverListener(ErrorReceiverListener mErrorReceiverListener) {
        this.mErrorReceiverListener = mErrorReceiverListener;
    }

    public boolean isGSON() {
        return isGSON;
    }

    public void setGSON(boolean GSON) {
        isGSON = GSON;
    }

    public String getSendTarget() {
        return sendTarget;
    }

    public void setSendTarget(String sendTarget) {
        this.sendTarget = sendTarget;
    }

    public String getConnectName() {
        return connectName;
    }

    public void setConnectName(String connectName) {
        this.connectName = connectName;
    }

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

    public T getData() {
        return data;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Makes a shallow copy through Object.clone, so data and the error listener are shared with
     * the original rather than copied. Returns null if cloning throws.
     */
    @Override
    public SocketBean<T> clone() {
        SocketBean<T> copy = null;
        try {
            copy = (SocketBean<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }
}

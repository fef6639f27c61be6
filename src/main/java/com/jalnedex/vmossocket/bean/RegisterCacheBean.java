/*
 * Holds receiver listeners in a two-level map, keyed first by action and then by action_id,
 * alongside a settable date value. Listeners are added using the action and action_id of a
 * SocketBean. They can be removed one at a time, per action, or all together.
 */
package com.jalnedex.vmossocket.bean;

import com.jalnedex.vmossocket.ReceiverListener;

import java.util.concurrent.ConcurrentHashMap;

public class RegisterCacheBean {

    private ConcurrentHashMap<Integer, ConcurrentHashMap<Long, ReceiverListener>> concurrentHashMap = new ConcurrentHashMap<>();

    private long date;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public ConcurrentHashMap<Integer, ConcurrentHashMap<Long, ReceiverListener>> getConcurrentHashMap() {
        return concurrentHashMap;
    }

    /**
     * Creates the inner map if it is absent, and replaces any listener already under that
     * action_id. The outer put then stores either the existing inner map or the new one.
     */
    public void addReceiverListener(SocketBean socketBean, ReceiverListener receiverAction) {
        ConcurrentHashMap<Long, ReceiverListener> clientConcurrentHashMap = concurrentHashMap.get(socketBean.getAction());
        if (clientConcurrentHashMap != null) {
            clientConcurrentHashMap.put(socketBean.getAction_id(), receiverAction);
        } else {
            clientConcurrentHashMap = new ConcurrentHashMap<>();
            clientConcurrentHashMap.put(socketBean.getAction_id(), receiverAction);
        }
        concurrentHashMap.put(socketBean.getAction(), clientConcurrentHashMap);
    }

    public void clearReceiverItemListener(int action, long action_id) {
        ConcurrentHashMap<Long, ReceiverListener> clientConcurrentHashMap = concurrentHashMap.get(action);
        if (clientConcurrentHashMap != null && clientConcurrentHashMap.get(action_id) != null) {
            clientConcurrentHashMap.remove(action_id);
        }
    }

    public void clearAllAction(int action) {
        ConcurrentHashMap<Long, ReceiverListener> clientConcurrentHashMap = concurrentHashMap.get(action);
        if (clientConcurrentHashMap != null) {
            concurrentHashMap.remove(action);
        }
    }

    /**
     * Leaves the map field null, so this must be the last call on the instance:
     * getConcurrentHashMap then returns null, and the add and clear methods would throw.
     */
    public void clearAll() {
        if (concurrentHashMap != null) {
            concurrentHashMap.clear();
            concurrentHashMap = null;
        }
    }

}

/*
 * Takes JSON strings from a shared queue on a pool thread that the constructor starts, and parses
 * each one into a SocketBean<String>. Messages not addressed to this client are dropped.
 * Heartbeats are answered at once by swapping sender and target and writing back. Other messages
 * go to listeners registered by action and action_id. Before delivery, the string payload is
 * parsed again into the first type argument of the listener's first generic interface. Each
 * delivery then runs as a BusinessRunnable on the pool, together with the output stream.
 * setThreadOutputSteam must be called before a heartbeat arrives, because heartbeatBack uses the
 * stream directly.
 */
package com.jalnedex.vmossocket.client;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalnedex.vmossocket.BusinessRunnable;
import com.jalnedex.vmossocket.ReceiverListener;
import com.jalnedex.vmossocket.SocketOutputStream;
import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.util.LogUtils;
import com.common.mysocket.ThreadPool;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 客户端 解析返回消息过滤
 */
public class ClientReceiverActionFilter implements Runnable {

    /**
     * True while the consumer loop should keep running; close() sets it to false, and volatile
     * makes that write visible to the pool thread.
     */
    private volatile boolean isClose = true;

    /**
     * Parses data as a String, so the payload stays raw JSON text here and jsonData later turns it
     * into each listener's own type.
     */
    private Type type = new TypeToken<SocketBean<String>>() {
    }.getType();

    /**
     * The outer key is action and the inner key is action_id. Both levels are concurrent maps, so
     * registration from other threads can overlap with dispatch.
     */
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Long, ReceiverListener>> concurrentHashMap;

    private SocketOutputStream socketOutputStream;

    private LinkedBlockingQueue<String> MessageQueue;

    private String clientName;

    private Gson mGson;

    public ClientReceiverActionFilter(String clientName, LinkedBlockingQueue<String> queue) {
        mGson = new GsonBuilder().create();
        this.clientName = clientName;
        this.concurrentHashMap = new ConcurrentHashMap<>();
        this.MessageQueue = queue;
        // The loop starts during construction, so messages already queued can be processed before
        // any listener is registered or the output stream is set.
        ThreadPool.getInstance().execute(this);
    }

    public void setThreadOutputSteam(SocketOutputStream threadOutputSteam) {
        this.socketOutputStream = threadOutputSteam;
    }

    public void registerReceiver(int action, long action_id, ReceiverListener receiverAction) {
        // A listener already held under the same action_id is replaced.
        ConcurrentHashMap<Long, ReceiverListener> clientConcurrentHashMap = concurrentHashMap.computeIfAbsent(action, k -> new ConcurrentHashMap<>());
        clientConcurrentHashMap.put(action_id, receiverAction);
    }

    public void clearReceiverItemListener(int action, long action_id) {
        ConcurrentHashMap<Long, ReceiverListener> clientConcurrentHashMap = concurrentHashMap.get(action);
        if (clientConcurrentHashMap != null && clientConcurrentHashMap.get(action_id) != null) {
            clientConcurrentHashMap.remove(action_id);
        }
    }

    /**
     * Removing the whole inner map means every action_id under this action stops receiving
     * messages.
     */
    public void clearAllAction(int action) {
        ConcurrentHashMap<Long, ReceiverListener> clientConcurrentHashMap = concurrentHashMap.get(action);
        if (clientConcurrentHashMap != null) {
            concurrentHashMap.remove(action);
        }
    }

    public void clearAll() {
        concurrentHashMap.clear();
    }

    public boolean isRegisterReceiver(int action) {
        return concurrentHashMap.get(action) != null;
    }

    public boolean isRegisterReceiver(int action, long action_id) {
        ConcurrentHashMap<Long, ReceiverListener> clientConcurrentHashMap = concurrentHashMap.get(action);
        return clientConcurrentHashMap != null ? clientConcurrentHashMap.get(action_id) != null : false;
    }

    /**
     * Clears the listeners and stops the loop. A thread blocked in take() stays blocked until one
     * more message arrives, and that message is then discarded because isClose is false.
     */
    public void close() {
        try {
            LogUtils.d("ClientReceiverActionFilter 关闭");
            if (concurrentHashMap != null) {
                concurrentHashMap.clear();
            }
            isClose = false;
        } catch (Exception e) {

        }
    }

    @Override
    public void run() {
        while (isClose) {
            try {
                if (MessageQueue == null) return;
                String data = MessageQueue.take();
                // An empty string ends the loop rather than skipping one item, and so does a
                // closed filter.
                if (!TextUtils.isEmpty(data) && isClose) {
                    onReceiver(data);
                } else {
                    break;
                }
            } catch (Exception ee) {
                // Any exception, including an InterruptedException from take(), is printed, and
                // the loop continues while isClose is true.
                ee.printStackTrace();
            }
        }
    }

    public void onReceiver(String inputData) {
        SocketBean<String> socketBean = null;
        try {
            socketBean = mGson.fromJson(inputData, type);
        } catch (Exception e) {
            LogUtils.e("Client_解析socket数据失败！！！\n" + inputData);
            e.printStackTrace();
        }
        // Input that fails to parse leaves socketBean null, and the message is dropped.
        if (socketBean == null) return;
        int key = socketBean.getAction();

        String sendTarget = socketBean.getSendTarget();
        if (TextUtils.isEmpty(sendTarget)) return;
        // A message is accepted only if sendTarget equals clientName or contains socket_temp_tag_.
        // For example, with clientName "a", the targets "a" and "x_socket_temp_tag_1" pass but "b"
        // is rejected.
        if (clientName.equals(sendTarget) || sendTarget.contains("socket_temp_tag_")) {
        } else {
            LogUtils.d("此数据非当前客户端：" + inputData);
            return;
        }

        //如果是心跳数据，直接回复
        if (heartbeatBack(socketBean)) return;

        ConcurrentHashMap<Long, ReceiverListener> receiverActions = concurrentHashMap.get(key);
        if (receiverActions != null) {
            ReceiverListener receiverListener = receiverActions.get(socketBean.getAction_id());
            if (receiverListener == null) {
                // When action_id has no exact match, a sole listener under the action takes the
                // message anyway. With two or more listeners, the else branch below delivers to
                // all of them.
                if (receiverActions.size() == 1) {
                    receiverListener = receiverActions.elements().nextElement();
                }
            }
            String resutlt = socketBean.getData();
            // Empty data marks the bean as isGSON, so jsonData skips typed parsing and passes the
            // bean unchanged.
            if (TextUtils.isEmpty(resutlt)) {
                socketBean.setGSON(true);
            }
            LogUtils.d(key + "客户端接收数据：" + resutlt);
            if (receiverListener != null) {
                jsonData(socketBean, resutlt, receiverListener);
            } else {
                LogUtils.d("Client_没有根据Action_id 找到返回接口");
                // Fallback broadcast: each listener under the action gets its own
                // BusinessRunnable. If the inner map is empty, nothing is delivered.
                for (Map.Entry<Long, ReceiverListener> entry : receiverActions.entrySet()) {
                    receiverListener = receiverActions.get(entry.getKey());
                    jsonData(socketBean, resutlt, receiverListener);
                }
            }
        } else {
            LogUtils.d("Client_获取监听返回接口 receiverActions: null");
        }
    }

    private void jsonData(SocketBean socketBean, String result, ReceiverListener receiverListener) {
        SocketBean<Object> newSocketBean = null;

        if (!TextUtils.isEmpty(result) && !socketBean.isGSON()) {
            try {
                //泛型对象
                Type type = ((ParameterizedType) (receiverListener.getClass().getGenericInterfaces())[0]).getActualTypeArguments()[0];

                Object obj = mGson.fromJson(result, type);

                // A fresh bean leaves the original's string data intact for the other listeners in
                // the broadcast loop. The error listener and isGSON are not copied over.
                newSocketBean = new SocketBean<>();
                newSocketBean.setMethod(socketBean.getMethod());
                newSocketBean.setAction(socketBean.getAction());
                newSocketBean.setAction_id(socketBean.getAction_id());
                newSocketBean.setConnectName(socketBean.getConnectName());
                newSocketBean.setSendTarget(socketBean.getSendTarget());
                newSocketBean.setData(obj);
            } catch (Exception e) {
                LogUtils.d("Client_解析DATA数据类型失败 Exception e:" + e);
            }
        }
        // When parsing is skipped or fails, the original SocketBean<String> is delivered, so a
        // listener may receive its data as a raw string.
        ThreadPool.getInstance().execute(new BusinessRunnable(receiverListener, socketOutputStream, newSocketBean != null ? newSocketBean : socketBean));
    }

    /**
     * 心跳返回
     *
     * @return 返回true为心跳数据
     */
    private boolean heartbeatBack(SocketBean<String> bean) {
        // Action -2 is handled as a heartbeat. Method is set to 2, connectName and sendTarget are
        // swapped so the reply goes back to the sender, and the bean is written at once without
        // reaching any listener.
        if (bean.getAction() == -2) {
            bean.setMethod(2);
            String targetName = bean.getConnectName();
            String connentName = bean.getSendTarget();
            bean.setConnectName(connentName);
            bean.setSendTarget(targetName);
            socketOutputStream.sendAction(bean);
            return true;
        }
        return false;
    }

}

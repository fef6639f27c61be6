/*
 * Routes incoming socket messages to registered listeners on a dedicated looper thread and sends
 * their replies back through a SocketOutputStream. The single instance submits itself to the
 * thread pool in its constructor; run prepares a Looper there and publishes a Handler, and
 * onReceiver waits for that Handler and then posts each message, so parsing and listener calls run
 * one at a time in arrival order. Listeners sit in a two-level map keyed first by action, then by
 * action_id. Replies can go out only after setThreadOutputSteam has supplied a stream.
 */
package com.common.mysocket;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.common.utils.log.DBLogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据的来源 或请求的地方
 * 数据的处理中心
 * 接收到数据的地方
 */
public class ReceiverActionFilter implements Runnable {

    static ReceiverActionFilter receiverActionFilter;
    String tagName;
    //KEY action  VALUE  id
    ConcurrentHashMap<Integer, ConcurrentHashMap<Long, ReceiverListener>> concurrentHashMap;
    /**
     * Created on the pool thread in run; onReceiver waits for it.
     */
    Handler handler;
    /**
     * Lenient Gson used on the exact-match path; the broadcast path builds a new default Gson for
     * each parse instead.
     */
    Gson gson;
    /**
     * While this is null, listener replies are discarded.
     */
    SocketOutputStream socketOutputStream;

    private ReceiverActionFilter(String tagName) {
        this.tagName = tagName;
        concurrentHashMap = new ConcurrentHashMap<>();
        log("ReceiverActionFilter  concurrentHashMap:" + concurrentHashMap.hashCode());
        gson = new GsonBuilder().setLenient().create();
        // Returns before run has created the Handler, which is why onReceiver waits on this
        // object.
        ThreadPool.getInstance().execute(this);
    }

    /**
     * Only the first call creates the instance, so the name passed then becomes tagName and names
     * passed later are ignored.
     */
    public static synchronized ReceiverActionFilter getInstance(String name) {
        if (receiverActionFilter == null) {
            receiverActionFilter = new ReceiverActionFilter(name);
        }
        return receiverActionFilter;

    }

    public void setThreadOutputSteam(SocketOutputStream threadOutputSteam) {
        this.socketOutputStream = threadOutputSteam;
    }

    /**
     * Registering the same action and action_id pair again overwrites the earlier listener.
     */
    public void registerReceiver(SocketBean socketBean, ReceiverListener receiverAction) {
        log("onReceiver registerReceiver socketBean:" + socketBean + "  receiverAction:" + receiverAction);
        ConcurrentHashMap<Long, ReceiverListener> clientConcurrentHashMap = concurrentHashMap.get(socketBean.getAction());
        if (clientConcurrentHashMap != null) {
            clientConcurrentHashMap.put(socketBean.getAction_id(), receiverAction);
        } else {
            clientConcurrentHashMap = new ConcurrentHashMap<>();
            clientConcurrentHashMap.put(socketBean.getAction_id(), receiverAction);
        }
        // Writing the inner map back changes nothing when it already existed, and installs it when
        // it was just created.
        concurrentHashMap.put(socketBean.getAction(), clientConcurrentHashMap);
    }

    @Override
    public void run() {
        // The Handler is set and notifyAll is called under the same lock that onReceiver waits on,
        // so a woken caller sees the Handler.
        synchronized (this) {
            Looper.prepare();
            handler = new Handler();
            notifyAll();
        }
        // Blocks this pool thread for as long as the looper runs, processing the posted messages
        // in order.
        Looper.loop();
    }

    public void onReceiver(String inputData) {
        synchronized (this) {
            // The caller blocks until run has published the Handler; an interrupt while waiting
            // drops this message.
            while (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {

                SocketBean serverBean = null;
                try {
                    // The envelope is parsed with data kept as a String; if parsing fails, the
                    // message is logged and dropped.
                    serverBean = JSON.parseObject(inputData, new TypeReference<SocketBean<String>>() {
                    });
                } catch (Exception e) {
                    log("onReceiver Exception e:" + e);
                    log("inputData:" + inputData);
                }
                if (serverBean == null)
                    return;
                // method is read here because the rebuilt bean below copies only action, action_id
                // and data.
                int method = serverBean.getMethod();

                int key = serverBean.getAction();

                log("onReceiver KEY:" + key);
                ConcurrentHashMap<Long, ReceiverListener> receiverActions = concurrentHashMap.get(key);
                log("onReceiver receiverActions:" + receiverActions);
                if (receiverActions != null) {
                    // An exact action_id match is delivered to that listener alone; otherwise the
                    // else branch offers the message to every listener registered for the action.
                    ReceiverListener receiverAction = receiverActions.get(serverBean.getAction_id());
                    if (receiverAction != null) {
                        String resutlt = (String) serverBean.getData();
                        Type type = null;
                        try {
                            // The target type is the first type argument of the first interface
                            // the listener's class declares; for example, an anonymous
                            // ReceiverListener<Foo> gives Foo. If that interface is not
                            // parameterized, the cast or index throws, type stays null, and the
                            // listener receives the bean with its raw String data.
                            Type[] types = ((ParameterizedType) receiverAction.getClass().getGenericInterfaces()[0]).getActualTypeArguments();
                            type = types[0];
                            log("onReceiver  type:" + type);
                        } catch (Exception e) {
                            log("onReceiver type Exception e:" + e);
                        }
                        if (type != null) {
                            Object object = null;
                            try {
                                object = gson.fromJson(resutlt, type);
                            } catch (Exception e) {
                                log("JSON.parseObject Exception e:" + e);
                                log("resutlt:" + resutlt);
                                // When the string cannot be parsed into the type, the raw string
                                // is passed on as the data.
                                object = resutlt;
                            }
                            SocketBean<Object> serverBeanHandle = new SocketBean<>();
                            serverBeanHandle.setAction(serverBean.getAction());
                            serverBeanHandle.setAction_id(serverBean.getAction_id());
                            serverBeanHandle.setData(object);
                            serverBean = serverBeanHandle;
                        }
                        SocketBean reBackSocketBean = receiverAction.receiver(serverBean);
                        log("onReceiver serverBean:" + serverBean);
                        // Only a non-null reply to a SOCKET_METHOD_GET message is sent. It is
                        // stamped SOCKET_METHOD_REBACK with the incoming action and action_id so
                        // the sender can match it.
                        if (reBackSocketBean != null && socketOutputStream != null) {
                            //2表示是服务器端接收数据 输出数据到客户端
                            if (method == SocketProtocol.SOCKET_METHOD_GET) {
                                reBackSocketBean.setMethod(SocketProtocol.SOCKET_METHOD_REBACK);
                                reBackSocketBean.setAction(serverBean.getAction());
                                reBackSocketBean.setAction_id(serverBean.getAction_id());
                                socketOutputStream.sendAction(reBackSocketBean);
                            }
                        }
                    } else {
                        Type type = null;
                        Object object = null;
                        // Example: action 5 has listeners with ids 1 and 2, and a message arrives
                        // with id 9, so both are called. ConcurrentHashMap iteration order is
                        // unspecified, so which one runs first is not fixed.
                        for (Map.Entry<Long, ReceiverListener> longReceiverActionEntry : receiverActions.entrySet()) {
                            ReceiverListener receiverActionItem = receiverActions.get(longReceiverActionEntry.getKey());
                            // after the first parse the data is no longer a String; it is only needed before that
                            Object data = serverBean.getData();
                            String resutlt = data instanceof String ? (String) data : null;
                            // The type is taken from the first listener iterated, and once object
                            // is non-null the parsed value is reused for all later listeners.
                            if (type == null) {

                                try {
                                    Type[] types = ((ParameterizedType) receiverActionItem.getClass().getGenericInterfaces()[0]).getActualTypeArguments();
                                    type = types[0];
                                    log("onReceiver  type:" + type);
                                } catch (Exception e) {
                                    log("onReceiver type Exception e:" + e);
                                }
                            }
                            if (type != null && object == null) {

                                try {
                                    object = new Gson().fromJson(resutlt, type);
                                } catch (Exception e) {
                                    log("JSON.parseObject Exception e:" + e);
                                    log("resutlt:" + resutlt);
                                    object = resutlt;
                                }
                                SocketBean<Object> serverBeanHandle = new SocketBean<>();
                                serverBeanHandle.setAction(serverBean.getAction());
                                serverBeanHandle.setAction_id(serverBean.getAction_id());
                                serverBeanHandle.setData(object);

                                serverBean = serverBeanHandle;
                            }

                            SocketBean reBackSocketBean = receiverActionItem.receiver(serverBean);
                            // Each listener's reply is sent separately, so one GET can produce
                            // several replies here.
                            if (reBackSocketBean != null && socketOutputStream != null) {
                                //2表示是服务器端接收数据 输出数据到客户端
                                if (method == SocketProtocol.SOCKET_METHOD_GET) {
                                    reBackSocketBean.setMethod(SocketProtocol.SOCKET_METHOD_REBACK);
                                    reBackSocketBean.setAction(serverBean.getAction());
                                    reBackSocketBean.setAction_id(serverBean.getAction_id());
                                    socketOutputStream.sendAction(reBackSocketBean);
                                }

                            }
                        }
                    }
                }
            }
        });
    }

    private void log(String str) {
        DBLogUtil.d(tagName, str);
    }


}

/*
 * Consumes decoded JSON strings from one connection's queue on a pool thread and routes each
 * message by its sendTarget. A message aimed at another connection name is handed unchanged to
 * that connection's sendServerBean. A message aimed at serverName is dropped if it is a heartbeat
 * (action -2); otherwise it is matched, first by action and then by action_id, to listeners
 * registered in ServerConnectManager under the server name. Each matched listener runs as a
 * BusinessRunnable that gets the stream set through setThreadOutputSteam, so that setter must be
 * called before messages need replies.
 */
package com.jalnedex.vmossocket.server;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalnedex.vmossocket.BusinessRunnable;
import com.jalnedex.vmossocket.ReceiverListener;
import com.jalnedex.vmossocket.SocketOutputStream;
import com.jalnedex.vmossocket.bean.RegisterCacheBean;
import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.util.LogUtils;
import com.common.mysocket.ThreadPool;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Socket接收监听
 * <p>
 * 从阻塞队列中取出接收到的数据进行分析，判断是否属于当前服务端：
 * 1、中转，  ： 目标是其他连接时，直接转发给对应的连接
 * 2、处理，  ：
 * 目标是当前服务端时，根据Action选择注册的监听，放到线程池运行
 */

public class ServerReceiverActionFilter implements Runnable {
    private final static String TAG = ServerReceiverActionFilter.class.getSimpleName();
    private Gson mGson;
    private Type mType;
    /**
     * Despite its name, true means running; close sets it false, so the loop stops once the
     * current take returns.
     */
    private volatile boolean isClose = true;
    private LinkedBlockingQueue<String> MessageQueue;
    private SocketOutputStream socketOutputStream;
    private String serverName;


    public ServerReceiverActionFilter(String serverName, LinkedBlockingQueue<String> MessageQueue) {
        this.MessageQueue = MessageQueue;
        mGson = new GsonBuilder().create();
        this.serverName = serverName;
        // The anonymous TypeToken subclass captures SocketBean<String>, so Gson first keeps data
        // as a raw string; typed parsing happens later for each listener.
        mType = new TypeToken<SocketBean<String>>() {
        }.getType();
        // The constructor starts the consumer loop itself, so taking from the queue begins as soon
        // as the object exists.
        ThreadPool.getInstance().execute(this);
    }

    public void setThreadOutputSteam(SocketOutputStream threadOutputSteam) {
        socketOutputStream = threadOutputSteam;
    }

    @Override
    public void run() {
        while (isClose) {
            try {
                if (MessageQueue == null) return;
                //这里是阻塞队列，没有数据就会停留在这里
                String inputJson = MessageQueue.take();
                // An empty string ends the thread; closeSocket puts "" into the queue after
                // calling close, which wakes the blocked take and lets this loop exit.
                if (!TextUtils.isEmpty(inputJson) && isClose) {
                    onReceiver(inputJson);
                } else {
                    return;
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    public void close() {
        isClose = false;
        LogUtils.d("ServerReceiverActionFilter 关闭");
    }


    public void onReceiver(String inputJson) {
        SocketBean<String> resultBean = null;
        try {
            // A parse failure is logged and leaves resultBean null, which the next check turns
            // into a silent drop.
            resultBean = mGson.fromJson(inputJson, mType);
        } catch (Exception ee) {
            LogUtils.e("解析socket数据失败！！！\n" + inputJson);
            ee.printStackTrace();
        }
        if (resultBean == null) {
            return;
        }
        // Messages with no target are dropped.
        if (TextUtils.isEmpty(resultBean.getSendTarget())) {
            return;
        }
        if (!serverName.equals(resultBean.getSendTarget())) {
            //转发到另一个端，将内容重新拼装一下写入到流,此处直接转发，不做处理动作
            LogUtils.d("此数据非当前服务端,检查目标连接：" + resultBean.getSendTarget());
            // The target is looked up by its current name in connectMap; a message for a name that
            // is not registered is only logged.
            if (!ServerConnectManager.getInstance().isSocketServerConnect(resultBean.getSendTarget())) {
                LogUtils.d("此数据没有对应目标端：" + inputJson);
            } else {
                LogUtils.d("此数据存在接收端,发送数据：" + resultBean.getSendTarget());
                SocketServerConnect connect = ServerConnectManager.getInstance().getSocketServerConnect(resultBean.getSendTarget());
                connect.sendServerBean(resultBean);
            }
            return;
        }
        //里面是心跳检测协议
        if (heartbeatBack(resultBean)) {
            return;
        }
        //根据Action取出方法开始执行监听
        RegisterCacheBean registerData = ServerConnectManager.getInstance().getReceiverMap(resultBean.getSendTarget());
        if (registerData == null) {
            LogUtils.e("服务端没找到 对应的连接监听组:  RegisterCacheBean");
            return;
        }
        // Listeners for one action are kept in a map keyed by action_id.
        ConcurrentHashMap<Long, ReceiverListener> receiverActions = registerData.getConcurrentHashMap().get(resultBean.getAction());
        if (receiverActions == null) {
            LogUtils.e("服务端没找到 对应的监听返回: ReceiverListener");
            return;
        }
        //根据具体id返回数据
        ReceiverListener receiverListener = receiverActions.get(resultBean.getAction_id());
        // Fallback: when the action has exactly one listener, that listener answers even if
        // action_id does not match.
        if (receiverListener == null && receiverActions.size() == 1) {//只有一个也可以不写，不过建议还是写好Action_id
            receiverListener = receiverActions.elements().nextElement();
        }

        String resutlt = resultBean.getData();
        LogUtils.d("接收客户端数据：" + resutlt);
        // With several listeners and no id match, every listener of the action receives the
        // message, each in its own pool task; an empty map runs the loop zero times.
        if (receiverListener == null && receiverActions.size() != 1) {
            LogUtils.d("没有根据Action_id 找到返回接口");
            Iterator<ConcurrentHashMap.Entry<Long, ReceiverListener>> iterator = receiverActions.entrySet().iterator();
            while (iterator.hasNext()) {
                ConcurrentHashMap.Entry<Long, ReceiverListener> item = iterator.next();
                receiverListener = receiverActions.get(item.getKey());
                jsonData(resultBean, resutlt, receiverListener);
            }
        } else {
            jsonData(resultBean, resutlt, receiverListener);
        }
    }

    private void jsonData(SocketBean<String> resultBean, String resutlt, ReceiverListener receiverListener) {
        SocketBean<Object> gsonSocketBean = null;
        //根据数据类型解析数据,返回结果为String 并没有要求解析，
        if (!TextUtils.isEmpty(resutlt) && !resultBean.isGSON()) {
            try {
                // The target type is the first type argument of the listener class's first generic
                // interface; for example, a class implementing ReceiverListener<UserInfo> yields
                // UserInfo. If that interface is not parameterized, the cast throws and the raw
                // bean is used.
                Type type = ((ParameterizedType) receiverListener.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
                if (type != null) {
                    Object mTypeParameter = mGson.fromJson(resutlt, type);
                    // The new bean copies action, id, connect name, target and method, and carries
                    // the parsed object as its data.
                    gsonSocketBean = new SocketBean<Object>();
                    gsonSocketBean.setAction(resultBean.getAction());
                    gsonSocketBean.setAction_id(resultBean.getAction_id());
                    gsonSocketBean.setConnectName(resultBean.getConnectName());
                    gsonSocketBean.setSendTarget(resultBean.getSendTarget());
                    gsonSocketBean.setMethod(resultBean.getMethod());
                    gsonSocketBean.setData(mTypeParameter);
                }
            } catch (Exception ee) {
                LogUtils.d("server_解析DATA数据类型失败 Exception e:" + ee);
            }
        }
        //拉取代码到线程池去运行，不要阻塞当前接收
        ThreadPool.getInstance().execute(new BusinessRunnable(receiverListener, socketOutputStream,
                gsonSocketBean != null ? gsonSocketBean : resultBean));
    }


    /**
     * Action 为 -2 时是心跳检测协议，返回 true
     */
    private boolean heartbeatBack(SocketBean<String> socketBean) {
        return socketBean.getAction() == -2;
    }
}

/*
 * Keeps two process-wide registries keyed by connection name. The first holds listener groups
 * (RegisterCacheBean), which the receive filter looks up when a message targets this server. The
 * second holds live SocketServerConnect objects, which the filter uses to forward messages to
 * other clients and which the heartbeat loop walks. Names can be re-keyed when a client reports
 * its real name, so lookups by name find a connection only under its current key. Both maps are
 * ConcurrentHashMaps, so the heartbeat thread, receive threads and callers can iterate and change
 * them at the same time without ConcurrentModificationException.
 */
package com.jalnedex.vmossocket.server;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.jalnedex.vmossocket.ReceiverListener;
import com.jalnedex.vmossocket.SocketRunErrorListener;
import com.jalnedex.vmossocket.bean.RegisterCacheBean;
import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.util.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerConnectManager {
    private static final String TAG = ServerConnectManager.class.getSimpleName();
    /**
     * 按连接名称存储监听组
     * 使用ConcurrentHashMap线程安全
     */
    private Map<String, RegisterCacheBean> receiverMap;
    /** socket链接服务端缓存 */
    private Map<String, SocketServerConnect> connectMap;
    private Handler handlerHeartbeat;
    private HandlerThread mHandlerThread;
    /** 每隔3秒发送一次检测链接 */
    private long heartbeatDate = 3 * 1000;
    private int countIndex = 0;//每N次打印一次连接工作表
    /**
     * Rebuilt on every fourth heartbeat tick and set to null on the others; within one tick a
     * non-null value signals that names should be collected and logged.
     */
    private StringBuilder logConnectName;

    /**
     * Holder idiom: the shared instance is built on the first getInstance call, and class
     * initialization guarantees that happens once even across threads.
     */
    private static class SingletonClassInstance {
        private static final ServerConnectManager manage = new ServerConnectManager();
    }

    public static ServerConnectManager getInstance() {
        return SingletonClassInstance.manage;
    }


    public ServerConnectManager() {
        receiverMap = new ConcurrentHashMap<>();
        connectMap = new ConcurrentHashMap<>();
    }

    /**
     * 绑定监听，接收相同的Action 调用一次解析
     *
     * @param socketBean
     */
    public void addReceiver(SocketBean socketBean, ReceiverListener receiverAction) {
        // Invalid input (null bean, empty connect name or null listener) is only logged; nothing
        // is thrown and nothing is registered.
        if (socketBean == null || TextUtils.isEmpty(socketBean.getConnectName())
                || receiverAction == null) {
            LogUtils.e("添加监听失败 null ::");
            return;
        }
        // One RegisterCacheBean per connect name holds every action registered under that name;
        // the first registration for a name creates and stores the group.
        RegisterCacheBean registerCacheBean = receiverMap.get(socketBean.getConnectName());
        if (registerCacheBean != null) {
            registerCacheBean.addReceiverListener(socketBean, receiverAction);
        } else {
            registerCacheBean = new RegisterCacheBean();
            registerCacheBean.addReceiverListener(socketBean, receiverAction);
            receiverMap.put(socketBean.getConnectName(), registerCacheBean);
        }

    }

    /**
     * 删除清除所有监听
     *
     * @param connectName
     */
    public void clearReceiverMap(String connectName) {
        // Drops the whole group for the name without calling clearAll on it, unlike
        // clearAllConnect.
        receiverMap.remove(connectName);
    }

    /**
     * 获取一个对象借口监听Map
     *
     * @param connectName
     */
    public RegisterCacheBean getReceiverMap(String connectName) {
        return receiverMap.get(connectName);
    }

    /**
     * 清除指定Action和action_id的监听
     *
     * @param connectName
     */
    public void clearReceiverMap(String connectName, int action, long action_id) {
        RegisterCacheBean registerCacheBean = receiverMap.get(connectName);
        if (registerCacheBean != null) {
            registerCacheBean.clearReceiverItemListener(action, action_id);
        }
    }

    /**
     * 清除指定Action的所有监听
     *
     * @param connectName
     */
    public void clearReceiverMap(String connectName, int action) {
        RegisterCacheBean registerCacheBean = receiverMap.get(connectName);
        if (registerCacheBean != null) {
            registerCacheBean.clearAllAction(action);
        }
    }


    /**
     * 退出时释放所有连接对象
     */
    public void clearAllConnect() {
        // For each live connection, clears and removes the listener group stored under the same
        // key, then closes with type 0 so no error listener fires. closeSocket itself removes the
        // entry from connectMap, which the weakly consistent ConcurrentHashMap iterator tolerates
        // mid-loop.
        for (Map.Entry<String, SocketServerConnect> item : connectMap.entrySet()) {
            RegisterCacheBean registerCacheBean = receiverMap.get(item.getKey());
            if (registerCacheBean != null) {
                registerCacheBean.clearAll();
                receiverMap.remove(item.getKey());
            }
            item.getValue().closeSocket(0, null);
        }
    }


    /**
     * 启动心跳检测,定时检测连接是否在线
     */
    public void startHeartbeat() {
        // Calling again while the thread is alive returns at once, so only one heartbeat loop
        // runs.
        if (mHandlerThread != null && mHandlerThread.isAlive()) return;
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        // The callback runs on the heartbeat thread, so the counter updates and the connectMap
        // walk happen off the caller's thread.
        handlerHeartbeat = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                countIndex++;
                // countIndex goes 1, 2, 3, 4; on the fourth tick it exceeds 3 and resets to 0, so
                // the name list is logged on every fourth tick, about every 12 seconds at the
                // 3-second delay.
                if (countIndex > 3) {
                    logConnectName = new StringBuilder("当前连接socket客户端名称：\n");
                    countIndex = 0;
                } else {
                    logConnectName = null;
                }
                for (Map.Entry<String, SocketServerConnect> item : connectMap.entrySet()) {
                    // Each connection decides whether to actually send; sendHeartbeatMsg skips
                    // temporary names and streams that sent recently.
                    item.getValue().sendHeartbeatMsg();
                    if (logConnectName != null) {
                        logConnectName.append(item.getKey()).append("\n");
                    }
                }
                if (logConnectName != null) {
                    LogUtils.v(logConnectName.toString());
                }
                //循环发送
                handlerHeartbeat.sendEmptyMessageDelayed(1, heartbeatDate);
                // Returning false makes Handler also call its own handleMessage, which this
                // Handler does not override.
                return false;
            }
        });
        // The first tick fires immediately; each later one is scheduled from inside the callback,
        // chaining the loop.
        handlerHeartbeat.sendEmptyMessage(1);
    }


    /**
     * 添加一个连接
     */
    public void addConnect(String connectName, SocketServerConnect socketServerConnect) {
        // put replaces any connection already stored under the same name.
        connectMap.put(connectName, socketServerConnect);
    }

    /**
     * 替换一下客户端连接名称,当客户正式返回后要将其连接名称替换, key值一定要对上
     */
    public void replaceConnectName(String connectName, String newName, SocketServerConnect serverConnect) {
        // Removes the old key only if present, then always stores under newName, replacing any
        // connection already there. Example: socket_temp_tag_123 renamed to clientA moves the
        // entry, so forwarding and heartbeats find it as clientA.
        if (connectMap.get(connectName) != null) {
            connectMap.remove(connectName);
        }
        connectMap.put(newName, serverConnect);
        LogUtils.d("更新一个连接 old:" + connectName + "    newName:" + newName);
    }

    /**
     * 判断是否有此连接
     *
     * @param connectName
     * @return
     */
    public boolean isSocketServerConnect(String connectName) {
        // Null or empty names count as not connected.
        if (TextUtils.isEmpty(connectName)) return false;
        return connectMap.get(connectName) != null;
    }

    /**
     * 根据名称，在连接管理里查询
     *
     * @param connectName
     * @return
     */
    public SocketServerConnect getSocketServerConnect(String connectName) {
        return connectMap.get(connectName);
    }


    /**
     * 删除一个连接
     *
     * @param connectName
     */
    public void clearConnect(String connectName) {
        connectMap.remove(connectName);

    }


    /**
     * 将其他链接对象返回客户端，用逗号隔开
     *
     * @param myConnect
     * @return
     */
    public String backConnectList(String myConnect) {
        // Joins every key except myConnect with commas, in map iteration order. Example: keys a,
        // b, c with myConnect b give "a,c". The result is an empty string when there are no other
        // connections.
        String backStr = "";
        if (connectMap.size() > 0) {
            for (Map.Entry<String, SocketServerConnect> item : connectMap.entrySet()) {
                String key = item.getKey();
                if (!key.equals(myConnect)) {
                    if (TextUtils.isEmpty(backStr)) {
                        backStr = key;
                    } else {
                        backStr = backStr + "," + key;
                    }
                }
            }
        }
        return backStr;
    }

    public void setErrorListener(SocketRunErrorListener mSocketRunErrorListener) {
        // Only connections present now get the new listener; connections added later keep the one
        // they were constructed with.
        if (connectMap.size() > 0 && mSocketRunErrorListener != null) {
            for (Map.Entry<String, SocketServerConnect> item : connectMap.entrySet()) {
                item.getValue().setSocketRunErrorListener(mSocketRunErrorListener);
            }
        }
    }
}

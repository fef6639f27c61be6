/*
 * Process-wide holder of one SocketClientManager connection plus a registry of reply Messengers
 * for requests still waiting on an answer. init opens the connection to a path obtained from
 * SocketSubsidiary, and sendData and getData forward to it only while the manager exists, silently
 * dropping calls otherwise. addReceiver files each reply Messenger by calling package and by an
 * action key; getReceiver takes it out again by the same key when a response SocketBean arrives,
 * so each Messenger serves a single reply.
 */
package com.jalnedex.vmossocket.dataService;

import android.os.Messenger;

import com.jalnedex.vmossocket.ReceiverListener;
import com.jalnedex.vmossocket.SocketSubsidiary;
import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.client.SocketClientManager;
import com.jalnedex.vmossocket.util.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerSocketConnect {

    /**
     * Holder class idiom: the instance is created lazily and thread-safely when getInstance first
     * touches this class.
     */
    private static class SingletonClassInstance {
        private static final ServerSocketConnect manage = new ServerSocketConnect();
    }

    public static ServerSocketConnect getInstance() {
        return ServerSocketConnect.SingletonClassInstance.manage;
    }

    private SocketClientManager mSocketClientManager;
    /**
     * Outer key is the caller's package name, inner key is "action_id-part"; concurrent maps allow
     * registration and lookup without external locking.
     */
    private Map<String, Map<String, Messenger>> backMessenger = new ConcurrentHashMap<>();

    public void addReceiver(ServiceSocketBean bean, Messenger msger) {
        // A zero action_id goes out as the action (SocketClientManager.getData), and so does the
        // reply.
        String key = bean.getAction() + "_" + (bean.getAction_id() == 0 ? bean.getAction() : bean.getAction_id());
        if (backMessenger.containsKey(bean.getPackageName())) {
            Map<String, Messenger> back = backMessenger.get(bean.getPackageName());
            // Example: action 5 with action_id 0 files under "5_5", with action_id 12 under
            // "5_12"; a second request with the same key from the same package replaces the
            // earlier Messenger.
            back.put(key, msger);
        } else {
            Map<String, Messenger> back = new ConcurrentHashMap<>();
            back.put(key, msger);
            backMessenger.put(bean.getPackageName(), back);
        }
    }

    public Messenger getReceiver(SocketBean socketBean) {
        String key = socketBean.getAction() + "_" + socketBean.getAction_id();
        // Packages are scanned in map order and the first match wins, so if two packages wait on
        // the same key only one gets the reply and the other's entry stays.
        for (Map.Entry<String, Map<String, Messenger>> temp : backMessenger.entrySet()) {
            Map<String, Messenger> backMap = temp.getValue();
            if (backMap.containsKey(key)) {
                Messenger msgr = backMap.get(key);
                // Removal makes the lookup single use; a second response with the same key finds
                // nothing and returns null.
                backMap.remove(key);
                return msgr;
            }
        }
        return null;
    }


    public static final String VMOS_SERVER_NAME = "*VMOS_SERVER_NAME*";
    private boolean isInitSocket;

    public ServerSocketConnect() {
    }

    public void init(String vmosPackName) {
        if (isInitSocket && isSocketClose())
            return;
        if (mSocketClientManager == null)
            mSocketClientManager = new SocketClientManager();
        String path = SocketSubsidiary.getInstance().getConnectPath(vmosPackName,true);
        if (mSocketClientManager.init(VMOS_SERVER_NAME, path, "")) {
            isInitSocket = true;
        } else {
            LogUtils.e("SOCKET连接失败！！");
            // Dropping the manager turns sendData and getData into no-ops and makes the next init
            // build a fresh manager.
            mSocketClientManager = null;
        }
    }

    public void sendData(SocketBean bean) {
        if (mSocketClientManager != null && bean != null) {
            mSocketClientManager.sendData(bean);
        }
    }

    public void getData(SocketBean bean, ReceiverListener ReceiverListener) {
        if (mSocketClientManager != null && bean != null) {
            mSocketClientManager.getData(bean, ReceiverListener);
        }
    }

    public SocketClientManager getSocketClientManager() {
        if (mSocketClientManager != null)
            return mSocketClientManager;
        // A missing manager also clears isInitSocket, so a later init does not take its early
        // return.
        isInitSocket = false;
        return null;
    }

    public boolean isSocketClose() {
        if (mSocketClientManager != null){
            return mSocketClientManager.isSocketClose();
        }
        // With no manager this reports false, the same answer as an open socket.
        return false;
    }

    public void closeSocket() {
        // The manager is discarded after closing, so a later init creates a new one.
        if (mSocketClientManager != null) {
            isInitSocket = false;
            mSocketClientManager.closeSocket(0,null);
            mSocketClientManager = null;
        }
    }
}

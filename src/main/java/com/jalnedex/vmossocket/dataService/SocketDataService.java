/*
 * Android service that owns the socket connection through ServerSocketConnect and takes requests
 * from other apps in two ways. A start intent carrying VMOS_CHANNEL opens the connection; later
 * start intents carrying a ServiceSocketBean are forwarded as plain sends or, for method 1,
 * answered by broadcasting the response on the caller's action. Bound clients instead talk to a
 * Messenger whose Handler runs on a private HandlerThread; method-1 requests register the client's
 * replyTo with ServerSocketConnect, and the response returns through receiver, which this service
 * implements. Both paths ignore requests until isStartSocket is true, so the channel intent must
 * come first.
 */
package com.jalnedex.vmossocket.dataService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.jalnedex.vmossocket.ReceiverListener;
import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.util.LogUtils;

public class SocketDataService extends Service implements ReceiverListener {
    private static final String TAG = SocketDataService.class.getSimpleName();
    private static final String VMOS_CHANNEL = "VMOS_CHANNEL";
    public static final String VMOS_Broadcast_Action = "VMOS_Broadcast_Action";
    public static final String VMOS_DATA = "VMOS_DATA";
    /**
     * startDataSocket and SendDataServiceUtil.sendData both use this outer key, and onStartCommand
     * tells them apart by which inner key is present.
     */
    public static final String VMOS_BUNDLE_DATA = "data";
    public static final String VMOS_INTENT_FILTER = "com.vmossocket.SocketDataService";

    private HandlerThread mHandlerThread;
    /**
     * Gates both request paths: requests are only forwarded while this is true.
     */
    private boolean isStartSocket;
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        startHandler();
    }

    public static void startDataSocket(Context context,String packName) {
        Intent intent = new Intent(context,SocketDataService.class);
        Bundle data = new Bundle();
        data.putString(VMOS_CHANNEL,packName);
        intent.putExtra(VMOS_BUNDLE_DATA,data);
        context.startService(intent);
    }

    private void startHandler() {
        // onCreate runs once per service instance, so this guard only matters if startHandler is
        // reached again while the thread is alive.
        if (mHandlerThread != null && mHandlerThread.isAlive())
            return;
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Requests that arrive before the socket is started are dropped rather than
                // queued.
                if (!isStartSocket)
                    return false;
                try {
                    ServiceSocketBean data = SendDataServiceUtil.getBindDataReception(msg);
                    if (data != null) {
                        // method 1 expects a reply through msg.replyTo
                        if (data.getMethod() == 1) {
                            Messenger msger = msg.replyTo;
                            // Without a replyTo Messenger or a package name there is no way to
                            // route the answer, so the method-1 request is dropped.
                            if (msger != null && !TextUtils.isEmpty(data.getPackageName())) {
                                ServerSocketConnect.getInstance().addReceiver(data, msger);
                                // Registration comes before getData so the Messenger is already
                                // filed when receiver looks it up for the response.
                                ServerSocketConnect.getInstance().getData(data.getSocketBean(), SocketDataService.this);
                                return false;
                            }
                        } else {
                            ServerSocketConnect.getInstance().sendData(data.getSocketBean());
                        }
                    }
                }catch (Exception ee){
                    ee.printStackTrace();
                }
                return false;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && intent.getBundleExtra(VMOS_BUNDLE_DATA) != null) {
                Bundle dataBundle = intent.getBundleExtra(VMOS_BUNDLE_DATA);
                // Needed before getParcelable so ServiceSocketBean can be unmarshalled.
                dataBundle.setClassLoader(ServiceSocketBean.class.getClassLoader());
                String vmosChannel = dataBundle.getString(VMOS_CHANNEL);
                // The channel branch is checked first, so a bundle carrying both a channel and a
                // bean only starts the socket.
                if (!TextUtils.isEmpty(vmosChannel)) {
                    isStartSocket = ServerSocketConnect.getInstance().isSocketClose();
                    if (!isStartSocket){
                        ServerSocketConnect.getInstance().init(vmosChannel);
                        isStartSocket = true;
                    }
                } else if (dataBundle.getParcelable(VMOS_DATA) != null) {
                    try {
                        final ServiceSocketBean data = dataBundle.getParcelable(VMOS_DATA);
                        // Beans that arrive before the channel intent are dropped.
                        if (data != null && isStartSocket) {
                            final String actionStr = dataBundle.getString(VMOS_Broadcast_Action);
                            if (data.getMethod() == 1) {
                                // the answer is delivered back as a broadcast on the given action
                                ServerSocketConnect.getInstance().getData(data.getSocketBean(), new ReceiverListener() {
                                    @Override
                                    public SocketBean receiver(SocketBean socketBean) {
                                        Intent intent = new Intent(actionStr);
                                        intent.putExtra(VMOS_DATA, new ServiceSocketBean(socketBean));
                                        sendBroadcast(intent);
                                        return socketBean;
                                    }
                                });
                                return super.onStartCommand(intent, flags, startId);
                            } else {
                                ServerSocketConnect.getInstance().sendData(data.getSocketBean());
                            }
                        }
                    }catch (Exception ee){
                        ee.printStackTrace();
                    }
                }
            }
        }catch (Exception ee){
            ee.printStackTrace();
        }
        // The default result asks the system to restart the service after it is killed, possibly
        // with a null intent, which the null check above tolerates.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d("开启新的绑定");
        // mHandler exists once onCreate has run; every binding gets a new Messenger over the same
        // Handler, so all bound clients share one queue and thread.
        if (mHandler != null) {
            Messenger messenger = new Messenger(mHandler);
            return messenger.getBinder();
        }
        return null;

    }

    @Override
    public void onDestroy() {
        // Clearing the flag first stops both request paths from forwarding while the thread quits
        // and the socket closes.
        isStartSocket = false;
        if (mHandlerThread != null){
            // quit discards messages still queued, so pending bound requests are lost.
            mHandlerThread.quit();
        }
        ServerSocketConnect.getInstance().closeSocket();
        super.onDestroy();
    }

    @Override
    public SocketBean receiver(SocketBean socketBean) {
        if (socketBean != null) {
            // getReceiver removes the entry, so only one response per registered request is
            // relayed; a response with no registration is not sent anywhere.
            Messenger msgGer = ServerSocketConnect.getInstance().getReceiver(socketBean);
            if (msgGer != null) {
                try {
                    Message msg = Message.obtain();
                    msg.what = socketBean.hashCode();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(VMOS_DATA, new ServiceSocketBean(socketBean));
                    msg.setData(bundle);
                    msgGer.send(msg);
                } catch (Exception ee) {
                    // A failed send, for example when the client process has died, is only logged
                    // and that response is dropped.
                    LogUtils.e("SocketDataService_数据接收返回失败！！！");
                    ee.printStackTrace();
                }
            }
        }
        return socketBean;
    }
}

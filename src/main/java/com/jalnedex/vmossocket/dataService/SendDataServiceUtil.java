/*
 * Client-side helpers for reaching the socket data service in another package, either by one-shot
 * startService intents or through a bound Messenger. sendData wraps a ServiceSocketBean and a
 * reply broadcast action in a Bundle stored under VMOS_BUNDLE_DATA, which
 * SocketDataService.onStartCommand unpacks. bindSocketService has to succeed before bindSendData
 * can be used, because the Messenger it takes only comes from the bind callback.
 * getBindDataReception is the shared decoder that pulls the bean back out of a Message, used by
 * the service handler.
 */
package com.jalnedex.vmossocket.dataService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.jalnedex.vmossocket.util.LogUtils;

public class SendDataServiceUtil {
    public static void sendData(Context context, ServiceSocketBean socketBean, String backBroadcastAction) {
        Intent intent = new Intent();
        intent.setAction(SocketDataService.VMOS_INTENT_FILTER);
        // Android rejects service intents that name neither a component nor a package, so the
        // package pins this action to one app.
        intent.setPackage("com.galtator.vmosservice");
        Bundle bundle = new Bundle();
        // The service only uses this action when the bean's method is 1: the answer then arrives
        // as a broadcast on this action with a ServiceSocketBean under VMOS_DATA.
        bundle.putString(SocketDataService.VMOS_Broadcast_Action, backBroadcastAction);
        bundle.putParcelable(SocketDataService.VMOS_DATA, socketBean);
        intent.putExtra(SocketDataService.VMOS_BUNDLE_DATA, bundle);
        context.startService(intent);
    }

    public static void bindSocketService(Context context, final BindDataService listener) {
        Intent intent = new Intent();
        intent.setAction(SocketDataService.VMOS_INTENT_FILTER);
        intent.setPackage("com.galtator.vmosservice");
        // BIND_AUTO_CREATE starts the service if it is not running; disconnection and a null
        // binder both go to bindServiceFailed, so the listener cannot tell the two apart.
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.d("绑定服务成功");
                listener.bindServiceSucceed(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.d("服务异常绑定失败");
                listener.bindServiceFailed();
            }

            @Override
            public void onNullBinding(ComponentName name) {
                LogUtils.d("服务绑定返回为空绑定失败");
                listener.bindServiceFailed();
            }
        },Context.BIND_AUTO_CREATE);
    }


    public static boolean bindSendData(Messenger service , Handler client , ServiceSocketBean bean){
        try {
            // The service handler shown never reads what; it decodes the bean from the data Bundle
            // instead.
            Message msg = Message.obtain(null, bean.hashCode());
            if (client != null){
                msg.replyTo = new Messenger(client);
            }else {
                // without a reply handler the request can only be a plain send
                bean.setMethod(0);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable(SocketDataService.VMOS_DATA , bean);
            msg.setData(bundle);
            // Any exception, including a RemoteException from a dead service process, is caught,
            // so callers only ever see false.
            service.send(msg);
            return true;
        } catch (Exception ee){
            ee.printStackTrace();
        }
        return false;
    }

    public static ServiceSocketBean getBindDataReception(Message msg) {
        if (msg.getData() != null) {
            Bundle bundle = msg.getData();
            // The class loader must be set before reading the parcelable, otherwise unmarshalling
            // ServiceSocketBean can fail to find the class.
            bundle.setClassLoader(ServiceSocketBean.class.getClassLoader());
            // A missing key or a parcelable of another type yields null, as does a message without
            // data.
            if (bundle.getParcelable(SocketDataService.VMOS_DATA) instanceof ServiceSocketBean)
                return bundle.getParcelable(SocketDataService.VMOS_DATA);
        }
        return null;
    }
}

/*
 * Runs one received bean through a ReceiverListener and, when the listener's reply has method 1,
 * sends it back as a response through the output stream. If any of the three inputs is null, run
 * does nothing.
 */
package com.jalnedex.vmossocket;

import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.util.LogUtils;

/**
 * 开启业务线程
 */

public class BusinessRunnable implements Runnable {

    private ReceiverListener mListener;
    private SocketOutputStream socketOutputStream;
    private SocketBean dataBean;

    public BusinessRunnable(ReceiverListener mListener, SocketOutputStream socketOutputStream, SocketBean dataBean) {
        this.mListener = mListener;
        this.socketOutputStream = socketOutputStream;
        this.dataBean = dataBean;
    }

    @Override
    public void run() {
        if (mListener != null && socketOutputStream != null && dataBean != null) {
            SocketBean reBackSocketBean = null;

            try {
                // An exception from the listener is printed and treated as no reply, so nothing is
                // sent.
                reBackSocketBean = mListener.receiver(dataBean);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            if (reBackSocketBean != null && socketOutputStream != null) {
                if (reBackSocketBean.getMethod() == 1) {
                    LogUtils.d("返回数据 serverBean:" + reBackSocketBean);
                    // Method 2 marks the reply, and the connect name and send target are swapped
                    // to address it back: connectName "a", sendTarget "b" becomes connectName "b",
                    // sendTarget "a".
                    reBackSocketBean.setMethod(2);
                    String targetName = reBackSocketBean.getConnectName();
                    String connentName = reBackSocketBean.getSendTarget();
                    reBackSocketBean.setConnectName(connentName);
                    reBackSocketBean.setSendTarget(targetName);
                    socketOutputStream.sendAction(reBackSocketBean);
                }
            }
        }
    }
}

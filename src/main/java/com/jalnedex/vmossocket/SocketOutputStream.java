/*
 * Writes SocketBeans to a socket stream on a dedicated HandlerThread. sendAction clones the bean,
 * turns non-string data into JSON, converts the bean to a JSON string and posts it to the handler.
 * The handler thread writes each message as its length, a newline and then the text, and flushes.
 * Write failures go to the SocketCloseListener, and close stops the thread and closes the writer.
 */
package com.jalnedex.vmossocket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.util.GsonUtil;
import com.jalnedex.vmossocket.util.LogUtils;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Socket写发送线程
 */

public class SocketOutputStream {

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private SocketCloseListener mListener;
    private BufferedWriter bufferedWriter;
    /**
     * Counts consecutive write failures other than a broken pipe; any successful write resets it
     * to zero.
     */
    private int errorCount;
    /**
     * Time of the last sendAction call, set before serializing, so it changes even when that send
     * then fails.
     */
    private long sendDate;

    public SocketOutputStream(OutputStream outputStream, SocketCloseListener tempListener) {
        mListener = tempListener;
        bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
        startHandler();
    }

    private void startHandler() {
        // A thread and handler are made only when no thread is alive; otherwise the existing
        // handler is kept.
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            mHandlerThread = new HandlerThread("SocketOutput");
            mHandlerThread.start();
        } else {
            return;
        }

        mHandler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String sReq = null;
                if (msg.obj instanceof String) {
                    sReq = (String) msg.obj;
                }
                // Non-string or empty payloads are dropped without writing anything.
                if (TextUtils.isEmpty(sReq)) {
                    return false;
                }
                try {
                    // The prefix counts Java chars, not bytes: for {"a":1} the text written is
                    // "7\n{"a":1}".
                    String reqLength = sReq.length() + "\n";
                    String handledata = reqLength + sReq;
                    bufferedWriter.write(handledata);
                    bufferedWriter.flush();
                    errorCount = 0;
                } catch (Exception e) {
                    LogUtils.e("发送数据 OutputSteam 异常");
                    e.printStackTrace();
                    //判断是否是关闭
                    if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Broken pipe")) {
                        if (mListener != null) {
                            mListener.closeSocket(0, null);
                        }
                    } else {
                        if (errorCount >= 3 && mListener != null) {
                            mListener.closeSocket(1, e);
                        }
                        errorCount++;
                    }
                }
                return false;
            }
        });
    }

    public long getSendDate() {
        return sendDate;
    }

    public void sendAction(SocketBean bi) {
        sendDate = System.currentTimeMillis();
        try {
            // Every change below is made on the clone returned by bi.clone(), not on bi.
            SocketBean sendBean = bi.clone();
            // Non-string data is serialized to a JSON string and flagged for parsing (a reply reuses
            // the request's bean, whose flag may be set). String or null data is kept as is, and the
            // bean is flagged with setGSON(true).
            if (sendBean.getData() != null && !(sendBean.getData() instanceof String)) {
                String dataJson = GsonUtil.GsonString(sendBean.getData());
                sendBean.setData(dataJson);
                sendBean.setGSON(false);
            } else {
                sendBean.setGSON(true);
            }
            sendBean.setErrorReceiverListener(bi.getErrorReceiverListener());

            String sendJson = sendBean.toString();

            // An empty JSON is reported to the error listener but still posted; the handler then
            // drops it as empty.
            if (TextUtils.isEmpty(sendJson)) {
                String content = "SocketOutputStream 发送生成JSON失败！！！无法发送";
                if (bi.getErrorReceiverListener() != null) {
                    bi.getErrorReceiverListener().receiverError(new Exception(content));
                }
                LogUtils.e(content + bi.getAction());
            }

            if (mHandler != null) {
                // The bean's hash code becomes the message's what field; the handler reads only
                // obj.
                mHandler.sendMessage(Message.obtain(mHandler, bi.hashCode(), sendJson));
            }
        } catch (Exception ee) {
            LogUtils.e("发送失败！！！");
            ee.printStackTrace();
            if (bi.getErrorReceiverListener() != null) {
                bi.getErrorReceiverListener().receiverError(ee);
            }
        }
    }

    public void close() {
        try {
            LogUtils.d("OutputSteam 关闭");
            if (mHandlerThread != null) {
                // quit discards messages not yet handled; with mHandler null, later sendAction
                // calls post nothing.
                mHandlerThread.quit();
                mHandler = null;
                mHandlerThread = null;
            }
            mListener = null;
            bufferedWriter.close();
        } catch (Exception ee) {

        }
    }

}

/*
 * Writes SocketBean messages to a socket stream as length-prefixed text frames on a dedicated
 * looper thread. The constructor submits itself to the pool, run prepares a Looper and publishes a
 * Handler, and sendAction waits for that Handler before posting the write. Frames therefore go out
 * one at a time, in the order sendAction was called.
 */
package com.common.mysocket;

import android.os.Handler;
import android.os.Looper;

import com.common.utils.log.DBLogUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SocketOutputStream implements Runnable {

    BufferedWriter bufferedWriter;
    String tagName;
    Handler handler;
    boolean close = false;

    public SocketOutputStream(OutputStream outputStream, String tagName) {
        this.tagName = tagName;
        bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
        // handler stays null until the pool thread runs; sends made before then wait for it.
        ThreadPool.getInstance().execute(this);
    }

    /**
     * The caller blocks until the Handler exists; an interrupt while waiting drops the message.
     */
    public void sendAction(SocketBean serverBean) {
        log("ThreadOutputSteam sendAction");
        synchronized (this) {
            while (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        // Null beans are skipped without an error.
        if (handler != null && serverBean != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        log("ThreadOutputSteam run start");
                        if (serverBean != null) {
                            {
                                // frame: digit count of the length, the length, then the payload
                                String sReq = serverBean.toString();
                                // Lengths count chars, matching SocketInputStream, which reads
                                // chars. Example: a 120-character toString() gives "120", its
                                // digit count gives "3", and the written text is "3120" followed
                                // by the 120 characters.
                                String reqLength = sReq.length() + "";
                                String reqLengthNum = reqLength.length() + "";
                                String handledata = reqLengthNum + reqLength + sReq;
                                bufferedWriter.write(handledata);
                                // Flushing sends each frame immediately instead of leaving it in
                                // the buffer.
                                bufferedWriter.flush();
                                log("ThreadOutputSteam run writer end");
                            }
                        }
                    } catch (Exception e) {
                        // A failed write is only logged, and that message is lost.
                        log("ThreadOutputSteam close:e" + e);
                    }
                }
            });
        }
    }


    public boolean isClose() {
        return close;
    }

    @Override
    public void run() {
        synchronized (this) {
            // The connection hands this stream to the pool as well; one message loop serves it.
            if (handler != null) {
                return;
            }
            Looper.prepare();
            handler = new Handler();
            notifyAll();
        }
        Looper.loop();
    }

    /**
     * The looper keeps running after close; writes still posted then fail on the closed writer and
     * are logged above.
     */
    public void close() {
        try {
            close = true;
            log("ThreadOutputSteam close");
            bufferedWriter.close();
        } catch (IOException e) {
        }
    }

    private void log(String str) {
        DBLogUtil.d(tagName, str);
    }
}

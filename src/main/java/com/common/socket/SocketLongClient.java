/*
 * Keeps one shared connection, from getinstance, to a local socket and moves text over it in both
 * directions. connect opens the socket and its buffered streams, then hands a background read task
 * to ThreadUtils. That task keeps parsing length-prefixed frames and passes each body to the
 * current SocketCallBack. sendData writes on a new thread each time, and when there is no writer
 * or the write fails it closes and reconnects to the last name given to connect. The socket,
 * streams and listener are fields shared by callers, send threads and the read task; socketColse
 * clears them, which also ends the read loop.
 */
package com.common.socket;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.view.View;

import androidx.annotation.Nullable;

import com.common.utils.log.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * 长连接专用
 * 数据格式：长度的位数(1个字符) + 长度 + 数据
 */
public class SocketLongClient {
    /**
     * Created lazily by getinstance, whose synchronized check stops two threads from making
     * separate instances.
     */
    private static SocketLongClient socketLongClient = null;
    /**
     * Set by connect and cleared by socketColse or a failed connect; while it is non-null, connect
     * only records the name.
     */
    private LocalSocket socket = null;
    private InputStream is;
    private OutputStream os;
    private BufferedReader br;
    private BufferedWriter bw;
    /**
     * Last name passed to connect, kept even when already connected, so sendData reconnects to the
     * newest one.
     */
    private String connectName;
    /**
     * Null until a listener is set; the sendData overloads that take a callback replace it, so
     * later events and data go to the latest caller.
     */
    private SocketCallBack mCallback;


    public final String type1 = "sdfasfs";

    public synchronized static SocketLongClient getinstance() {
        if (socketLongClient == null) {
            socketLongClient = new SocketLongClient();
        }

        return socketLongClient;
    }

    /**
     * Never returns null: without a listener it builds a new placeholder on each call, so null
     * checks on its result always pass.
     */
    private SocketCallBack callback() {
        if (mCallback != null) {
            return mCallback;
        } else {
            return new SocketCallBack() {
                @Override
                public void connectSuc() {
                }

                @Override
                public void connectBreak() {
                }

                @Override
                public void getData(String str) {
                    LogUtils.e("AA", "T564531564152641251");
                }

            };
        }
    }

    public void setConnectionListener(SocketCallBack callBack) {
        this.mCallback = callBack;
    }

    /**
     * The view is handed to the callback before it becomes the listener.
     */
    public void setConnectionListener(SocketViewCallBack callBack, View view) {
        callBack.addView(view);
        this.mCallback = callBack;
    }

    /**
     * 建立长连接，并启动读取任务
     */
    public void connect(String url) {
        this.connectName = url;
        if (socket != null) return;      //连接上了，只要调用sendData 方法接口即可
        try {
            socket = new LocalSocket();
            socket.connect(new LocalSocketAddress(url));
            is = socket.getInputStream();
            os = socket.getOutputStream();
            br = new BufferedReader(new InputStreamReader(is));
            bw = new BufferedWriter(new OutputStreamWriter(os));
            if (callback() != null) callback().connectSuc();
            LogUtils.e("Socket", "Socket连接服务端成功");
            // Each connection gets its own reader task, which ends with it.
            ThreadUtils.executeByIo(readTask);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("Socket", "Socket连接服务端失败...");
            is = null;
            os = null;
            br = null;
            bw = null;
            // The failed socket is released, so a later connect tries again.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            if (callback() != null) callback().connectBreak();

        }
    }

    /**
     * One task object is shared by every connection and by the restart in onFail; its
     * per-connection state lives in doInBackground's locals.
     */
    private ThreadUtils.Task readTask = new ThreadUtils.Task() {
        @Nullable
        @Override
        public Object doInBackground() throws Throwable {

            // Polls every 100 ms. handBigData blocks in the reader until characters arrive. The
            // task reads the connection it was started for, and ends when that one is replaced.
            BufferedReader reader = br;
            while (reader == br) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    handBigData();
                } catch (IOException e) {
                    // The peer closed the connection or it broke: it is closed and the break
                    // reported, unless a newer connection has replaced it already.
                    e.printStackTrace();
                    if (reader == br) {
                        socketColse();
                        callback().connectBreak();
                    }
                    return null;
                }
            }
            return null;
        }

        @Override
        public void onSuccess(@Nullable Object result) {
        }

        @Override
        public void onCancel() {
        }

        // Any other exception ends the loop, and the task is scheduled again here while
        // connected, so reading keeps running after an error.
        @Override
        public void onFail(Throwable t) {
            t.printStackTrace();
            // A NullPointerException from handBigData after socketColse cleared br also arrives
            // here, and then br is null, so nothing is restarted.
            if (br != null) ThreadUtils.executeByIo(readTask);
        }

    };

    public void sendData(String data, SocketCallBack call) {
        this.mCallback = call;
        sendData(data);
    }

    /**
     * scoketUrl is only prepended to the text, so "a" and "b" send "ab"; the connection target
     * does not change.
     */
    public void sendData(String scoketUrl, String data, SocketCallBack call) {
        this.mCallback = call;
        data = scoketUrl + data;
        sendData(data);
    }

    public void sendData(String scoketUrl, String data) {
        sendData(scoketUrl + data);
    }

    /**
     * Returns at once: sendAfter runs right after the writer thread starts, so it can come before
     * Success or Error.
     */
    public void sendData(String data) {
        callback().sendBefore(data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bw != null) {

                        // Written as given, with no length header added here.
                        bw.write(data);
                        bw.flush();
                        callback().Success(data);
                    } else {

                        callback().Error("没有连接服务器");
                        if (connectName != null && !connectName.isEmpty()) {
                            // socketColse must run first: connect() returns early while socket is
                            // non-null.
                            socketColse();
                            // The data is not written again after this reconnect.
                            connect(connectName);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    callback().Error(e.getMessage());
                    if (connectName != null && !connectName.isEmpty()) {
                        socketColse();
                        connect(connectName);
                    }
                    // Runs after the reconnect above, so a listener can see connectSuc followed by
                    // connectBreak even when reconnecting worked.
                    if (mCallback != null) callback().connectBreak();
                }

            }
        }).start();
        callback().sendAfter(data);

    }


    /**
     * Polls available() every 100 ms until it is non-zero, then reads up to that many bytes as one
     * message, with no framing, decoded with the platform charset.
     */
    private synchronized String handData() throws IOException {
        int businessLength = 0;
        while (true) {
            if (businessLength != 0) break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            businessLength = is.available();
        }


        byte[] b = new byte[businessLength];
        is.read(b);

        String data = new String(b);
        if (mCallback != null) callback().getData(data);
        LogUtils.e("readData", data + "");
        return data;
    }

    /**
     * Reads one frame from br; for example "2", then "11", then "hello world": the first char
     * counts the length digits and those digits give the body length.
     */
    private synchronized void handBigData() throws IOException {
        char[] dataNum = new char[1];
        // end of stream: the peer has closed the connection
        if (br.read(dataNum, 0, 1) == -1) {
            throw new EOFException();
        }
        String sdataNum = new String(dataNum);

        // A first char that fails the numeric check is dropped and the method returns; the next
        // call starts at the following char.
        if (Uitls.isNumeric(sdataNum)) {
            //分割头
            // The length digits may arrive split, so they are read whole like the data.
            String sdataLength = Uitls.readChars(br, Integer.parseInt(sdataNum));
            // If this check fails, the length digits are already consumed and the body stays in
            // the stream, to be read as the next header.
            if (Uitls.isNumeric(sdataLength)) {

                int length = Integer.parseInt(sdataLength);
                //真正的数据

                String data = Uitls.readChars(br, length);
                // Bodies reach only a listener that was set; the placeholder from callback() never
                // gets them.
                if (mCallback != null) callback().getData(data);

            }

        }


    }


    /**
     * Clearing br ends the read loop, which compares its snapshot with br; the socket is closed
     * only after the streams are dropped.
     */
    public void socketColse() {

        try {

            is = null;
            os = null;
            br = null;
            bw = null;
            if (socket != null) socket.close();
            socket = null;
            callback().SocketColse("Colse");
        } catch (IOException e) {
            e.printStackTrace();
            callback().Error(e.getMessage());
        }
    }


}

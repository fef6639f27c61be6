/*
 * Keeps one long-lived connection to a local socket server, writes messages on short-lived threads
 * and reads length-framed replies in the background. connect opens the socket once and starts
 * readTask, which polls every 100 ms and calls handBigData to read one framed message at a time
 * into the listener. A failed write or a broken read closes the connection through socketColse,
 * which nulls the streams so the running reader sees br change and stops; sendData then reconnects
 * with the last name given to connect. All events go to one listener, mCallback, replaced by every
 * setter and by the sendData overloads that take a callback.
 */
package vmos.com.feedback.Socket;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.view.View;

import com.common.socket.SocketViewCallBack;
import com.common.socket.ThreadUtils;
import com.common.socket.Uitls;
import com.common.utils.log.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SocketLongClient {

    private LocalSocket socket = null;

    private InputStream is;
    private OutputStream os;
    private BufferedWriter bw;
    private BufferedReader br;

    private String connectName;
    private com.common.socket.SocketCallBack mCallback;

    public final String type1 = "sdfasfs";

    private static SocketLongClient socketLongClient = null;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static SocketLongClient getinstance() {
        if (socketLongClient == null) {
            socketLongClient = new SocketLongClient();

        }
        return socketLongClient;
    }

    /**
     * Never returns null: with no listener set, a new empty one is made on each call, so events
     * are dropped.
     */
    private com.common.socket.SocketCallBack callback() {
        if (mCallback != null) {
            return mCallback;
        } else {
            return new com.common.socket.SocketCallBack() {
                @Override
                public void connectSuc() {

                }

                @Override
                public void connectBreak() {

                }

                @Override
                public void getData(String s) {

                }
            };
        }
    }

    public void setConnectionListener( com.common.socket.SocketCallBack callBack) {
        this.mCallback = callBack;
    }

    /**
     * The view is handed to the callback before the callback becomes the listener.
     */
    public void setConnectionListener( SocketViewCallBack callBack, View view) {
        callBack.addView(view);
        this.mCallback = callBack;
    }

    /**
     * Records the name even when already connected, so a later reconnect uses it; while a socket
     * exists the call does nothing, so a new address takes effect only after socketColse.
     */
    public void connect(String name) {
        connectName = name;
        if (socket != null) {
            return;
        }
        try {
            socket = new LocalSocket();
            socket.connect(new LocalSocketAddress(name));
            is = socket.getInputStream();
            os = socket.getOutputStream();
            br = new BufferedReader(new InputStreamReader(is));
            bw = new BufferedWriter(new OutputStreamWriter(os));
            if (callback() != null) {
                callback().connectSuc();
            }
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
            if (callback() != null) {
                callback().connectBreak();
            }
        }


    }

    /**
     * The callback replaces the listener for all later events, not only for this send.
     */
    public void sendData(String sendData, com.common.socket.SocketCallBack callback) {
        this.mCallback = callback;
        sendData(sendData);
    }

    public void sendData(String socketUrl, String sendData, com.common.socket.SocketCallBack callback) {
        this.mCallback = callback;
        sendData(socketUrl + sendData);
    }

    public void sendData(String socketUrl, String sendData) {
        sendData(socketUrl + sendData);
    }

    /**
     * sendBefore and sendAfter run on the caller's thread; sendAfter runs as soon as the writer
     * thread starts, so it can come before Success or Error.
     */
    public void sendData(final String data) {
        callback().sendBefore(data);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bw != null) {
                        bw.write(data);
                        bw.flush();
                        callback().Success(data);
                    } else {
                        callback().Error("没有连接服务器");
                        if (connectName != null && !connectName.isEmpty()) {
                            socketColse();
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
                    // connectBreak is reported only when a listener was set explicitly; connect
                    // has already reported its own outcome.
                    if (mCallback != null) {
                        callback().connectBreak();
                    }
                }
            }
        });
        thread.start();
        callback().sendAfter(data);
    }

    private ThreadUtils.Task readTask = new ThreadUtils.Task() {
        @Override
        public Object doInBackground() throws Throwable {
            // The task reads the connection it was started for, and ends when that one is replaced.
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
        public void onSuccess(Object result) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFail(Throwable t) {
            t.printStackTrace();
            if (br != null) {
                ThreadUtils.executeByIo(readTask);
            }
        }
    };


    /**
     * Polls available() every 100 ms, reads the bytes present and passes them to the listener as
     * one string.
     */
    private synchronized String handData() throws IOException {
        // poll every 100 ms until data is available
        int count = 0;
        while (count == 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count = is.available();
        }

        byte[] b = new byte[count];
        is.read(b);
        String data = new String(b);
        if (mCallback != null) {
            callback().getData(data);
        }
        LogUtils.e("readData", data + "");
        return data;

    }

    // message format: one digit giving the width of the length field, the length itself, then the payload
    private synchronized void handBigData() throws IOException {
        char[] dataNum = new char[1];
        // end of stream: the peer has closed the connection
        if (br.read(dataNum, 0, 1) == -1) {
            throw new EOFException();
        }
        String sdataNum = new String(dataNum);
        // Example: "15hello" gives width 1, length field "5" and payload "hello"; "3120" followed
        // by 120 characters gives a 120-character payload. A first character that is not a digit
        // is dropped, and the next loop pass reads on from the following one.
        if (Uitls.isNumeric(sdataNum)) {
            // The length digits may arrive split, so they are read like the data.
            String sdataLength = Uitls.readChars(br, Integer.parseInt(sdataNum));
            // A length field that is not a number is discarded along with the characters read for
            // it, and no payload is read.
            if (Uitls.isNumeric(sdataLength)) {
                int length = Integer.parseInt(sdataLength);
                String data = Uitls.readChars(br, length);
                if (mCallback != null) {
                    callback().getData(data);
                }
            }
        }
    }

    /**
     * The streams are nulled before the socket is closed, so a reader blocked on the old
     * connection fails, finds br changed and ends without reporting a second break; the socket is
     * set to null so the next connect opens a new one.
     */
    public void socketColse() {
        try {
            is = null;
            os = null;
            br = null;
            bw = null;
            if (socket != null) {
                socket.close();
            }
            socket = null;
            callback().SocketColse("Colse");
        } catch (IOException e) {
            e.printStackTrace();
            callback().Error(e.getMessage());
        }
    }
}

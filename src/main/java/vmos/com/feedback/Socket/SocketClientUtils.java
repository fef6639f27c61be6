/*
 * Sends text to a local socket server over a fresh connection for each send and hands the reply to
 * one SocketCallBack listener. Each send runs connect, which closes the previous socket and opens
 * a new one to Constant.VIRTUAL, then writes and flushes under sendLock; the String sender then
 * starts readTask to read the reply. A reply carrying Constant.BigIdentifier announces a character
 * count: the payload stored by sendBigData is sent again on another new connection, and
 * readBigTask reads that many characters. The streams, socket, Bigdata and bigcount are shared
 * fields, so each step reads what the previous one left.
 */
package vmos.com.feedback.Socket;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import com.common.socket.ThreadUtils;
import com.common.socket.Uitls;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import vmos.com.feedback.utils.Constant;

public class SocketClientUtils {

    private static SocketClientUtils instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards, so all callers
     * share one listener and one set of streams.
     */
    public static SocketClientUtils getInstance() {
        if (instance == null) {
            instance = new SocketClientUtils();
        }
        return instance;
    }

    private InputStream is;
    private OutputStream os;
    private BufferedWriter bw;
    private BufferedReader br;
    private LocalSocket socket;
    private SocketCallBack callback;
    // Senders connect and write one at a time, so none writes to another's connection.
    private final Object sendLock = new Object();
    /**
     * Runs handData on the ThreadUtils IO pool; its result and failure hooks are empty, so an
     * exception thrown while reading, such as a count that is not a number, ends without any
     * callback.
     */
    private ThreadUtils.Task readTask = new ThreadUtils.Task() {
        @Override
        public Object doInBackground() throws  Throwable  {
            handData();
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

        }
    };

    public void setConnectionListener( SocketCallBack callBack) {
        this.callback = callBack;
    }


    public void connect(String name) {
        // Each send connects again: the previous connection is closed first.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        try {
            socket = new LocalSocket();
            socket.connect(new LocalSocketAddress(name));
            is = socket.getInputStream();
            os = socket.getOutputStream();
            br = new BufferedReader(new InputStreamReader(is));
            bw = new BufferedWriter(new OutputStreamWriter(os));
            if (callback != null) {
                callback.connectSuc();
            }
        } catch (IOException e) {
            // On failure every stream field is nulled, so the senders' bw != null check skips the
            // write; the socket field keeps the closed socket.
            e.printStackTrace();
            is = null;
            os = null;
            br = null;
            bw = null;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (callback != null) {
                callback.connectBreak();
            }
        }

    }

    public void LogSockete(String E) {
        sendData(Constant.SOCKETLOG + E);
    }

    /**
     * Writes the number as decimal text, so 42 is sent as the two characters "42"; it runs on the
     * caller's thread and starts no reply reader.
     */
    public  void sendData(int i) {
        synchronized (sendLock) {
            connect(Constant.VIRTUAL);
            try {
                if (bw != null) {

                    bw.write(String.valueOf(i));
                    bw.flush();

                    Log.e("Socket", "发送数据成功...");
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Socket", "发送数据失败IOException...");
                if (callback != null) {
                    callback.connectBreak();
                }
            }
        }
    }

    public void sendData(String sendData) {
        // Connecting, writing and reading all happen off the caller's thread; the reader is
        // started only after the lock is released, and any exception escaping this block is
        // ignored.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (sendLock) {
                        connect(Constant.VIRTUAL);
                        try {
                            if (bw != null) {

                                bw.write(sendData);
                                bw.flush();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.connectBreak();
                            }
                        }
                    }
                    ThreadUtils.executeByIo(readTask);
                } catch (Exception e) {
                }
            }
        });thread.start();

    }

    /**
     * Payload kept by sendBigData until the server answers with a count, then sent again by send.
     */
    private String Bigdata;

    private ThreadUtils.Task readBigTask = new ThreadUtils.Task() {
        @Override
        public Object doInBackground() throws Throwable {
            handBigData();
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

        }
    };

    /**
     * Stores the payload first, then sends it behind the Constant.Big prefix through sendData,
     * which also starts the reader that may trigger the second send.
     */
    public void sendBigData(String data) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bigdata = data;
                sendData(Constant.Big + data);
            }
        });
        thread.start();
    }

    /**
     * Closes the current socket and streams, opens a new connection and writes s there, then
     * starts readBigTask so the counted reply is read from the new connection's reader.
     */
    private synchronized void send(String s) {
        synchronized (sendLock) {
            try {
                socket.close();
                is.close();
                os.close();
                br.close();
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connect(Constant.VIRTUAL);
            try {
                if (bw != null) {
                    bw.write(s);
                    bw.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.connectBreak();
                }
            }
        }
        ThreadUtils.executeByIo(readBigTask);
    }

    private int bigcount = 0;

    private synchronized String handData() throws IOException {
        // busy-wait until the server has sent something
        int count = 0;
        while (count == 0) {
            count = is.available();
        }

        // The buffer is sized from available(), so only the bytes already received are read and
        // turned into one string.
        byte[] b = new byte[count];
        is.read(b);
        String data = new String(b);
        // Example: a reply made of BigIdentifier followed by 512 has the marker removed, leaving
        // "512", so bigcount becomes 512 and the stored payload is sent again; any other reply
        // goes to getData unchanged.
        if (data.indexOf(Constant.BigIdentifier) != -1) {
            data = data.replace(Constant.BigIdentifier, "");
            bigcount = Integer.parseInt(data);
            send(Bigdata);
        } else {
            if (callback != null) {
                callback.getData(data);
            }
        }
        return data;

    }

    /**
     * Reads exactly bigcount characters through Uitls.readChars from the reader of the connection
     * send opened, and passes them to the listener.
     */
    private void handBigData() throws IOException {
        int length = bigcount;
        String data = Uitls.readChars(br, length);
        if (callback != null) {
            callback.getData(data);
        }
    }
}

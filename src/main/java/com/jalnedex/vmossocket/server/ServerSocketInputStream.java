/*
 * Runs on a pool thread and turns the socket's character stream into messages for one connection's
 * queue, which ServerReceiverActionFilter consumes. Each message arrives as a decimal length line
 * followed by exactly that many characters. Instead of blocking, the loop polls ready() every 100
 * ms. Failures go to the SocketCloseListener, which is the owning SocketServerConnect. close()
 * stops the loop and drops the listener, so a stream closed on purpose does not trigger another
 * close callback.
 */
package com.jalnedex.vmossocket.server;

import android.text.TextUtils;

import com.jalnedex.vmossocket.SocketCloseListener;
import com.jalnedex.vmossocket.util.LogUtils;
import com.common.socket.Uitls;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 将socket流内容读流解析成字符
 * <p>
 * 需要放到线程池去执行，不要阻塞自己线程，因为会一直循环
 * <p>
 * 大数据会被拆分成几段传输，因此需要循环读，直到读满整个数据大小才停止
 * 先读取一行得出数据长度，然后循环获取完整数据放入队列
 */
public class ServerSocketInputStream implements Runnable {
    private static final int READ_CHUNK_SIZE = 8192;
    /**
     * Cleared by close; the loop checks it on every pass.
     */
    private boolean isStart;
    private SocketCloseListener mSocketCloseListener;
    /**
     * Counts exceptions other than a closed stream and is never reset. Errors one to three are
     * only counted; from the fourth on, each one calls closeSocket(1, e).
     */
    private int countError;
    private BufferedReader inputStream;
    private LinkedBlockingQueue<String> MessageQueue;

    public ServerSocketInputStream(InputStream inputStream, LinkedBlockingQueue<String> MessageQueue, SocketCloseListener socketCloseListener) {
        mSocketCloseListener = socketCloseListener;
        this.inputStream = new BufferedReader(new InputStreamReader(inputStream));
        isStart = true;
        this.MessageQueue = MessageQueue;
    }

    @Override
    public void run() {
        String inputText;
        int readLen;
        while (isStart) {
            try {
                // ready() keeps readLine from blocking, so the loop sees isStart cleared within
                // about 100 ms of close.
                if (!inputStream.ready()) {
                    Thread.sleep(100);
                    continue;
                }
                inputText = inputStream.readLine();
                //首行为数据长度，超出int范围的数据不接收
                if (Uitls.isNumeric(inputText)) {
                    try {
                        readLen = Integer.parseInt(inputText);
                        if (readLen == 0) continue;
                        if (readLen < 0) {
                            LogUtils.e("Server_Socket接收数据长度无效: " + inputText);
                            continue;
                        }
                    } catch (Exception e) {
                        // A numeric line too large for int is reported with type 100, which
                        // SocketServerConnect treats as an error callback only, so the connection
                        // stays open and reading resumes at the next line.
                        inputText = "Server_Socket接收数据超出  Integer.MAX_VALUE";
                        if (mSocketCloseListener != null) {
                            mSocketCloseListener.closeSocket(100, new Exception(inputText));
                        }
                        LogUtils.e(inputText);
                        continue;
                    }
                    // The length counts decoded chars, not bytes. Reads are capped at 8192 and at
                    // what is left; for example, readLen 20000 is read as 8192, 8192 and 3616.
                    char[] b = new char[Math.min(readLen, READ_CHUNK_SIZE)];
                    StringBuilder readBuilder = new StringBuilder(b.length);
                    int pos = 0;
                    while (pos < readLen) {
                        int n = inputStream.read(b, 0, Math.min(b.length, readLen - pos));
                        readBuilder.append(b, 0, n);
                        pos += n;
                    }
                    String readS = readBuilder.toString();
                    if (!TextUtils.isEmpty(readS) && MessageQueue != null) {
                        MessageQueue.put(readS);
                    }
                }
            } catch (Exception e) {
                LogUtils.e("服务InputSteam run 异常 e");
                e.printStackTrace();
                // A closed stream is recognized by its message text; the close callback fires only
                // while isStart is true, and close() clears it first, so a deliberate close stays
                // silent.
                if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Stream closed")) {
                    if (mSocketCloseListener != null && isStart) {
                        mSocketCloseListener.closeSocket(0, null);
                    }
                    continue;
                }
                if (countError >= 3) {
                    if (mSocketCloseListener != null && isStart) {
                        mSocketCloseListener.closeSocket(1, e);
                    }
                }
                countError++;
            }
        }
    }

    public void close() {
        try {
            LogUtils.d("关闭服务InputSteam close:");
            isStart = false;
            mSocketCloseListener = null;
            inputStream.close();
        } catch (Exception e) {
        }
    }
}

/*
 * Reads length-prefixed messages from a socket stream in a polling loop. First comes a line that
 * Uitls.isNumeric accepts, which is parsed as a character count. Exactly that many characters
 * follow and are queued as one message string. Lines that fail the numeric check are discarded.
 * Failures are reported to the SocketCloseListener with code 0, 1 or 100.
 */
package com.jalnedex.vmossocket.client;

import android.text.TextUtils;

import com.jalnedex.vmossocket.SocketCloseListener;
import com.jalnedex.vmossocket.util.LogUtils;
import com.common.socket.Uitls;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 客户端 接收线程
 */
public class ClientSocketInputStream implements Runnable {

    private LinkedBlockingQueue<String> MessageQueue;

    private SocketCloseListener mListener;

    private BufferedReader inputStream;

    private boolean isStart;

    private int errorCount;

    public ClientSocketInputStream(InputStream inputStream, SocketCloseListener listener, LinkedBlockingQueue<String> filter) {
        this.mListener = listener;
        this.inputStream = new BufferedReader(new InputStreamReader(inputStream));
        this.isStart = true;
        this.MessageQueue = filter;
    }

    /**
     * Returns isStart, so true means the reader is still running.
     */
    public boolean isClose() {
        return isStart;
    }

    @Override
    public void run() {
        while (isStart) {
            try {
                // Polls with ready() and a 100 ms sleep instead of blocking in readLine, so the
                // loop re-checks isStart between polls.
                if (!inputStream.ready()) {
                    Thread.sleep(100);
                    continue;
                }
                String jsonSize = inputStream.readLine();
                if (Uitls.isNumeric(jsonSize)) {
                    int size = 0;
                    try {
                        size = Integer.parseInt(jsonSize);
                        // A count of zero moves on to the next line with nothing queued.
                        if (size == 0) {
                            continue;
                        }
                    } catch (Exception e) {
                        // parseInt throws for counts beyond the int range, such as 3000000000. The
                        // listener gets code 100, but the loop keeps reading.
                        String errorMsg = "client_Socket接收数据超出  Integer.MAX_VALUE";
                        if (mListener != null) {
                            mListener.closeSocket(100, new Exception(errorMsg));
                        }
                        LogUtils.e(errorMsg);
                        continue;
                    }
                    // The buffer is capped at 8192 chars. A 20000-char message is read in chunks
                    // of at most 8192, 8192 and 3616, and short reads simply loop.
                    int bufferSize = Math.min(size, 8192);
                    StringBuilder builder = new StringBuilder(bufferSize);
                    char[] b = new char[bufferSize];
                    for (int readCount = 0; readCount < size; ) {
                        int readSize = inputStream.read(b, 0, Math.min(b.length, size - readCount));
                        // If the stream ends mid-message, an EOFException is thrown and counted as
                        // an ordinary error below.
                        if (readSize < 0) {
                            throw new EOFException();
                        }
                        builder.append(b, 0, readSize);
                        readCount += readSize;
                    }
                    String readS = builder.toString();
                    if (!TextUtils.isEmpty(readS) && MessageQueue != null) {
                        MessageQueue.put(readS);
                    }
                }
            } catch (Exception e) {
                LogUtils.d("客户端 InputSteam 接收异常:" + errorCount);
                e.printStackTrace();
                // A "Stream closed" error reports code 0 while isStart is still true. After
                // close(), mListener is null, so nothing is reported.
                if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Stream closed")) {
                    if (mListener != null && isStart) {
                        mListener.closeSocket(0, null);
                    }
                } else {
                    // errorCount is checked before it is incremented, so the first three such
                    // errors are silent. The fourth reports code 1, and every later one reports
                    // again.
                    if (errorCount >= 3 && mListener != null && isStart) {
                        mListener.closeSocket(1, e);
                    }
                    errorCount++;
                }
            }
        }
    }

    public void close() {
        try {
            LogUtils.d("客户端 关闭InputSteam close:");
            // Nulls the listener before stopping, so an exception caused by closing the reader is
            // not reported as a socket failure.
            mListener = null;
            this.isStart = false;
            inputStream.close();
        } catch (Exception e) {

        }
    }

}

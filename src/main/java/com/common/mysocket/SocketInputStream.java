/*
 * Reads length-prefixed text frames from a socket stream on the thread that runs it and hands each
 * non-empty payload to the shared ReceiverActionFilter. A frame is one digit n, then n characters
 * giving the payload length, then that many payload characters. The loop ends when close is set,
 * the stream ends or any exception occurs, and the reader is then closed.
 */
package com.common.mysocket;

import android.text.TextUtils;

import com.common.socket.Uitls;
import com.common.utils.log.DBLogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SocketInputStream implements Runnable {

    BufferedReader inputStream;
    String tagName;
    boolean close = false;

    public SocketInputStream(InputStream inputStream, String tagname) {
        this.tagName = tagname;
        this.inputStream = new BufferedReader(new InputStreamReader(inputStream));
    }


    public boolean isClose() {
        return close;
    }

    @Override
    public void run() {
        try {
            while (close == false) {
                // Pauses 100 ms before reading the start of each frame.
                Thread.sleep(100);
                char[] LengthNum = new char[1];
                // end of stream: the peer has closed the connection
                if (inputStream.read(LengthNum, 0, 1) == -1) {
                    break;
                }
                String sLengthNum = new String(LengthNum);
                // A first character that Uitls.isNumeric rejects is dropped, and the next one is
                // tried. Example: "3120" followed by 120 characters reads digit 3, then length
                // "120", then the payload.
                if (Uitls.isNumeric(sLengthNum)) {
                    // The length digits may arrive split, so they are read whole like the data.
                    String dataSize = Uitls.readChars(inputStream, Integer.parseInt(sLengthNum));
                    if (Uitls.isNumeric(dataSize)) {
                        int size = Integer.parseInt(dataSize);
                        String readS = Uitls.readChars(inputStream, size);
                        log("ThreadInputSteam read" + readS + " readS:" + readS);
                        if (!TextUtils.isEmpty(readS)) {
                            // The empty tag takes effect only if this call creates the filter;
                            // otherwise the existing instance is used.
                            ReceiverActionFilter.getInstance("").onReceiver(readS);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log("ThreadInputSteam run e:" + e);
        } finally {
            close();
        }

    }

    public void close() {
        close = true;
        try {
            log("ThreadInputSteam close:");
            inputStream.close();
        } catch (Exception e) {
        }
    }

    private void log(String str) {
        DBLogUtil.d(tagName, "ThreadInputSteam str:" + str);
    }
}

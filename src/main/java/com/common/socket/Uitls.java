/*
 * Static helpers for socket code: a digit-only check, and a read that blocks until an exact number
 * of chars has arrived.
 */
package com.common.socket;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

public class Uitls {

    /**
     * 是否全是数字(空串不是)
     */
    public static boolean isNumeric(String str) {
        // matches must cover the whole string, so "12a" is false, and null is false without a
        // call.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * Reads exactly length chars: a single read may return fewer, so it reads until all have
     * arrived, in pieces of at most 8192. End of stream before then throws EOFException.
     */
    public static String readChars(Reader reader, int length) throws IOException {
        // The buffer is capped at 8192: for length 20000, reads take at most 8192, 8192 and 3616
        // chars. For length 0 the loop is skipped and nothing is read.
        char[] buffer = new char[Math.min(length, 8192)];
        StringBuilder builder = new StringBuilder(buffer.length);
        int count = 0;
        while (count < length) {
            int n = reader.read(buffer, 0, Math.min(buffer.length, length - count));
            if (n == -1) {
                throw new EOFException();
            }
            builder.append(buffer, 0, n);
            count += n;
        }
        return builder.toString();
    }
}

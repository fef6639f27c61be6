/*
 * Turns any object into JSON through one shared Gson instance, which Gson allows to be used from
 * several threads.
 */
package com.jalnedex.vmossocket.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static Gson gson = new Gson();

    /**
     * 对象转成json
     */
    public static String GsonString(Object object) {
        return gson.toJson(object);
    }
}

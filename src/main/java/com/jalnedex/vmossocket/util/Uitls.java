package com.jalnedex.vmossocket.util;

import android.text.TextUtils;

public class Uitls {

    /**
     * 是否全部为数字（帧长度行），空字符串不是
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}

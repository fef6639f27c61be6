package com.common.socket;

public class Uitls {

    /**
     * 是否全是数字(空串不是)
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }
}

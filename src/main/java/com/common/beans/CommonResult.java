/*
 * Generic response envelope: a plain bean with getters and setters and no logic of its own, where
 * T is the type of the payload carried in data.
 */
package com.common.beans;

/**
 * The answer of every API call: resultCode 0 is success, message says why not, data is the load.
 */
public class CommonResult<T> {

    private int resultCode;
    private String message;
    private T data;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

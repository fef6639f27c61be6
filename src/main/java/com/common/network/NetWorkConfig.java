/*
 * Abstract settings that a concrete API config supplies. Base URL and encryption key are required,
 * while headers and query parameters default to empty maps that the interceptors read on every
 * request.
 */
package com.common.network;

import java.util.HashMap;
import java.util.Map;

/**
 * What an ApiManager subclass tells the library about its API: where it is, the key request bodies
 * are encrypted with, and the headers and query parameters every request carries.
 */
public abstract class NetWorkConfig {

    public abstract String getBaseURL();

    /**
     * 16, 24 or 32 characters: the AES key of HttpUtils.encry.
     */
    public abstract String getEncryKey();

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    public Map<String, String> getQueryParameters() {
        return new HashMap<>();
    }
}

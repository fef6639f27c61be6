/*
 * OkHttp interceptor that rebuilds each outgoing request with the config's query parameters
 * appended to its URL; method, headers and body are carried over unchanged.
 */
package com.common.network;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the config's query parameters to every request's URL.
 */
public class AddQueryParameterInterceptor implements Interceptor {

    private final NetWorkConfig netWorkConfig;

    public AddQueryParameterInterceptor(NetWorkConfig netWorkConfig) {
        this.netWorkConfig = netWorkConfig;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder url = request.url().newBuilder();
        // The map is fetched on every request, and the default empty map leaves the URL as it was.
        for (Map.Entry<String, String> entry : netWorkConfig.getQueryParameters().entrySet()) {
            // addQueryParameter appends rather than replaces: ?a=1 plus a=2 gives ?a=1&a=2.
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return chain.proceed(request.newBuilder().url(url.build()).build());
    }
}

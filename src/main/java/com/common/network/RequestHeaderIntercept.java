/*
 * OkHttp interceptor that sets a clientType header from the constructor value, then every header
 * from the config, on each request before passing it on.
 */
package com.common.network;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the config's headers and the client type to every request.
 */
public class RequestHeaderIntercept implements Interceptor {

    private final NetWorkConfig netWorkConfig;
    private final int clientType;

    public RequestHeaderIntercept(NetWorkConfig netWorkConfig, int clientType) {
        this.netWorkConfig = netWorkConfig;
        this.clientType = clientType;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("clientType", String.valueOf(clientType));
        for (Map.Entry<String, String> entry : netWorkConfig.getHeaders().entrySet()) {
            // Config headers are applied after clientType, so a config entry named clientType
            // overrides the constructor value.
            builder.header(entry.getKey(), entry.getValue());
        }
        return chain.proceed(builder.build());
    }
}

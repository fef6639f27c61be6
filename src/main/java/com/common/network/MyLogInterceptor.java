/*
 * OkHttp interceptor that logs each request before sending it, then logs the response code and
 * elapsed time, and passes the response on untouched.
 */
package com.common.network;

import com.common.utils.log.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method and URL, and the answer's code and time.
 */
public class MyLogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        LogUtils.d("request（Okhttp）：" + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        LogUtils.d("response（Okhttp）：" + response.code() + " " + request.url() + " "
                + (System.currentTimeMillis() - start) + "ms");
        return response;
    }
}

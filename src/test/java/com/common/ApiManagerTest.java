/*
 * Drives a caller-style ApiManager subclass against a loopback HttpServer. setUp swaps RxJava's io
 * and main schedulers for trampoline, so each request and all of its callbacks finish inside the
 * doRequest call, and Calls can then be compared in order right away. The server derives its
 * answer from the path, letting the tests choose result codes and HTTP status. The tests cover the
 * interceptors, the success and failure paths by result code and by transport error, presenter
 * disposal, and the library's encryption.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.common.base.BaseApplication;
import com.common.base.BasePresenter;
import com.common.beans.CommonResult;
import com.common.network.ApiManager;
import com.common.network.HttpCallBack;
import com.common.network.HttpUtils;
import com.common.network.NetWorkConfig;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.Observable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.http.GET;
import retrofit2.http.Path;

/** The caller's ApiManager and config (below) against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    /**
     * Sixteen ASCII characters give a 16-byte AES key. The last test decrypts with it while encry
     * takes no key argument, so encry must be using the key from the config of the Api built in
     * setUp.
     */
    static final String KEY = "0123456789abcdef";

    /** The caller's API and its config: a token header and a uid query parameter on every call. */
    static class Api extends ApiManager {
        final String baseUrl;
        Service service;

        Api(String baseUrl) {
            this.baseUrl = baseUrl;
            // baseUrl is assigned before init, because getRetrofit reads getNetWorkConfig, which
            // returns that field.
            init();
        }

        @Override
        public void init() {
            service = getRetrofit().create(Service.class);
        }

        @Override
        public NetWorkConfig getNetWorkConfig() {
            return new NetWorkConfig() {
                @Override public String getBaseURL() { return baseUrl; }
                @Override public String getEncryKey() { return KEY; }
                @Override public Map<String, String> getHeaders() { return Collections.singletonMap("token", "t1"); }
                // One header and one query parameter, so the first test can tell a single
                // interceptor pass from a repeated one.
                @Override public Map<String, String> getQueryParameters() { return Collections.singletonMap("uid", "7"); }
            };
        }
    }

    interface Service {
        @GET("red/{code}")
        Observable<CommonResult<String>> red(@Path("code") int code);

        @GET("pad")
        Observable<String> pad();
    }

    /** Writes down what the library reports, in order. */
    static class Calls<T> implements HttpCallBack<T> {
        final List<String> seen = new ArrayList<>();

        /**
         * Reduces a CommonResult to "code message" and anything else to its string form, so the
         * expected lists are plain strings, e.g. "success 0 m0".
         */
        String say(T data) {
            if (data instanceof CommonResult) {
                CommonResult<?> r = (CommonResult<?>) data;
                return r.getResultCode() + " " + r.getMessage();
            }
            return String.valueOf(data);
        }

        @Override public void start() { seen.add("start"); }
        @Override public void doInAsync(T data) { seen.add("async"); }
        @Override public void success(T data) { seen.add("success " + say(data)); }
        @Override public void failure(T data) { seen.add("failure " + say(data)); }
        /**
         * Disposal is not tracked here; the presenter test counts it through doOnDispose instead.
         */
        @Override public void addDisposable(Disposable d) { }
        /**
         * Logged whenever the library asks, and it returns true. Only the 10505 case shows it,
         * right after its failure.
         */
        @Override public boolean needNotGoLogin() { seen.add("needNotGoLogin"); return true; }
    }

    /** The caller's presenter: its requests end with it. */
    static class Presenter extends BasePresenter {
        /**
         * The callback's success does nothing, because the test only counts how many pending
         * requests are disposed.
         */
        void load(Api api, Observable<CommonResult<String>> request) {
            api.doRequestTORedFinger(new NoDialogHttpCallBack<CommonResult<String>>() {
                @Override public void success(CommonResult<String> data) { }
            }, request);
        }

        void close() {
            detach();
        }
    }

    private HttpServer server;
    /**
     * Holds only the most recent request's query string and the two headers, overwritten on each
     * request.
     */
    private final Map<String, String> lastRequest = new HashMap<>();
    private Api api;

    @Before
    public void setUp() throws Exception {
        // With trampoline in place of the io and main schedulers, subscribeOn and observeOn run in
        // place, so the callback lists are complete when the request call returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Port 0 lets the system choose a free loopback port, which setUp then reads back to build
        // the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            lastRequest.put("query", exchange.getRequestURI().getQuery());
            lastRequest.put("clientType", exchange.getRequestHeaders().getFirst("clientType"));
            lastRequest.put("token", exchange.getRequestHeaders().getFirst("token"));
            int status = 200;
            String body = "pad-123";
            // A path /red/<code> gets a JSON result with that code, e.g. /red/3 answers 200 with
            // {"resultCode":3,"message":"m3","data":"d"}. Only code 500 also sets HTTP status 500.
            // Any other path gets the plain text pad-123.
            if (path.startsWith("/red/")) {
                // Five characters is the length of "/red/", so only the code digits are parsed.
                int code = Integer.parseInt(path.substring(5));
                status = code == 500 ? 500 : 200;
                body = "{\"resultCode\":" + code + ",\"message\":\"m" + code + "\",\"data\":\"d\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The trailing slash lets the relative paths "red/{code}" and "pad" resolve directly under
        // the server root.
        api = new Api("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Restores the real schedulers so later tests in the run are not left on trampoline.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private List<String> red(int code) {
        Calls<CommonResult<String>> calls = new Calls<>();
        api.doRequestTORedFinger(calls, api.service.red(code));
        return calls.seen;
    }

    @Test
    public void requestsReachServerWithInterceptorsAndReportOutcome() {
        // Building a second Retrofit must not stack the interceptors again; the exact query
        // "uid=7" below would become a repeated parameter if it did.
        api.init(); // a second getRetrofit: each interceptor still acts once
        assertEquals(Arrays.asList("start", "async", "success 0 m0"), red(0));
        assertEquals("uid=7", lastRequest.get("query"));
        // clientType is not in the test config, so its value "2" comes from the library's own
        // interceptor.
        assertEquals("2", lastRequest.get("clientType"));
        assertEquals("t1", lastRequest.get("token"));

        Calls<String> pad = new Calls<>();
        // doRequestPadCode passes the raw string body to success without reading any result code.
        api.doRequestPadCode(pad, api.service.pad());
        assertEquals(Arrays.asList("start", "async", "success pad-123"), pad.seen);
    }

    @Test
    public void failuresByResultCodeAndTransport() throws Exception {
        // 10505 fails and then consults needNotGoLogin, while 3 fails without it. HTTP 500 skips
        // the async step and reports result code 1 with the library's own message.
        assertEquals(Arrays.asList("start", "async", "failure 10505 m10505", "needNotGoLogin"), red(10505));
        assertEquals(Arrays.asList("start", "async", "failure 3 m3"), red(3));
        assertEquals(Arrays.asList("start", "failure 1 加载失败！"), red(500));

        Calls<String> pad = new Calls<>();
        // An IOException before any response reaches failure as a JSON string with resultCode 1,
        // not as a parsed result.
        api.doRequestPadCode(pad, Observable.error(new java.io.IOException("reset")));
        assertEquals(Arrays.asList("start", "failure {\"resultCode\":1,\"message\":\"超时\"}"), pad.seen);

        Context app = BaseApplication.getInstance();
        // With no active network, the same HTTP 500 reports the common_new_error string instead of
        // the default message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Arrays.asList("start", "failure 1 " + app.getString(R.string.common_new_error)), red(500));
    }

    @Test
    public void presenterDetachDisposesItsRequests() {
        Presenter presenter = new Presenter();
        int[] disposed = new int[1];
        // never() keeps the request pending forever, so the counter moves only when the
        // subscription is disposed.
        Observable<CommonResult<String>> pending = Observable.<CommonResult<String>>never().doOnDispose(() -> disposed[0]++);
        presenter.load(api, pending);
        presenter.load(api, pending);
        // Both pending loads are disposed at detach (2). A later load plus close adds exactly one
        // more (3), so the presenter still works after detach and does not dispose the same
        // request twice.
        presenter.close();
        assertEquals(2, disposed[0]);
        presenter.load(api, pending);
        presenter.close();
        assertEquals(3, disposed[0]);
    }

    @Test
    public void encryIsAesWithTheConfigKey() throws Exception {
        String body = "{\"uuid\":\"u1\",\"content\":\"内容\"}";
        // Same transformation and key as the config, so recovering the original text shows how
        // encry produced its output.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(HttpUtils.encry(body), Base64.NO_WRAP));
        assertEquals(body, new String(plain, StandardCharsets.UTF_8));
        // The output holds only Base64 characters with no line breaks, consistent with the NO_WRAP
        // decoding above.
        assertTrue(HttpUtils.encry(body).matches("[A-Za-z0-9+/=]+"));
    }
}

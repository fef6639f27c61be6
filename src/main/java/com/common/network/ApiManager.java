/*
 * Builds the Retrofit instance for a subclass-supplied NetWorkConfig and runs RxJava request
 * pipelines that report to an HttpCallBack. getRetrofit() stores the config and passes it to
 * HttpUtils. It then creates Retrofit with an OkHttp client from createBuilder(), whose
 * interceptors read that same config, so getRetrofit must run before the client is built. The two
 * doRequest methods subscribe an Observable on the io scheduler and call the callback's start,
 * then doInAsync on a background thread, then success or failure on the Android main thread. They
 * also register the Disposable with the callback.
 */
package com.common.network;

import android.util.Log;

import com.common.BuildConfig;
import com.common.R;
import com.common.base.BaseApplication;
import com.common.beans.CommonResult;
import com.common.utils.NetworkUtil;
import com.common.utils.ResourceUtil;
import com.common.utils.log.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public abstract class ApiManager {
    private OkHttpClient.Builder mBuilder;
    /**
     * Set only in getRetrofit and read by initService and createBuilder; it is null before the
     * first getRetrofit call.
     */
    private NetWorkConfig netWorkConfig;
    public abstract void init();

    public abstract NetWorkConfig getNetWorkConfig();

    public Retrofit getRetrofit() {
        // The config is fetched again on every call, so each new Retrofit takes its base URL and
        // interceptor settings from whatever the subclass returns now.
        netWorkConfig = getNetWorkConfig();
        HttpUtils.initConfig(netWorkConfig);
        return initService();
    }
    private Retrofit initService() {
        // Retrofit tries converter factories in the order they are added, so String and primitive
        // response types go to the scalars converter and everything else falls through to Gson.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(netWorkConfig.getBaseURL())
                .client(createBuilder().build()) //添加拦截器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//添加Retrofit对RxJava的支持
                .addConverterFactory(ScalarsConverterFactory.create())//支持字符串等基本类型的解析
                .addConverterFactory(GsonConverterFactory.create());//添加Gson对Json的解析支持
        return builder.build();
    }

    public OkHttpClient.Builder createBuilder() {
        // The builder is created once with 15-second connect and write timeouts and retry on
        // connection failure, and later calls reuse it.
        if (mBuilder == null) {
            mBuilder = new OkHttpClient.Builder()
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .connectTimeout(15, TimeUnit.SECONDS);
        }
        // The interceptors of the current config replace those of an earlier call.
        mBuilder.interceptors().clear();
        // OkHttp runs application interceptors in the order they are added, so in debug builds the
        // body-level logger sees each request before the later interceptors add headers and query
        // parameters.
        if (BuildConfig.DEBUG) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            mBuilder.addInterceptor(loggingInterceptor);
        }
        if (BuildConfig.DEBUG) {
            // Both branches add RequestHeaderIntercept with argument 2 and
            // AddQueryParameterInterceptor, both built from the current config. Debug builds also
            // append MyLogInterceptor last.
            mBuilder.addInterceptor(new RequestHeaderIntercept(netWorkConfig, 2))
                    .addInterceptor(new AddQueryParameterInterceptor(netWorkConfig))
                    .addInterceptor(new MyLogInterceptor());
        } else {
            mBuilder
                    .addInterceptor(new RequestHeaderIntercept(netWorkConfig, 2))
                    .addInterceptor(new AddQueryParameterInterceptor(netWorkConfig));
        }
        return mBuilder;
    }

    public <T> void doRequestTORedFinger(final HttpCallBack<CommonResult<T>> callBack,
                            final Observable<CommonResult<T>> mObservable) {
        // Only one subscribeOn is given, so the network call runs on an io thread, while
        // doOnSubscribe, and so callBack.start(), runs on the thread that called this method.
        mObservable.subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (callBack != null) {
                            callBack.start();
                        }
                        LogUtils.d("doOnSubscribe（Okhttp）：" + Thread.currentThread().getName());
                    }
                })
                .map(new Function<CommonResult<T>, CommonResult<T>>() {
                    // Runs on the io thread right after the response arrives, so doInAsync can
                    // handle the result off the main thread before it is delivered.
                    @Override
                    public CommonResult<T> apply(CommonResult<T> tAppResult) throws Exception {
                        if (callBack != null) {
                            callBack.doInAsync(tAppResult);
                        }
                        if (BuildConfig.DEBUG) {
                            LogUtils.d("doInAsync（Okhttp）：" + Thread.currentThread().getName());
                        }
                        return tAppResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommonResult<T>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        if (callBack != null) {
                            callBack.addDisposable(d);
                        }
                    }

                    @Override
                    public void onNext(@NonNull CommonResult<T> t) {
                        if (t != null) {
                            Log.e("onNext", "onNext: " + t.getMessage());
                        } else {
                            Log.e("onNext", "onNext: t=null");
                            // A null result is replaced by an empty CommonResult so the branches
                            // below never dereference null.
                            t = new CommonResult<T>();
                        }
                        if (callBack != null) {
                            // Result code 0 goes to success. Code 10505 goes to failure and then
                            // needNotGoLogin. Any other code goes to failure only.
                            if (t.getResultCode() == 0) {
                                callBack.success(t);
                            } else if (t.getResultCode() == 10505) {
                                callBack.failure(t);
                                callBack.needNotGoLogin();
                            } else {
                                callBack.failure(t);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (BuildConfig.DEBUG) {
                            LogUtils.e("onError（Okhttp）：" + e.getMessage());
                        }
                        // Every error becomes a CommonResult with code 1. The message is the
                        // common_new_error string resource when no network is available, and a
                        // fixed load-failure text otherwise.
                        boolean isNetWork = NetworkUtil.isNetworkAvailable(BaseApplication.getInstance()
                                .getApplicationContext());
                        CommonResult t = new CommonResult();
                        t.setResultCode(1);
                        if (!isNetWork) {
                            t.setMessage(ResourceUtil.getText(BaseApplication.getInstance().getApplicationContext(),
                                    R.string.common_new_error).toString());
                        } else {
                            t.setMessage("加载失败！");
                        }
                        if (callBack != null) {
                            callBack.failure(t);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Variant for responses not wrapped in CommonResult. Every emitted value goes straight to
     * success, and any error becomes failure with a fixed JSON string carrying resultCode 1.
     */
    public <T> void doRequestPadCode(final HttpCallBack callBack, final Observable<T> mObservable) {
        mObservable.subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // Because a second subscribeOn(mainThread) sits below this doOnSubscribe, this
                    // callback and callBack.start() run on the main thread, while the first
                    // subscribeOn still subscribes the source on io.
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (callBack != null) {
                            callBack.start();
                        }
                        LogUtils.d("doOnSubscribe（Okhttp）：" + Thread.currentThread().getName());
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())//之后的map在io线程执行
                .map(new Function<T, T>() {
                    @Override
                    public T apply(T t) throws Exception {
                        if (callBack != null) {
                            callBack.doInAsync(t);
                        }
                        if (BuildConfig.DEBUG) {
                            LogUtils.d("doInAsync（Okhttp）：" + Thread.currentThread().getName());
                        }
                        return t;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        if (callBack != null) {
                            callBack.addDisposable(d);

                        }
                    }

                    @Override
                    public void onNext(@NonNull T t) {
                        if (BuildConfig.DEBUG) {
                            LogUtils.d("result（Okhttp）：" + Thread.currentThread().getName());
                        }
                        if (callBack != null) {
                            callBack.success(t);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (BuildConfig.DEBUG) {
                            // In debug builds the error body of an HTTP error is read and logged.
                            // Reading consumes the body, and an IOException while reading is only
                            // printed.
                            if (e instanceof HttpException) {
                                ResponseBody body = ((HttpException) e).response().errorBody();
                                try {
                                    LogUtils.d("onError（Okhttp）： " + body.string() + " status=");
                                } catch (IOException IOe) {
                                    IOe.printStackTrace();
                                }
                            }
                        }
                        if (callBack != null) {
                            // The failure payload is the same fixed text for every error, whether
                            // or not it carries an HTTP status.
                            callBack.failure("{\"resultCode\":1,\"message\":\"超时\"}");

                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns an Observable that, on each subscription, calls callBack.start() and then emits one
     * empty string and completes.
     */
    private Observable<String> start(final HttpCallBack callBack) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                if (callBack != null) {
                    callBack.start();
                }
                emitter.onNext("");
                emitter.onComplete();
            }
        });
    }

}

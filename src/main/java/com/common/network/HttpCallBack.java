/*
 * Callback contract for one HTTP request: lifecycle hooks receive the typed result, and
 * addDisposable hands over the RxJava subscription so the caller can dispose of it.
 */
package com.common.network;

import io.reactivex.disposables.Disposable;

/**
 * What ApiManager reports a request's course to: start on subscribe, doInAsync on the io thread,
 * success or failure on the main thread.
 */
public interface HttpCallBack<T> {

    void start();

    void doInAsync(T data);

    void success(T data);

    void failure(T data);

    void addDisposable(Disposable disposable);

    boolean needNotGoLogin();
}

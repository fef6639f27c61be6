/*
 * Base presenter that collects RxJava disposables so detach can cancel every pending request at
 * once. NoDialogHttpCallBack is an inner class, so each callback registers its disposable with the
 * enclosing presenter through addSubscribe.
 */
package com.common.base;

import android.util.Log;

import com.common.network.HttpCallBack;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BasePresenter
{
    private CompositeDisposable mSubscription;

    protected static final String TAG = "BasePresenter";

    /**
     * Supplies empty start, doInAsync and failure handlers and answers false to needNotGoLogin;
     * subclasses still implement the remaining HttpCallBack methods.
     */
    public abstract class NoDialogHttpCallBack<T> implements HttpCallBack<T>
    {
        @Override
        public void start() {

        }

        @Override
        public void doInAsync(T data)
        {
        }

        @Override
        public void failure(T data) {

        }

        @Override
        public void addDisposable(Disposable disposable) {
            addSubscribe(disposable);
        }

        @Override
        public boolean needNotGoLogin() {
            return false;
        }
    }

    protected void addSubscribe(Disposable disposable)
    {
        // Creates the container lazily, and again after detach has nulled it.
        if (mSubscription == null)
        {
            mSubscription = new CompositeDisposable();
        }
        mSubscription.add(disposable);
    }

    //解绑控制器
    protected void detach()
    {
        if (null != mSubscription && !mSubscription.isDisposed())
        {
            // clear disposes every held disposable; nulling the field makes the next addSubscribe
            // start a new container.
            mSubscription.clear();
            mSubscription = null;
            Log.e(TAG, "unSubscribe: mSubscription null");
        }
    }
}

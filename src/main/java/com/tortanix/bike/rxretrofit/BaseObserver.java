/*
 * Base observer for one-shot requests. onSubscribe keeps the Disposable and shows a progress
 * dialog, and the first onNext or onError closes the dialog, disposes the subscription, then calls
 * the subclass's onSuccess or onFailure. Dialog work happens only when a context is given, and
 * that context must be an Activity because it is cast for runOnUiThread.
 */
package com.tortanix.bike.rxretrofit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.Nullable;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {
    private Context context;
    private ProgressDialog progressDialog;
    private Disposable disposable;

    public BaseObserver(@Nullable Context context) {
        this.context = context;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Stored before onRequestStart so that onRequestEnd, which RxJava calls only after
        // onSubscribe, has a subscription to dispose.
        disposable = d;
        onRequestStart();
    }

    @Override
    public void onNext(T t) {
        onRequestEnd();
        // Exceptions from onSuccess are printed and swallowed, so they never turn into an onError
        // call.
        try {
            onSuccess(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {
        onRequestEnd();
        try {
            onFailure(e);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    private void onRequestStart() {
        showProgressDialog();
    }

    private void onRequestEnd() {
        closeProgressDialog();
        // Disposing on the first item drops any later items.
        disposable.dispose();
        // 请求网络结束
    }


    // 初始化显示Dialog
    private void showProgressDialog() {
        if (context != null) {
            returnToMainThread(new CustomInterface() {
                @Override
                void runMainThread() {
                    progressDialog = ProgressDialog.show(context, "", "请稍候...");
                }
            });
        }
    }

    // 隐藏Dialog
    private void closeProgressDialog() {
        if (context != null) {
            returnToMainThread(new CustomInterface() {
                @Override
                void runMainThread() {
                    // Both dialog tasks go through runOnUiThread, which runs them at once on the
                    // UI thread and queues them in call order otherwise.
                    progressDialog.cancel();
                }
            });
        }
    }

    // 子线程回调到主线程
    private void returnToMainThread(final CustomInterface customInterface) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (customInterface != null) {
                    customInterface.runMainThread();
                }
            }
        });
    }

    abstract static class CustomInterface {
        abstract void runMainThread();
    }

    protected abstract void onSuccess(T t) throws Exception;

    protected abstract void onFailure(Throwable e) throws Exception;
}

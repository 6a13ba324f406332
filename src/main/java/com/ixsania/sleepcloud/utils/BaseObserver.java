/*
 * Observer base whose onSubscribe adds each subscription's Disposable to a CompositeDisposable
 * supplied by the caller, so disposing that composite cancels every request; subclasses implement
 * onNext, onError and onComplete.
 */
package com.ixsania.sleepcloud.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 订阅加入调用方的 CompositeDisposable, 页面销毁时统一取消
 */
public abstract class BaseObserver<T> implements Observer<T> {

    private final CompositeDisposable compositeDisposable;

    public BaseObserver(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onSubscribe(Disposable d) {
        compositeDisposable.add(d);
    }
}

package com.tortanix.bike.rxbus;

import androidx.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.IdentityHashMap;
import java.util.List;

/**
 *  发送接收消息类
 */
public class RxBus {
    // 主题,防止粘性事件的产生，这里使用PublishSubject
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();
    /**
     * Keyed by the subscriber instance itself, so unRegister disposes only the subscriptions of
     * that instance, and other live instances of its class keep theirs.
     */
    private IdentityHashMap<Object, CompositeDisposable> mSubscriptionMap;

    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance to other threads.
     */
    private static volatile RxBus instance;
    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(@NonNull Object o) {
        // PublishSubject replays nothing, so an event posted while nobody is subscribed is dropped
        // rather than queued.
        if (mBus.hasObservers()) {
            mBus.onNext(o);
        }
    }

    public void post(@NonNull List<Object> list) {
        if (mBus.hasObservers()) {
            mBus.onNext(list);
        }
    }

    /**
     *   订阅指定类型的消息，类型必须和post类型一致
     *   被观察者经过IO线程处理，回调于主线程
     * @param clz 类型
     * @param onNext 回调
     * @param <T> 泛型
     * @return 订阅
     */
    public <T> Disposable register(Class<T> clz, Consumer<T> onNext) {
        // ofType matches with isInstance, so subscribers to a supertype also receive subclass
        // events. Work upstream runs on the io scheduler, and onNext is called on the main thread.
        return mBus.ofType(clz).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(onNext);
    }


    public void addSubscription(Object o, Disposable subscription) {
        if (mSubscriptionMap == null) {
            mSubscriptionMap = new IdentityHashMap<>();
        }
        Object key = o;
        if (mSubscriptionMap.get(key) != null) {
            mSubscriptionMap.get(key).add(subscription);
        } else {
            CompositeDisposable disposables = new CompositeDisposable();
            disposables.add(subscription);
            mSubscriptionMap.put(key, disposables);
        }
    }

    /**
     * This is a no-op when nothing was ever added for this object. Otherwise it disposes the
     * subscriptions and removes the entry, so a later addSubscription starts a new
     * CompositeDisposable.
     */
    public void unRegister(Object o) {
        if (mSubscriptionMap == null) {
            return;
        }
        Object key = o;
        if (!mSubscriptionMap.containsKey(key)) {
            return;
        }
        if (mSubscriptionMap.get(key) != null) {
            mSubscriptionMap.get(key).dispose();
        }
        mSubscriptionMap.remove(key);
    }
}

/*
 * Runs a once-per-second countdown bound to an activity's lifetime and reports each remaining
 * value, and then the end, to an OnCountDownCallback.
 */
package com.zenbetra.integralwall.utils;

import com.zenbetra.integralwall.base.BaseActivity;
import com.zenbetra.integralwall.model.OnCountDownCallback;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CountDownUtil {

    /**
     * interval starts at 0 with no delay and take(time + 1) keeps time + 1 ticks, which map turns
     * into time down to 0. For time 3 the callback gets 3, 2, 1 and 0 at 0, 1, 2 and 3 seconds,
     * then onCompleted.
     */
    public static void start(final BaseActivity activity, final int time, final OnCountDownCallback callback) {
        Observable.interval(0, 1, TimeUnit.SECONDS).take(time + 1)
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        return time - aLong.intValue();
                    }
                })
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        if (callback != null) {
                            callback.onCompleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.error("countDown onError", e);
                        if (callback != null) {
                            callback.onCompleted();
                        }
                    }

                    @Override
                    public void onNext(Integer integer) {
                        showCount(integer);
                    }

                    void showCount(Integer count) {
                        if (callback != null) {
                            callback.onCount(count);
                        }
                    }
                });
    }
}

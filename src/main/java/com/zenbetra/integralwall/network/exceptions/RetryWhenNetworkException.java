/*
 * Supplies the retry rule for an RxJava retryWhen chain. Each error from upstream is paired with
 * an attempt number from 1 to maxRetries+1. A connection, socket or timeout error on an attempt
 * before the last becomes a delay timer. Any other error, or any error on the last attempt, is
 * passed on as an error.
 */
package com.zenbetra.integralwall.network.exceptions;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class RetryWhenNetworkException implements Func1<Observable<? extends Throwable>,Observable<?>> {

    /**
     * The no-argument constructor keeps all three defaults; the two-argument constructor keeps the
     * 1000 ms increment.
     */
    private int maxRetries=3;
    private long retryDelayMillis=2000;
    private long retryIncrementMillis=1000;

    public RetryWhenNetworkException() {
    }
    public RetryWhenNetworkException(int maxRetries,long retryDelayMillis){
        this.maxRetries=maxRetries;
        this.retryDelayMillis=retryDelayMillis;
    }

    public RetryWhenNetworkException(int maxRetries,long retryDelayMillis,long retryIncrementMillis){
        this.maxRetries=maxRetries;
        this.retryDelayMillis=retryDelayMillis;
        this.retryIncrementMillis=retryIncrementMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> observable) {
        //可观察到失败的重试逻辑，如果出现的异常达到最大重试次数，则不再重试
        return observable.zipWith(Observable.range(1,maxRetries+1),new Func2<Throwable, Integer, Wrapper>() {
            @Override
            public Wrapper call(Throwable throwable, Integer integer) {
                return new Wrapper(throwable,integer);
            }
        }).flatMap(new Func1<Wrapper, Observable<?>>() {
            @Override
            public Observable<?> call(Wrapper wrapper) {
                // With the defaults (3, 2000, 1000), attempts 1, 2 and 3 wait 2000, 3000 and 4000
                // ms; attempt 4 fails the condition and its error is emitted.
                if ((wrapper.error instanceof ConnectException
                        ||wrapper.error instanceof SocketTimeoutException
                        ||wrapper.error instanceof TimeoutException
                        ||wrapper.error instanceof SocketException)
                        &&wrapper.attempt<maxRetries+1){
                    // Under retryWhen, the timer's single emission resubscribes to the source once
                    // the delay ends.
                    return Observable.timer(retryDelayMillis+(wrapper.attempt-1)*retryIncrementMillis,TimeUnit.MILLISECONDS);
                }
                return Observable.error(wrapper.error);
            }
        });

    }
    private class Wrapper {
        private int attempt;
        private Throwable error;

        public Wrapper(Throwable error, int attempt) {
            this.attempt = attempt;
            this.error = error;
        }
    }
}

/*
 * Base RxJava subscriber for network calls. onError sorts any failure into one HttpTimeException
 * and passes it to the subclass's onHttpError. onNext is left to the subclass, and onCompleted
 * does nothing.
 */
package com.zenbetra.integralwall.network.retrofit;

import com.zenbetra.integralwall.network.exceptions.HttpTimeException;
import com.zenbetra.integralwall.utils.AppUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Turns every failure into HttpTimeException and hands it to onHttpError.
 */
public abstract class NetWorkSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        HttpTimeException error;
        if (e instanceof HttpTimeException) {
            error = (HttpTimeException) e;
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // The HTTP status, such as 404, is passed as the code, together with the raw error
            // body, or null when the body cannot be read.
            error = new HttpTimeException(httpException.code(), errorBody(httpException), null);
        } else if (e instanceof SocketTimeoutException || e instanceof TimeoutException) {
            error = new HttpTimeException(-1, "网络连接超时");
        } else if (e instanceof IOException) {
            error = new HttpTimeException(-1, "网络连接失败，请检查网络");
        } else {
            error = new HttpTimeException(-1, AppUtil.getErrorMessage(e));
        }
        onHttpError(error);
    }

    /**
     * Returns null when the response or its error body is missing or reading fails; string() also
     * consumes the body, so it can be read only once.
     */
    private static String errorBody(HttpException e) {
        try {
            return e.response().errorBody().string();
        } catch (Exception ex) {
            return null;
        }
    }

    protected abstract void onHttpError(HttpTimeException e);
}

package com.zenbetra.integralwall.network.file.listener;

import com.zenbetra.integralwall.network.exceptions.HttpTimeException;

/**
 * Callbacks of a file transfer, all on the main thread. onNext gets the finished task.
 */
public abstract class HttpProgressOnNextListener {

    public abstract void onNext(Object model);

    public void onStart() {
    }

    public void onError(HttpTimeException e) {
    }

    public void onComplete() {
    }

    public void updateProgress(long readLength, long countLength) {
    }
}

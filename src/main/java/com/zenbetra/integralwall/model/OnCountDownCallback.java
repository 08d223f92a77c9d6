/*
 * Countdown listener; onCount is optional and empty by default, onCompleted is required.
 */
package com.zenbetra.integralwall.model;

public abstract class OnCountDownCallback {
    public void onCount(int second) {
    }

    public abstract void onCompleted();
}

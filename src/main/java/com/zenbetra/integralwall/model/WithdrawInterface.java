/*
 * JavaScript bridge for WithdrawActivity; the page can only call back, which finishes the activity
 * if the weak reference still holds it and otherwise does nothing.
 */
package com.zenbetra.integralwall.model;

import android.webkit.JavascriptInterface;

import com.zenbetra.integralwall.activitys.WithdrawActivity;

import java.lang.ref.WeakReference;

public class WithdrawInterface {

    private final WeakReference<WithdrawActivity> weakAct;

    public WithdrawInterface(WithdrawActivity activity) {
        weakAct = new WeakReference<>(activity);
    }

    @JavascriptInterface
    @NotProguard
    public void back() {
        if(weakAct == null || weakAct.get() == null)
            return;
        weakAct.get().finish();
    }
}

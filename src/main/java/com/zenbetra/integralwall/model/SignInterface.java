/*
 * JavaScript bridge for SignActivity whose only call, back, closes the screen; it holds the
 * activity weakly and does nothing once it is gone.
 */
package com.zenbetra.integralwall.model;

import android.webkit.JavascriptInterface;

import com.zenbetra.integralwall.activitys.SignActivity;

import java.lang.ref.WeakReference;

public class SignInterface {

    private final WeakReference<SignActivity> weakAct;

    public SignInterface(SignActivity activity) {
        weakAct = new WeakReference<>(activity);
    }

    @JavascriptInterface
    @NotProguard
    public void back() {
        if (weakAct == null || weakAct.get() == null)
            return;
        weakAct.get().finish();
    }
}

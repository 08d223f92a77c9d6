/*
 * JavaScript bridge that lets a page in BindMobileActivity close the screen or pass back a bind
 * result; calls do nothing once the weakly held activity is gone.
 */
package com.zenbetra.integralwall.model;

import android.webkit.JavascriptInterface;

import com.zenbetra.integralwall.activitys.BindMobileActivity;

import java.lang.ref.WeakReference;

public class BindMobileInterface {

    private final WeakReference<BindMobileActivity> weakAct;

    public BindMobileInterface(BindMobileActivity activity) {
        weakAct = new WeakReference<>(activity);
    }

    @JavascriptInterface
    @NotProguard
    public void back() {
        if(weakAct == null || weakAct.get() == null)
            return;
        weakAct.get().finish();
    }

    @JavascriptInterface
    @NotProguard
    public void toHome(String data) {
        if(weakAct == null || weakAct.get() == null)
            return;
        BindMobileActivity activity = weakAct.get();
        // Bridge calls arrive on a WebView background thread, so the result is handled on the UI
        // thread.
        activity.runOnUiThread(() -> activity.handleBindResponse(data));
    }
}

/*
 * JavaScript bridge for InvitationOtherActivity: the page can open a share dialog with a data
 * string or close the screen. Both calls do nothing once the weakly held activity is gone.
 */
package com.zenbetra.integralwall.model;

import android.webkit.JavascriptInterface;

import com.zenbetra.integralwall.activitys.InvitationOtherActivity;

import java.lang.ref.WeakReference;

public class InvitationOtherInterface {

    private final WeakReference<InvitationOtherActivity> weakAct;

    public InvitationOtherInterface(InvitationOtherActivity activity) {
        weakAct = new WeakReference<>(activity);
    }

    @JavascriptInterface
    @NotProguard
    public void share(String data) {
        if(weakAct == null || weakAct.get() == null)
            return;
        InvitationOtherActivity invitationOtherActivity = weakAct.get();
        // Bridge methods run on a WebView background thread, so the dialog is shown through
        // runOnUiThread.
        invitationOtherActivity.runOnUiThread(() ->
                invitationOtherActivity.showShareDialog(data));
    }

    @JavascriptInterface
    @NotProguard
    public void back() {
        if(weakAct == null || weakAct.get() == null)
            return;
        weakAct.get().finish();
    }
}

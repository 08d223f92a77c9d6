/*
 * Bridge between NoticeTaskActivity's web page and the app. The page can close the screen, ask for
 * a UI refresh, which posts an RxBus event, or open another screen: bind mobile, eggs wall play,
 * invitation, normal task, withdraw or sign. refushPage works in the other direction and runs the
 * page's refushPage function. Each method returns without effect once the weakly held activity is
 * gone. Screen openings and the event post run on the UI thread because bridge calls arrive on a
 * WebView background thread.
 */
package com.zenbetra.integralwall.model;

import android.webkit.JavascriptInterface;

import com.zenbetra.integralwall.activitys.BindMobileActivity;
import com.zenbetra.integralwall.activitys.EggsWallPlayActivity;
import com.zenbetra.integralwall.activitys.InvitationOtherActivity;
import com.zenbetra.integralwall.activitys.NormalTaskActivity;
import com.zenbetra.integralwall.activitys.NoticeTaskActivity;
import com.zenbetra.integralwall.activitys.SignActivity;
import com.zenbetra.integralwall.activitys.WithdrawActivity;
import com.zenbetra.integralwall.event.DefaultEvent;
import com.zenbetra.integralwall.utils.RxBus;

import java.lang.ref.WeakReference;

public class NoticeTaskInterface {

    private final WeakReference<NoticeTaskActivity> weakAct;

    public NoticeTaskInterface(NoticeTaskActivity activity) {
        weakAct = new WeakReference<>(activity);
    }

    @JavascriptInterface
    @NotProguard
    public void back() {
        if (weakAct == null || weakAct.get() == null)
            return;
        weakAct.get().finish();
    }

    @NotProguard
    public void refushPage() {
        if (weakAct != null && weakAct.get() != null && weakAct.get().getAgentWeb() != null) {
            weakAct.get().getAgentWeb().getJsEntraceAccess().quickCallJs("refushPage");
        }
    }

    @JavascriptInterface
    @NotProguard
    public void refreshUI() {
        if (weakAct == null || weakAct.get() == null)
            return;

        // Posts a DefaultEvent with code 4115 on the shared RxBus; subscribers that match this
        // code do the actual refresh.
        weakAct.get().runOnUiThread(() -> RxBus.getInstance().post(new DefaultEvent(4115)));
    }

    @JavascriptInterface
    @NotProguard
    public void toBindMobile() {
        if (weakAct == null || weakAct.get() == null)
            return;
        NoticeTaskActivity activity = weakAct.get();
        // Each to... method opens its screen through openActivity on the UI thread with no extras.
        activity.runOnUiThread(() -> activity.openActivity(BindMobileActivity.class));
    }

    @JavascriptInterface
    @NotProguard
    public void toEggsWallPlay() {
        if (weakAct == null || weakAct.get() == null)
            return;
        NoticeTaskActivity activity = weakAct.get();
        activity.runOnUiThread(() -> activity.openActivity(EggsWallPlayActivity.class));

    }

    @JavascriptInterface
    @NotProguard
    public void toInvitaionOther() {
        if (weakAct == null || weakAct.get() == null)
            return;

        NoticeTaskActivity activity = weakAct.get();
        activity.runOnUiThread(() -> activity.openActivity(InvitationOtherActivity.class));
    }

    @JavascriptInterface
    @NotProguard
    public void toNormalTask() {
        if (weakAct == null || weakAct.get() == null)
            return;

        NoticeTaskActivity activity = weakAct.get();
        activity.runOnUiThread(() -> activity.openActivity(NormalTaskActivity.class));
    }

    @JavascriptInterface
    @NotProguard
    public void toWithDraw() {
        if (weakAct == null || weakAct.get() == null)
            return;

        NoticeTaskActivity activity = weakAct.get();
        activity.runOnUiThread(() -> activity.openActivity(WithdrawActivity.class));
    }

    @JavascriptInterface
    @NotProguard
    public void toSign() {
        if (weakAct == null || weakAct.get() == null)
            return;

        NoticeTaskActivity activity = weakAct.get();
        activity.runOnUiThread(() -> activity.openActivity(SignActivity.class));
    }

}

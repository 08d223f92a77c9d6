/*
 * Shows the invite page with an InvitationOtherInterface as its "app" object. showShareDialog
 * turns JSON share data into a plain-text share sent through the system chooser.
 */
package com.zenbetra.integralwall.activitys;

import android.content.Intent;

import com.zenbetra.integralwall.model.InvitationOtherInterface;
import com.zenbetra.integralwall.utils.GsonUtil;

/**
 * Activity：邀请好友
 */
public class InvitationOtherActivity extends BaseWebActivity {
    /**
     * Created with the activity itself and kept in a field, so each rebuild of the web view adds
     * the same object.
     */
    private final InvitationOtherInterface jsInterface = new InvitationOtherInterface(this);

    @Override
    protected String getUrl() {
        return "https://app.example/webview/invite/invite.html";
    }

    @Override
    protected Object getJsInterface() {
        return jsInterface;
    }

    /**
     * 用系统分享打开网页给的分享内容(JSON：title、text、link)
     */
    public void showShareDialog(String data) {
        ShareContent share = GsonUtil.fromJson(data, ShareContent.class);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, share.title);
        // The subject is the title; the body is the text and the link joined by one space, e.g.
        // text "Come play" and link "u" give "Come play u".
        intent.putExtra(Intent.EXTRA_TEXT, share.text + " " + share.link);
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * 网页给的分享内容
     */
    static class ShareContent {
        String title;
        String text;
        String link;
    }
}

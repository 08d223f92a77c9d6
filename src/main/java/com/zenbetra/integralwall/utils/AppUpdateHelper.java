/*
 * Puts download progress behind one interface with two displays: a progress dialog or a status-bar
 * notification, chosen once in the constructor. Only the chosen display object is created, so
 * every method branches on the same flag while the other field stays null. Callers create it, call
 * show, feed updateProgress, then call dismiss or dismissOnComplete, which behave identically.
 */
package com.zenbetra.integralwall.utils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenbetra.integralwall.base.BaseActivity;

public class AppUpdateHelper {

    private static final String CHANNEL_ID = "channel_1";
    private static final String CHANNEL_NAME = "channel_name_1";

    private MaterialDialog dialog;
    private AppUpdateNotificationHelper notificationHelper;
    private boolean showDialog = false;

    public AppUpdateHelper(BaseActivity context, boolean showDialog) {
        this.showDialog = showDialog;
        if (showDialog) {
            dialog = DialogUtil.createProgressDialog(context, "下载中...");
            // Not cancelable, so the user cannot close the dialog with the back button or an
            // outside touch while the download runs.
            dialog.setCancelable(false);
        } else {
            notificationHelper = new AppUpdateNotificationHelper(CHANNEL_ID, CHANNEL_NAME, "文件下载", "下载进度:0%");
        }
    }

    public void show() {
        if (showDialog) {
            dialog.show();
        } else {
            notificationHelper.show();
        }
    }

    public void dismiss() {
        if (showDialog) {
            dialog.dismiss();
        } else {
            notificationHelper.cancel();
        }
    }

    public void dismissOnComplete() {
        if (showDialog) {
            dialog.dismiss();
        } else {
            notificationHelper.cancel();
        }
    }

    public void updateProgress(String tips, int progress) {
        if (showDialog) {
            dialog.setContent(tips);
            dialog.setProgress(progress);
        } else {
            notificationHelper.updateProgress(progress, tips);
        }
    }
}

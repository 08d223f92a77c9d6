/*
 * Shows an offered version and its text, then reports the user's choice to an
 * OnAppUpdateClickListener. Both buttons dismiss the dialog before calling the listener. The
 * listener has to be set with setOnAppUpdateClickListener before a button is clicked, because the
 * click handlers call it directly.
 */
package com.zenbetra.integralwall.view;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenbetra.integralwall.R;
import com.zenbetra.integralwall.base.BaseActivity;

/**
 * 版本更新弹窗：强制更新时不能关闭，也没有取消按钮
 */
public class AppUpdateDialog extends Dialog {
    private OnAppUpdateClickListener listener;

    public AppUpdateDialog(BaseActivity activity, final boolean forceUpdate, String versionName, String content) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_update);
        ((TextView) findViewById(R.id.tv_version)).setText(activity.getString(R.string.update_version, versionName));
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        findViewById(R.id.btn_update).setOnClickListener(v -> {
            dismiss();
            // The forceUpdate flag from construction is passed on, so the listener learns which
            // kind of download to start.
            listener.onUpdate(forceUpdate);
        });
        View cancelButton = findViewById(R.id.btn_cancel);
        if (forceUpdate) {
            // With cancelable off, the back key and outside taps cannot close the dialog, so the
            // update button is the only way out.
            setCancelable(false);
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setOnClickListener(v -> {
                dismiss();
                listener.onCancel();
            });
        }
    }

    public AppUpdateDialog setOnAppUpdateClickListener(OnAppUpdateClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnAppUpdateClickListener {
        /**
         * @param showDialog true for a forced update (downloaded under a blocking progress dialog)
         */
        void onUpdate(boolean showDialog);

        void onCancel();
    }
}

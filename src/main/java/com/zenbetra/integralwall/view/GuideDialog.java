/*
 * Title-less dialog showing a guide image; a tap on the image closes it and then calls the
 * listener given to the constructor, which must not be null. The back key or an outside tap closes
 * it without the callback.
 */
package com.zenbetra.integralwall.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zenbetra.integralwall.R;

/**
 * 新手引导：点击引导图关闭弹窗并回调
 */
public class GuideDialog extends Dialog {

    public GuideDialog(Context context, final OnImagePlayClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_guide);
        findViewById(R.id.iv_guide).setOnClickListener(v -> {
            dismiss();
            listener.onImagePlayClick();
        });
    }

    public interface OnImagePlayClickListener {
        void onImagePlayClick();
    }
}

/*
 * Builds, without showing it, a MaterialDialog with a determinate progress bar whose maximum is
 * 100; callers set the progress within that range.
 */
package com.zenbetra.integralwall.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtil {

    private DialogUtil() {
    }

    /**
     * 进度框，进度 0-100
     */
    public static MaterialDialog createProgressDialog(Context context, String content) {
        return new MaterialDialog.Builder(context)
                .content(content)
                .progress(false, 100)
                .build();
    }
}

/*
 * Shows a plain Toasty toast, doing nothing when the message is null or empty or the context is
 * null.
 */
package com.zenbetra.integralwall.utils;

import android.content.Context;
import android.text.TextUtils;

import es.dmoral.toasty.Toasty;

public final class ToastUtil {
    private ToastUtil() {

    }

    private static final boolean enabled = true;

    public static void show(Context context, String message) {
        if (!TextUtils.isEmpty(message) && context != null) {
            Toasty.normal(context, message).show();
        }
    }
}

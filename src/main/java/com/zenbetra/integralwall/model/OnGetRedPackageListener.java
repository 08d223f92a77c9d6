/*
 * Single-method callback that hands a Dialog to onGot.
 */
package com.zenbetra.integralwall.model;

import android.app.Dialog;

public interface OnGetRedPackageListener {
    void onGot(Dialog dialog);
}

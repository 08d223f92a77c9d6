/*
 * The red-package dialog with the invitation title; all behavior comes from RedPackageDialog.
 */
package com.zenbetra.integralwall.view;

import android.content.Context;

import com.zenbetra.integralwall.R;

/**
 * 邀请红包
 */
public class InviteRedPackageDialog extends RedPackageDialog<InviteRedPackageDialog> {

    public InviteRedPackageDialog(Context context) {
        super(context, R.string.invite_red_package);
    }
}

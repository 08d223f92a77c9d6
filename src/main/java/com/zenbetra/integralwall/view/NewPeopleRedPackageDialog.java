/*
 * The red-package dialog with the new-user title; it adds nothing else to RedPackageDialog.
 */
package com.zenbetra.integralwall.view;

import android.content.Context;

import com.zenbetra.integralwall.R;

/**
 * 新人红包
 */
public class NewPeopleRedPackageDialog extends RedPackageDialog<NewPeopleRedPackageDialog> {

    public NewPeopleRedPackageDialog(Context context) {
        super(context, R.string.new_people_red_package);
    }
}

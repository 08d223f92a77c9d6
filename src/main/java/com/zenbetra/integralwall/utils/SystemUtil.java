/*
 * Reports whether a package is installed by scanning every installed package for an exact name
 * match.
 */
package com.zenbetra.integralwall.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class SystemUtil {
    public static boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> pis = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi : pis) {
            if (pi.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Static helpers around the running app: process name, manifest meta-data and channel, error text,
 * comparing the installed versionName with an offered one, the app label, and starting the system
 * installer for a downloaded APK through a FileProvider. The methods that take no Context use the
 * AppContext singleton.
 */
package com.zenbetra.integralwall.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.zenbetra.integralwall.AppContext;

import java.io.File;
import java.util.List;

public class AppUtil {
    /**
     * Has to equal the authority of the FileProvider declared in the manifest, or getUriForFile
     * cannot map the file.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.zenbetra.integralwall.fileprovider";

    private AppUtil() {
    }

    /**
     * 当前进程名，找不到时为 null
     */
    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated the same as finding no matching
        // pid.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * Manifest 中 application 的 meta-data，没有时为 null。数字值也以字符串返回。
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // aapt stores a numeric-looking value as a number, so it is read as Object.
            Object value = metaData == null ? null : metaData.get(key);
            // For example, a value 1001 stored as an Integer comes back as the string 1001.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 渠道号（meta-data UMENG_CHANNEL）
     */
    public static String getChannelId() {
        return getMetaData(AppContext.getInstance(), "UMENG_CHANNEL");
    }

    public static String getErrorMessage(Throwable e) {
        // A null message and an empty message both give the fixed unknown-error text.
        return TextUtils.isEmpty(e.getMessage()) ? "未知错误" : e.getMessage();
    }

    /**
     * 比较已安装版本与 versionName（按点分隔的数字逐段比较）：
     * 已安装版本较旧时为负数，相同为 0，较新为正数
     */
    public static int compareVersion(Context context, String versionName) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
        // Parts are compared as integers, not as text. Installed 1.2 against 1.10 compares 2 with
        // 10 and returns -1, and 1.0.6 against 1.0.7 returns -1 at the third part. Only -1, 0 or 1
        // come back. A part that is not a plain integer, such as 0-beta, makes parseInt throw
        // NumberFormatException.
        String[] a = installed.split("\\.");
        String[] b = versionName.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so 1.0 equals 1.0.0.
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * 应用名称
     */
    public static String getAppName() {
        Context context = AppContext.getInstance();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 打开系统安装界面安装 apk（通过 InstallApkFileProvider 共享文件）
     */
    public static void installApk(File file) {
        Context context = AppContext.getInstance();
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK is required because the
        // start comes from an application context rather than an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

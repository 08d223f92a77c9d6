package com.zenbetra.integralwall.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.zenbetra.integralwall.AppContext;

/**
 * 登录时上报的设备信息
 */
public class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * 设备型号
     */
    public static String getDevice() {
        return Build.MODEL;
    }

    /**
     * 设备标识（ANDROID_ID）
     */
    public static String getIdentifier() {
        return androidId(AppContext.getInstance());
    }

    /**
     * 设备序列号：Build.SERIAL needs a permission from Android O on, so ANDROID_ID stands for it.
     */
    public static String getPhoneSerial(Context context) {
        return androidId(context);
    }

    /**
     * 厂商 型号 Android 版本，例如 "Xiaomi MI 8 Android 9"
     */
    public static String getPhoneInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    private static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

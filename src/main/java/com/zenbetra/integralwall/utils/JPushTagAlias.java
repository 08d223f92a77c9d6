/*
 * Every call goes through the AppContext singleton. setAlias and the two result handlers are
 * linked only by the sequence number, which the handlers log with each outcome so a result can be
 * matched with the request that caused it.
 */
package com.zenbetra.integralwall.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.zenbetra.integralwall.AppContext;

/**
 * 极光推送的开关、别名设置，以及标签/别名操作结果的处理
 */
public class JPushTagAlias {
    /**
     * Sequence number of the last alias operation; each call uses a new one.
     */
    private static int sequence = 0;

    private JPushTagAlias() {
    }

    public static void stopPush() {
        JPushInterface.stopPush(AppContext.getInstance());
    }

    public static void resumePush() {
        JPushInterface.resumePush(AppContext.getInstance());
    }

    public static void setAlias(String alias) {
        // Incremented before use, so the first alias request carries 1 and the next carries 2.
        sequence++;
        JPushInterface.setAlias(AppContext.getInstance(), sequence, alias);
    }

    public static void handleTagResult(Context context, JPushMessage message) {
        // An error code of 0 is success; any other code is logged as a failure together with the
        // sequence.
        if (message.getErrorCode() == 0) {
            LogUtil.info("JPush tags set: " + message.getTags() + ", sequence " + message.getSequence());
        } else {
            LogUtil.error("JPush tags failed, errorCode " + message.getErrorCode() + ", sequence " + message.getSequence());
        }
    }

    public static void handleAliasResult(Context context, JPushMessage message) {
        if (message.getErrorCode() == 0) {
            LogUtil.info("JPush alias set: " + message.getAlias() + ", sequence " + message.getSequence());
        } else {
            LogUtil.error("JPush alias failed, errorCode " + message.getErrorCode() + ", sequence " + message.getSequence());
        }
    }
}

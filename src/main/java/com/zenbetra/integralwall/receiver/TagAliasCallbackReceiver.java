/*
 * Receives JPush results for tag and alias operations and passes each one, with its context, to
 * the matching static handler in JPushTagAlias without inspecting it.
 */
package com.zenbetra.integralwall.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.zenbetra.integralwall.utils.JPushTagAlias;

public class TagAliasCallbackReceiver extends JPushMessageReceiver {
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushTagAlias.handleTagResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushTagAlias.handleAliasResult(context, jPushMessage);
    }
}

/*
 * Posts the same DefaultEvent on RxBus for every broadcast it receives, without looking at the
 * intent's action or package, so listeners cannot tell an install from a removal.
 */
package com.zenbetra.integralwall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenbetra.integralwall.event.DefaultEvent;
import com.zenbetra.integralwall.utils.RxBus;

/**
 * 应用安装、卸载、替换的广播，转为事件 4116
 */
public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RxBus.getInstance().post(new DefaultEvent(4116));
    }
}

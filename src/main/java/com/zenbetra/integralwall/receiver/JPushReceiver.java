/*
 * Handles JPush custom messages and notification taps. A message for a logged-out user has its
 * notification removed, while for a logged-in user it becomes an RxBus event. A tapped
 * notification is cleared and, only when logged in, opens MainActivity.
 */
package com.zenbetra.integralwall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.zenbetra.integralwall.activitys.MainActivity;
import com.zenbetra.integralwall.cache.UserCache;
import com.zenbetra.integralwall.event.DefaultEvent;
import com.zenbetra.integralwall.utils.RxBus;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // Login state is read from UserCache when the broadcast arrives, so the same message
            // is handled differently before and after login.
            if(!UserCache.isLogin()){
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                JPushInterface.clearNotificationById(context, notifactionId);
            } else {
                RxBus.getInstance().post(new DefaultEvent(4102));
            }
        } else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            JPushInterface.clearNotificationById(context, notifactionId);
            if(UserCache.isLogin()){
                Intent toMain = new Intent(context, MainActivity.class);
                // NEW_TASK is needed because a receiver context has no activity task; CLEAR_TOP
                // reuses an existing MainActivity by finishing the activities above it.
                toMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(toMain);
            }
        }
    }
}

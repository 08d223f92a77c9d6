// Stand-in for the JPush SDK's JPushMessageReceiver: turns the stand-in's operation-result broadcast into callbacks.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        ArrayList<String> tagList = intent.getStringArrayListExtra(JPushInterface.EXTRA_TAGS);
        Set<String> tags = tagList == null ? null : new LinkedHashSet<String>(tagList);
        JPushMessage message = new JPushMessage(intent.getStringExtra(JPushInterface.EXTRA_ALIAS), tags,
                intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0), intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0));
        if (JPushInterface.OP_TAGS.equals(intent.getStringExtra(JPushInterface.EXTRA_OP_TYPE))) {
            onTagOperatorResult(context, message);
        } else {
            onAliasOperatorResult(context, message);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}

/*
 * Posts and updates a single progress notification for the update download. On Android O and later
 * the constructor registers a low-importance channel and uses the platform Notification.Builder;
 * on older versions it uses NotificationCompat.Builder. show and updateProgress repeat the same
 * SDK check to pick whichever builder exists. Every post shares one fixed id, so each post
 * replaces the previous one and cancel removes it.
 */
package com.zenbetra.integralwall.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zenbetra.integralwall.AppContext;
import com.zenbetra.integralwall.R;

public class AppUpdateNotificationHelper {

    /**
     * This fixed id is shared by notify and cancel; any other notification posted with this id
     * would replace this one.
     */
    private static final int NOTIFICATION_ID = 256;

    private final Context context = AppContext.getInstance();
    private final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private Notification.Builder notificationBuilder;
    private NotificationCompat.Builder compatBuilder;

    private int progress;

    public AppUpdateNotificationHelper(String channelId, String channelName, String title, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are mandatory from O onward; IMPORTANCE_LOW shows the notification without
            // sound.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new Notification.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher).setContentText(text).setContentTitle(title)
                    .setProgress(100, 0, false);

        } else {
            compatBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_launcher).setContentText(text).setContentTitle(title)
                    .setProgress(100, 0, false);
        }
    }

    public void show() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        } else {
            notificationManager.notify(NOTIFICATION_ID, compatBuilder.build());
        }
    }

    public void updateProgress(long progress, String text) {
        // The notification is re-posted only when progress increases, so repeated values such as
        // 42 then 42 cause no extra notify. The stored value is updated either way.
        if (this.progress < (int) progress) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setContentText(text);
                notificationBuilder.setProgress(100, (int) progress, false);
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            } else {
                compatBuilder.setContentText(text);
                compatBuilder.setProgress(100, (int) progress, false);
                notificationManager.notify(NOTIFICATION_ID, compatBuilder.build());
            }
        }

        this.progress = (int) progress;
    }

    public void cancel() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}

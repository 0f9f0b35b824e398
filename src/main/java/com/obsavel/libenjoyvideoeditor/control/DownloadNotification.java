/*
 * Shows and removes a progress notification for an export, keyed by id. Calling update again with
 * the same id replaces the notification in place, and delete removes it.
 */
package com.obsavel.libenjoyvideoeditor.control;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

/**
 * Progress notification of a background export, one per export id.
 */
public class DownloadNotification {
    private static final String CHANNEL_ID = "export";

    public static void update(String title, int id, int progress) {
        Context context = ContextUtilKt.appContext;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering an existing channel id adds no second channel, so doing it on each
            // update is allowed; the title doubles as the channel name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setProgress(100, progress, false)
                .setOngoing(progress < 100);
        manager.notify(id, builder.build());
    }

    public static void delete(int id) {
        NotificationManager manager = (NotificationManager) ContextUtilKt.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}

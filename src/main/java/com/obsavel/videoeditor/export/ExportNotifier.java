/*
 * Posts or removes a single export notification. Every call uses the same id, so a new progress
 * value replaces the previous notification instead of adding another one. The application context
 * is kept so the notifier can outlive the screen that created it.
 */
package com.obsavel.videoeditor.export;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obsavel.videoeditor.bean.ExportNotifyBean;

/**
 * The export's progress notification.
 */
public class ExportNotifier {
    private static final String CHANNEL_ID = "export";
    private static final int NOTIFY_ID = 1001;
    private final Context context;
    private final NotificationManager manager;

    public ExportNotifier(Context context) {
        this.context = context.getApplicationContext();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Shows the bean's progress, or removes the notification when cancel is set. */
    public void showNotification(ExportNotifyBean bean, boolean cancel) {
        // A null bean is treated like a cancel, so passing null clears the notification.
        if (cancel || bean == null) {
            manager.cancel(NOTIFY_ID);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later require a channel. Creating one that already exists is allowed
            // and updates its name, which here comes from the bean's title.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, bean.title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(bean.title)
                .setContentText(bean.tip)
                .setProgress(100, bean.progress, false)
                .setOngoing(bean.progress < 100);
        if (bean.clsName != null) {
            // clsName is relative to the app package, so a value X opens the activity
            // com.obsavel.videoeditor.X.
            Intent intent = new Intent().setClassName(context, "com.obsavel.videoeditor." + bean.clsName);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFY_ID, builder.build());
    }
}

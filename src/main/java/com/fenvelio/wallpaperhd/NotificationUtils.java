/*
 * Wraps a Context to build notifications that carry a title, a message and a PendingIntent, all on
 * one channel id. Constructing it on API 26 or later registers that channel with default
 * importance. The NotificationManager is fetched once and cached for later calls.
 */
package com.fenvelio.wallpaperhd;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Builds the app's notifications, on its own channel from API 26.
 */
public class NotificationUtils extends ContextWrapper {
    public static final String ANDROID_CHANNEL_ID = "com.fenvelio.wallpaperhd.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "WallPaper";
    private NotificationManager mManager;

    public NotificationUtils(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            getManager().createNotificationChannel(channel);
        }
    }

    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * The Notification.Builder constructor that takes a channel id exists only from API 26;
     * getAndroidNotification builds the same notification through NotificationCompat, which
     * accepts the channel id on any version.
     */
    public Notification.Builder getAndroidChannelNotification(String message, String title, PendingIntent intent) {
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_wallpaper)
                .setContentIntent(intent);
    }

    public NotificationCompat.Builder getAndroidNotification(String message, String title, PendingIntent intent) {
        return new NotificationCompat.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_wallpaper)
                .setContentIntent(intent);
    }
}

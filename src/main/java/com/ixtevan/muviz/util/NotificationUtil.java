/*
 * Lazily creates one shared instance bound to the application context; each getNotification call
 * first registers the service channel on API 26 and newer, then builds a minimum-priority ongoing
 * notification whose tap brings HomeActivity forward.
 */
package com.ixtevan.muviz.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.HomeActivity;

/**
 * Builds the ongoing notification that AppService and ProxyService show while they run in the
 * foreground. Tapping it opens the app.
 */
public class NotificationUtil {
    /**
     * One id serves both the channel and the builder, so the notification lands in the channel
     * registered below.
     */
    private static final String CHANNEL_ID = "muviz_service";
    private static NotificationUtil _INSTANCE;
    private Context context;

    private NotificationUtil() {
    }

    /**
     * Only the first caller's context is kept; the context passed on later calls is ignored.
     */
    public static NotificationUtil getInstance(Context context) {
        if (_INSTANCE == null) {
            _INSTANCE = new NotificationUtil();
            _INSTANCE.context = context.getApplicationContext();
        }
        return _INSTANCE;
    }

    public Notification getNotification() {
        // On API 26+ a notification needs a channel; creating an existing one again is a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP reuses an
        // existing HomeActivity instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with UPDATE_CURRENT means every call returns the same PendingIntent;
        // FLAG_IMMUTABLE is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Below API 26 there are no channels, so setPriority alone keeps the notification low.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.place_holder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
    }
}

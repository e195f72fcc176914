/*
 * Static helpers that build a NotificationChannel and a Notification.Builder bound to a channel
 * id, and put an AppService in the foreground with a notification and a service type; each one
 * only passes its arguments on.
 */
package com.ixtevan.muviz.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

import com.ixtevan.muviz.service.AppService;

public final class NotificationApiWrapper {
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    /**
     * Service.startForeground rejects an id of 0; the type flags go through unchanged.
     */
    public static void startForeground(AppService appService, int id, Notification notification, int foregroundServiceType) {
        appService.startForeground(id, notification, foregroundServiceType);
    }
}

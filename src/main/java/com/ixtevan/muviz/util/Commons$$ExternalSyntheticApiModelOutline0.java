package com.ixtevan.muviz.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

import com.ixtevan.muviz.service.AppService;

/**
 * Static wrappers that build notification objects and start a foreground service with a type; they
 * need API 26 or newer, the typed start API 29.
 */
public final class Commons$$ExternalSyntheticApiModelOutline0 {
    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static Notification.Builder m(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    public static void m() {
    }

    public static void m(AppService appService, int i, Notification notification, int i2) {
        appService.startForeground(i, notification, i2);
    }

    public static void m$1() {
    }
}

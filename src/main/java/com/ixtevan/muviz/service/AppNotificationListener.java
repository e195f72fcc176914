package com.ixtevan.muviz.service;

import android.service.notification.NotificationListenerService;

/**
 * Exists so the user can grant notification access: with it, Commons.getCurrentMediaSession
 * may read the active media sessions, which tells which app is playing.
 */
public class AppNotificationListener extends NotificationListenerService {
}

/*
 * Runs the overlay as a started service: each start command maps its integer action to one
 * ServiceHelper call, or starts or stops foreground mode itself. The helper is fetched in onCreate
 * and receives configuration changes and the final teardown, so it lives as long as the service
 * does.
 */
package com.ixtevan.muviz.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.ixtevan.muviz.util.NotificationUtil;

/**
 * Hosts the overlay. Each start carries an "actionType" extra that is passed on to
 * ServiceHelper; a start without one only keeps the service (and its polling) alive.
 */
public class AppService extends Service {
    /**
     * Id of the notification that startForeground shows.
     */
    static final int NOTIFICATION_ID = 45;
    private ServiceHelper serviceHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once here, so every later command, configuration change and onDestroy reaches
        // the same helper.
        serviceHelper = ServiceHelper.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system restarts a sticky service it can deliver a null intent, which is
        // skipped.
        if (intent != null) {
            // A missing extra reads as -1 and falls to the default branch, where nothing happens.
            switch (intent.getIntExtra("actionType", -1)) {
                case ServiceHelper.HANDLE_VIEW_VISIBILITY:
                    serviceHelper.handleViewVisibility();
                    break;
                case ServiceHelper.SHOW_VIEW_FOR_ACTIVITY:
                    // The false and true flags are the only difference between the normal and the
                    // forced show request.
                    serviceHelper.showViewForActivity(false);
                    break;
                case ServiceHelper.FORCE_SHOW_VIEW_FOR_ACTIVITY:
                    serviceHelper.showViewForActivity(true);
                    break;
                case ServiceHelper.UPDATE_POSITION:
                    serviceHelper.updateVizPosition();
                    break;
                case ServiceHelper.UPDATE_RENDERER_DATA:
                    serviceHelper.updateRendererData();
                    break;
                case ServiceHelper.HIDE_VIEW_FOR_ACTIVITY:
                    serviceHelper.hideViewForActivity();
                    break;
                case ServiceHelper.START_FOREGROUND:
                    startForeground(NOTIFICATION_ID, NotificationUtil.getInstance(this).getNotification());
                    break;
                case ServiceHelper.STOP_FOREGROUND:
                    // Passing true also removes the notification shown by startForeground.
                    stopForeground(true);
                    break;
                case ServiceHelper.UPDATE_POSITION_FOR_LOCKSCREEN:
                    serviceHelper.updateVizPositionForLockScreen();
                    break;
                case ServiceHelper.HANDLE_RANDOM:
                    serviceHelper.handleRandom();
                    break;
                case ServiceHelper.UPDATE_AUDIO_RATE:
                    serviceHelper.updateAudioRate();
                    break;
                default:
                    break;
            }
        }
        // Sticky, so the system recreates the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the helper can adjust the overlay to the new configuration.
        serviceHelper.handleConfigChange(newConfig);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is torn down together with the service.
        serviceHelper.destroyHelper();
    }
}

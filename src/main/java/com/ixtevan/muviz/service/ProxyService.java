/*
 * Keeps a companion service running by ticking once a second on a handler and starting AppService
 * whenever the screen is interactive. onCreate builds the self-reposting runnable and starts it,
 * and the canRun flag decides whether each tick schedules the next. onStartCommand can promote
 * this service to the foreground with the shared notification. onDestroy halts the loop and also
 * stops AppService.
 */
package com.ixtevan.muviz.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.ixtevan.muviz.util.NotificationUtil;

public class ProxyService extends Service {
    private static final String TAG = ProxyService.class.getName();
    private final LocalBinder mBinder = new LocalBinder();
    /**
     * Milliseconds, since it is passed to postDelayed.
     */
    private static final int CHECK_INTERVAL = 1000;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * service.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private boolean canRun;

    public class LocalBinder extends Binder {
        public ProxyService getService() {
            return ProxyService.this;
        }
    }

    private PowerManager powerManager;



    @Override
    public void onCreate() {
        super.onCreate();
        runnable = new Runnable() {
            @Override
            public void run() {
                ProxyService.this.keepServiceAlive();
                // canRun is checked after the work, so stopTimer lets a running tick finish but
                // prevents it from scheduling another.
                if(canRun) {
                    handler.postDelayed(this, CHECK_INTERVAL);
                }
            }
        };
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        startTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int action = intent.getIntExtra("actionType", -1);
                // Only START_FOREGROUND promotes to foreground; a missing extra reads as -1 and is
                // ignored.
                if (action == ServiceHelper.START_FOREGROUND) {
                    startForegroundService();
                }
        }
            // ask the system to restart the service if it gets killed
        return START_STICKY;
    }

    public void startForegroundService() {
        NotificationUtil notificationUtil = NotificationUtil.getInstance(this);
        Notification notification = notificationUtil.getNotification();
        // Reuses AppService's notification id rather than a separate one.
        startForeground(AppService.NOTIFICATION_ID, notification);
    }

    // Restarts AppService every tick while the screen is on
    private void keepServiceAlive() {
        if(powerManager.isInteractive()) {
            Intent intent = new Intent(this, AppService.class);
            startService(intent);
        }
    }

    private void startTimer() {
        canRun = true;
        handler.post(runnable);
    }

    private void stopTimer() {
        canRun = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
        // Clearing canRun alone would not cancel a tick already queued; this removes it.
        handler.removeCallbacks(runnable);
        stopForeground(true);
        // Stops AppService explicitly, since the loop that kept restarting it no longer runs.
        stopService(new Intent(this, AppService.class));
    }
}

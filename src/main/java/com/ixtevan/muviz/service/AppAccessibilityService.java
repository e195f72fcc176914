/*
 * Handles each accessibility event in two independent steps. First, when SHOW_VIZ is on and the
 * event comes from a named package other than this app's own, it stores that package as
 * TOP_PACKAGE and sends a HANDLE_VIEW_VISIBILITY service call. Second, while
 * ACCESSIBILITY_TRIGGERED is set and accessibility settings report on, it clears the flag and
 * opens HomeActivity in a fresh task.
 */
package com.ixtevan.muviz.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.ixtevan.muviz.activity.HomeActivity;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.Settings;

public class AppAccessibilityService extends AccessibilityService {

    private static final String TAG = AppAccessibilityService.class.getName();

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Context ctx = getBaseContext();
        Settings settings = new Settings(getApplicationContext());
        // A null package name stays null here, so it fails the empty check below.
        String eventPackage = event.getPackageName() == null ? null : String.valueOf(event.getPackageName());

        if (settings.getBoolValue("SHOW_VIZ")
                && !Commons.isNullOrEmpty(eventPackage)
                && !"com.ixtevan.muviz".equals(eventPackage)) {
            boolean trigger = true;

            // From Android N up, with SHOW_ONLY_ON_HOMESCREEN set, system UI and active keyboard
            // events leave TOP_PACKAGE as it was; below N this filter never applies.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && settings.getBoolValue("SHOW_ONLY_ON_HOMESCREEN")
                    && ("com.android.systemui".equals(eventPackage)
                    || Commons.getActiveKeyboards(ctx).contains(eventPackage))) {
                trigger = false;
            }

            if(trigger) {
                settings.setStrValue("TOP_PACKAGE", eventPackage);
                Commons.sendServiceCall(ctx, ServiceHelper.HANDLE_VIEW_VISIBILITY);
            }
        }

        if(settings.getBoolValue("ACCESSIBILITY_TRIGGERED")
                && Commons.isAccessibilitySettingsOn(ctx)) {
            // The flag is cleared before the launch, so HomeActivity opens once per trigger rather
            // than on every later event.
            settings.setBoolValue("ACCESSIBILITY_TRIGGERED", false);

            Intent i = new Intent(ctx, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    @Override
    public void onInterrupt() {
    }
}

package com.ixtevan.muviz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.Settings;

import java.util.List;

/**
 * Registered by ServiceHelper for ACTION_PACKAGE_ADDED. A newly installed home-screen app joins
 * SHOW_ON_PKGS, so the visualizer keeps showing on the home screen after the launcher changes.
 */
public class AppModifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
            String pkg = intent.getData().getSchemeSpecificPart();
            if (Commons.retrieveLauncherPkgs(context).contains(pkg)) {
                Settings settings = new Settings(context);
                List<String> showOnPkgs = settings.getStrSet("SHOW_ON_PKGS");
                if (!showOnPkgs.contains(pkg)) {
                    showOnPkgs.add(pkg);
                    settings.setStrSet("SHOW_ON_PKGS", showOnPkgs);
                }
            }
        }
    }
}

package com.ixtevan.muviz.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.text.Spanned;

/**
 * Shows a short message over the activity, then closes it and runs the given action after the
 * delay (e.g. tells the user what to pick before a settings screen opens).
 */
public class LaunchDialog {

    public interface ActionPerformer {
        void performAction();
    }

    private final Activity activity;
    private final Handler handler = new Handler();
    private AlertDialog dialog;

    public LaunchDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(Spanned message, long delayMs, final ActionPerformer actionPerformer) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .create();
        dialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user has left the screen meanwhile: nothing to launch from.
                if (activity.isFinishing()) {
                    return;
                }
                dialog.dismiss();
                actionPerformer.performAction();
            }
        }, delayMs);
    }
}

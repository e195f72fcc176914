/*
 * Shows a request button for each of the two permissions, and disables it with a granted label
 * once that permission is given. updateViews is the one place where access is checked: it runs on
 * every resume, which covers the return from the overlay settings page, and again after the
 * microphone dialog answers. When Commons.hasRequiredAccess passes, the screen finishes, and it
 * first opens Home if Commons.checkAccess also passes.
 */
package com.ixtevan.muviz.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.util.Commons;

/**
 * Asks for the microphone (to read the playing audio) and for drawing over other apps (the
 * overlay). Goes on through the gate as soon as both are given.
 */
public class PermissionActivity extends AppActivity {

    private final int MIC_REQUEST_CODE = 1;
    private final int OVERLAY_REQUEST_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay permission is given in the system settings, so it is checked on return.
        updateViews();
    }

    public void requestMicAccess(View view) {
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MIC_REQUEST_CODE);
    }

    public void requestOverlayAccess(View view) {
        // The package: URI opens the overlay setting for this app directly rather than the list of
        // all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, OVERLAY_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked here: any answer leads to the same refresh of both
        // buttons.
        updateViews();
    }

    private void updateViews() {
        if (Commons.hasRequiredAccess(this)) {
            // finish() runs whether or not Home is started, so once both permissions are given
            // this screen closes.
            if (Commons.checkAccess(this))
                startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        boolean hasMic = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        setGiven((Button) findViewById(R.id.mic_access_btn), hasMic);
        setGiven((Button) findViewById(R.id.overlay_access_btn), Commons.isOverlayPermissionOn(this));
    }

    private void setGiven(Button button, boolean given) {
        // A granted button is disabled so that it cannot start the same request again.
        button.setEnabled(!given);
        button.setText(given ? R.string.permission_granted : R.string.permission_grant);
    }
}

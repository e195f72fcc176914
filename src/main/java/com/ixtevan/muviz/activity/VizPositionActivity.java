/*
 * Lets the user place the visualizer under, above or in the status bar, and nudge it with a
 * vertical and a horizontal slider. Each choice and offset is written to Settings at once, and
 * each change sends a service call for a position update, a renderer data update, or both. The
 * screen is rebuilt from the stored values on every resume. When nothing is stored, the default
 * depends on whether the device has on-screen navigation keys. openHomeActivity leaves the screen:
 * the first time by opening HomeActivity, and later by finishing with a result when the position
 * changed.
 */
package com.ixtevan.muviz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.service.ServiceHelper;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.DatabaseUtil;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.RandDataGenerator;
import com.ixtevan.muviz.view.VerticalSeekBar;

public class VizPositionActivity extends AppForceActivity {

    private VerticalSeekBar verticalSeekBar;
    private SeekBar horizontalSeekbar;
    private Context ctx;
    private Settings settings;
    private final String TAG = getClass().getName();
    /**
     * Position code captured at onCreate. It is compared on leaving to tell whether the choice
     * changed.
     */
    private int currentPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viz_position);
        ctx = getApplicationContext();
        settings = new Settings(ctx);
        randData = RandDataGenerator.getInstance(ctx);
        currentPos = settings.getInt("VIZ_POSITION");
        DatabaseUtil databaseUtil = new DatabaseUtil(ctx);
        databaseUtil.getLiveData();
        verticalSeekBar = findViewById(R.id.vertical_seekbar);
        horizontalSeekbar = findViewById(R.id.horizontal_seekbar);
        Commons.sendServiceCall(getBaseContext(), ServiceHelper.UPDATE_RENDERER_DATA);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();
        // initViews runs on each resume, so the choice is applied again and the service is
        // notified whenever the screen returns to the front.
        initViews();
    }

    private void initViews() {
        boolean softkeys = hasSoftKeys();
        settings.setBool("HAS_SOFT_NAV", softkeys);
        int vizPosition = settings.getInt("VIZ_POSITION", -1);
        TextView aboveTxt = findViewById(R.id.viz_position_above);
        aboveTxt.setText(Commons.fromHtml(getString(R.string.viz_pos_above)));
        TextView underTxt = findViewById(R.id.viz_position_under);
        underTxt.setText(Commons.fromHtml(getString(R.string.viz_pos_under)));
        TextView statusBarTxt = findViewById(R.id.viz_position_statusbar);
        statusBarTxt.setText(Commons.fromHtml(getString(R.string.viz_pos_statusbar)));
        // The recommended label follows the nav-key check: under with soft keys, above without.
        // This matches the default picked below when nothing is stored.
        if (softkeys) {
            TextView aboveDesc = findViewById(R.id.viz_position_above_desc);
            aboveDesc.setText(ctx.getText(R.string.viz_pos_above_description));
            TextView underDesc = findViewById(R.id.viz_position_under_desc);
            underDesc.setText(ctx.getText(R.string.recommended));
        } else {
            TextView aboveDesc = findViewById(R.id.viz_position_above_desc);
            aboveDesc.setText(ctx.getText(R.string.recommended));
            TextView underDesc = findViewById(R.id.viz_position_under_desc);
            underDesc.setText("");
        }
        initSeekbar();
        // Stored position: -1 unset, 0 under, 1 above, 2 status bar
        if (vizPosition == -1) {
            // These calls pass a null view, so the saved slider offsets are kept; only a tap
            // resets them. Any stored code outside -1 to 2 selects nothing and sends no call.
            if (softkeys) selectPositionUnder(null);
            else selectPositionAbove(null);
        } else if (vizPosition == 1) {
            selectPositionAbove(null);
        } else if (vizPosition == 0) {
            selectPositionUnder(null);
        } else if (vizPosition == 2) {
            selectPositionStatusBar(null);
        }
    }

    /**
     * Each slider spans the screen size on its axis and stores an offset from its middle, so
     * progress equals offset plus size/2. For example, height 2000 with a stored offset of -100
     * gives progress 900, and dragging to 1200 stores 200.
     */
    private void initSeekbar() {
        final int height = Commons.getDisplayHeight(getWindowManager());
        verticalSeekBar.setMax(height);
        // Progress is restored before the listener is attached, so the first setup does not write
        // it back.
        verticalSeekBar.setProgress(settings.getInt("POSITION_ADJUSTMENT_VAL") + height / 2);
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for changes made in code too, since fromUser is ignored. Every step of a
                // drag stores the offset and sends a position update.
                settings.setInt("POSITION_ADJUSTMENT_VAL", progress - height / 2);
                updateVizPosition();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final int width = Commons.getDisplayWidth(getWindowManager());
        horizontalSeekbar.setMax(width);
        // Same scheme on the horizontal axis, using the screen width.
        horizontalSeekbar.setProgress(settings.getInt("POSITION_ADJUSTMENT_VAL_X") + width / 2);
        horizontalSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.setInt("POSITION_ADJUSTMENT_VAL_X", progress - width / 2);
                updateVizPosition();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Resets both axes to a zero offset at mid-slider.
     */
    private void resetSliders() {
        // Writing 0 directly keeps the stored offset correct even when a bar is already at its
        // middle and no change is reported. Otherwise the listeners also store 0, since getMax()/2
        // equals height/2 or width/2.
        settings.setInt("POSITION_ADJUSTMENT_VAL", 0);
        verticalSeekBar.setProgress(verticalSeekBar.getMax() / 2);
        settings.setInt("POSITION_ADJUSTMENT_VAL_X", 0);
        horizontalSeekbar.setProgress(horizontalSeekbar.getMax() / 2);
    }

    /**
     * A non-null view means a user tap, which also centres both sliders. The position code is
     * stored before either service call is sent.
     */
    public void selectPositionUnder(View view) {
        if (view != null) resetSliders();
        findViewById(R.id.viz_position_statusbar_selector).setVisibility(View.INVISIBLE);
        findViewById(R.id.viz_position_above_selector).setVisibility(View.INVISIBLE);
        findViewById(R.id.viz_position_under_selector).setVisibility(View.VISIBLE);
        settings.setInt("VIZ_POSITION", 0);
        updateVizPosition();
        Commons.sendServiceCall(getBaseContext(), ServiceHelper.UPDATE_RENDERER_DATA);
    }

    /**
     * Same steps as selectPositionUnder, with code 1 and the above selector.
     */
    public void selectPositionAbove(View view) {
        if (view != null) resetSliders();
        findViewById(R.id.viz_position_above_selector).setVisibility(View.VISIBLE);
        findViewById(R.id.viz_position_under_selector).setVisibility(View.INVISIBLE);
        findViewById(R.id.viz_position_statusbar_selector).setVisibility(View.INVISIBLE);
        settings.setInt("VIZ_POSITION", 1);
        updateVizPosition();
        Commons.sendServiceCall(getBaseContext(), ServiceHelper.UPDATE_RENDERER_DATA);
    }

    /**
     * Same steps as selectPositionUnder, with code 2 and the status bar selector.
     */
    public void selectPositionStatusBar(View view) {
        if (view != null) resetSliders();
        findViewById(R.id.viz_position_statusbar_selector).setVisibility(View.VISIBLE);
        findViewById(R.id.viz_position_under_selector).setVisibility(View.INVISIBLE);
        findViewById(R.id.viz_position_above_selector).setVisibility(View.INVISIBLE);
        settings.setInt("VIZ_POSITION", 2);
        updateVizPosition();
        Commons.sendServiceCall(getBaseContext(), ServiceHelper.UPDATE_RENDERER_DATA);
    }

    /**
     * Sent on every slider step and on every selection.
     */
    private void updateVizPosition() {
        Commons.sendServiceCall(getBaseContext(), ServiceHelper.UPDATE_POSITION);
    }

    /**
     * The first time, the flag is set and HomeActivity opens without this activity finishing.
     * Later, it finishes with RESULT_OK only if the position differs from the one at
     * onCreate; slider offsets alone don't count.
     */
    public void openHomeActivity(View view) {
        if (settings.getBool("VIZ_SELECTION_SHOWN")) {
            if (currentPos != settings.getInt("VIZ_POSITION")) {
                // Otherwise the result stays at the activity default, RESULT_CANCELED.
                setResult(RESULT_OK);
            }
            finish();
        } else {
            settings.setBool("VIZ_SELECTION_SHOWN", true);
            // This screen stays under HomeActivity, and the next call takes the finishing branch.
            startActivity(new Intent(ctx, HomeActivity.class));
        }
    }

    /**
     * Compares the full display size with the size reported for the app window, and takes any gap
     * on either axis as on-screen navigation keys. For example, real 1080x2340 against 1080x2214
     * leaves a 126-pixel gap and returns true; equal sizes return false.
     */
    public boolean hasSoftKeys() {
        WindowManager windowManager = getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }
}

/*
 * Lets the user tune three visualizer settings with seek bars, writing each change to Settings as
 * the bar moves and sending service calls so the running service picks it up. The values read in
 * onCreate are kept as the old values, and onPause writes them back unless setDoneClicked ran
 * first, so leaving any other way discards the edits. onResume clears the done flag, so each
 * visible session must confirm again. The reset methods put a default back into Settings and move
 * the matching bar.
 */
package com.ixtevan.muviz.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.service.ServiceHelper;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.Settings;

public class AudioRateActivity extends AppForceActivity {
    private final String TAG = getClass().getName();
    private Context ctx;
    private Settings settings;
    private boolean doneClicked;
    private int oldFrameRate;
    private int oldAudioRateVal;
    private float oldHeightVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_rate);
        getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        ctx = getApplicationContext();
        settings = new Settings(ctx);
        Commons.sendServiceCall(getBaseContext(), ServiceHelper.UPDATE_POSITION);
        Commons.sendServiceCall(getBaseContext(), ServiceHelper.UPDATE_RENDERER_DATA);
        View view = findViewById(R.id.go_live_success_layout);
        // When VIZ_POSITION is 1, the layout gets bottom padding equal to the overlay visualizer
        // height from Commons; other values leave the padding as it is.
        if (settings.getInt("VIZ_POSITION") == 1) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), Commons.getOverlayVizHeight(ctx));
        }
        initFrameRate();
        initAudioRate();
        initHeight();
    }

    private void initFrameRate() {
        oldFrameRate = settings.getInt("FRAME_DELAY", 15);
        SeekBar frameRateSB = findViewById(R.id.seekbar_frame_rate);
        frameRateSB.setMax(35);
        // Progress is inverted: a higher progress means a shorter frame delay
        frameRateSB.setProgress(-settings.getInt("FRAME_DELAY", 15) + 50);
        frameRateSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This reverses the progress mapping as delay = 50 - progress, so progress 0..35
                // gives delays 50 down to 15, and progress 20 stores 30. Settings are written on
                // every move, but the renderer update is sent only when the drag ends.
                settings.setInt("FRAME_DELAY", -(progress - 50));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Commons.sendServiceCall(getBaseContext(), ServiceHelper.UPDATE_RENDERER_DATA);
            }
        });
    }

    private void initAudioRate() {
        oldAudioRateVal = settings.getInt("AUDIO_RESPONSE_RATE", 100);
        SeekBar audioSB = findViewById(R.id.seekbar_audio_rate);
        audioSB.setMax(150);
        // This uses the same inverted scheme as the frame bar, progress = 180 - rate, so the
        // default 100 sits at 80 and progress 0..150 covers rates 180 down to 30.
        audioSB.setProgress(-settings.getInt("AUDIO_RESPONSE_RATE", 100) + 180);
        audioSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.setInt("AUDIO_RESPONSE_RATE", -(progress - 180));
                // Unlike the other two bars, this one sends its service call on every progress
                // change, not only when the drag stops.
                Commons.sendServiceCall(ctx, ServiceHelper.UPDATE_AUDIO_RATE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initHeight() {
        oldHeightVal = settings.getFloat("HEIGHT_MULTIPLIER", 1.0F);
        SeekBar heightSB = findViewById(R.id.seekbar_height);
        heightSB.setMax(50);
        // Maps multipliers 1.0..2.0 onto progress 0..50, so the default 1.0 gives 0. The int cast
        // truncates, so 1.37 becomes 68.5, then 68, then 18.
        heightSB.setProgress((int) (settings.getFloat("HEIGHT_MULTIPLIER", 1.0F) * 50.0F) - 50);
        heightSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 25 stores (25 + 50) / 50 = 1.5; the float divisor keeps the fraction.
                settings.setFloat("HEIGHT_MULTIPLIER", (progress + 50) / 50.0F);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Commons.sendServiceCall(ctx, ServiceHelper.UPDATE_RENDERER_DATA);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the flag is cleared on every resume, a confirmation from an earlier session
        // never stops onPause from reverting.
        doneClicked = false;
    }

    public void setDoneClicked(View v) {
        doneClicked = true;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes back the values captured in onCreate and sends a service call after each write.
        if (!doneClicked) {
            settings.setInt("FRAME_DELAY", oldFrameRate);
            Commons.sendServiceCall(ctx, ServiceHelper.UPDATE_AUDIO_RATE);
            settings.setInt("AUDIO_RESPONSE_RATE", oldAudioRateVal);
            Commons.sendServiceCall(ctx, ServiceHelper.UPDATE_AUDIO_RATE);
            settings.setFloat("HEIGHT_MULTIPLIER", oldHeightVal);
            Commons.sendServiceCall(ctx, ServiceHelper.UPDATE_RENDERER_DATA);
        }
    }

    public void resetFrameRate(View v) {
        settings.setInt("FRAME_DELAY", 15);
        ((SeekBar) findViewById(R.id.seekbar_frame_rate)).setProgress(-settings.getInt("FRAME_DELAY") + 50);
        Commons.sendServiceCall(getBaseContext(), ServiceHelper.UPDATE_RENDERER_DATA);
    }

    /**
     * Setting the default moves the bar to progress 80. There is no direct service call here,
     * because setProgress fires onProgressChanged, which sends UPDATE_AUDIO_RATE when the position
     * actually changes.
     */
    public void resetAudioRate(View v) {
        settings.setInt("AUDIO_RESPONSE_RATE", 100);
        ((SeekBar) findViewById(R.id.seekbar_audio_rate)).setProgress(-settings.getInt("AUDIO_RESPONSE_RATE") + 180);
    }

    public void resetHeight(View v) {
        settings.setFloat("HEIGHT_MULTIPLIER", 1.0F);
        ((SeekBar) findViewById(R.id.seekbar_height)).setProgress((int) ((settings.getFloat("HEIGHT_MULTIPLIER", 1.0F) - 1.0F) * 50.0F));
        Commons.sendServiceCall(ctx, ServiceHelper.UPDATE_RENDERER_DATA);
    }
}

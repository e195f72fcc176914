package com.ixtevan.muviz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.util.RewardedAdUtil;

/**
 * Offers a pro design for free after a rewarded video, or Pro. The caller reads the "result"
 * extra: "go_live" once the video has been watched to the end, "go_pro" for the Pro offer.
 */
public class LiveOnVideoActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_on_video);
    }

    public void watchVideo(View view) {
        RewardedAdUtil.getInstance().showAd(this, new Runnable() {
            @Override
            public void run() {
                finishWithResult("go_live");
            }
        });
    }

    public void goPro(View view) {
        finishWithResult("go_pro");
    }

    public void finishActivity(View view) {
        finish();
    }

    private void finishWithResult(String result) {
        Intent data = new Intent();
        data.putExtra("result", result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}

package com.ixtevan.muviz.activity;

import android.os.Bundle;
import android.view.View;

import com.ixtevan.muviz.R;

/**
 * Tells the user that the design just applied is now the live one.
 */
public class GoLiveSuccessActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_live_success);
    }

    public void finishActivity(View view) {
        finish();
    }
}

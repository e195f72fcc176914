package com.ixtevan.muviz.activity;

import android.os.Bundle;
import android.view.View;

import com.ixtevan.muviz.R;

/**
 * The Pro offer. No billing client is part of this build, so nothing can be bought here: the
 * screen shows the offer and closes without a result, and IS_PURCHASED stays as it is.
 */
public class GoProActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_pro);
    }

    public void finishActivity(View view) {
        finish();
    }
}

package com.ixtevan.muviz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.Settings;

/**
 * First screen of a new install: says what the app does. Going on marks it shown and continues
 * through the gate (permissions, then the position screen), or to Home when nothing is left.
 */
public class IntroActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
    }

    public void finishIntro(View view) {
        new Settings(getApplicationContext()).setBool("INTRO_SHOWN", true);
        if (Commons.checkAccess(this))
            startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}

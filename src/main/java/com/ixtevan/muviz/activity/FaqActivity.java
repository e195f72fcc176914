/*
 * Shows FAQ text stored in Settings as HTML with tappable links, with handlers that open a
 * feedback mailer and close the screen. initViews runs from onResume rather than onCreate, so the
 * text is read from Settings again each time the screen returns.
 */
package com.ixtevan.muviz.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.Settings;

public class FaqActivity extends AppActivity {

    private final String TAG = getClass().getName();
    private Context ctx;
    private Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        ctx = getApplicationContext();
        settings = new Settings(ctx);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();
        initViews();
    }

    private void initViews() {
        TextView linksTextView = findViewById(R.id.faq_text);
        // LinkMovementMethod makes links in the converted HTML respond to taps; without it they
        // would render but do nothing.
        linksTextView.setText(Commons.fromHtml(settings.getStr("FAQ_CONTENT")));
        linksTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void sendMailer(View view) {
        Commons.openMailerForFeedback(ctx);
    }

    public void finishActivity(View view) {
        finish();
    }
}

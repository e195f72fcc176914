/*
 * Reads the design from the wrapperObj extra in onCreate and shows its in-app URL as text. Tapping
 * share sends the same URL as plain text through a system chooser and then closes the screen.
 */
package com.ixtevan.muviz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.dataholder.DesignData;

/**
 * Shares the in-app URL of the design in the "wrapperObj" extra through the system share sheet.
 */
public class ShareActivity extends AppActivity {

    private DesignData rBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        rBean = (DesignData) getIntent().getSerializableExtra("wrapperObj");
        ((TextView) findViewById(R.id.share_link_text)).setText(rBean.getInAppUrl());
    }

    public void shareLink(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, rBean.getInAppUrl());
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_link_chooser)));
        // The screen finishes right after starting the chooser, so when the share sheet closes the
        // user goes back to the caller, not to this screen.
        finish();
    }

    public void finishActivity(View view) {
        finish();
    }
}

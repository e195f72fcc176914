package com.ixtevan.muviz.activity;

import com.ixtevan.muviz.service.ServiceHelper;
import com.ixtevan.muviz.util.Commons;

/**
 * A screen that shows the overlay visualizer while it is open, so the user sees the effect of
 * the settings being changed.
 */
public class AppForceActivity extends AppActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Commons.sendServiceCall(this, ServiceHelper.FORCE_SHOW_VIEW_FOR_ACTIVITY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Commons.sendServiceCall(this, ServiceHelper.HIDE_VIEW_FOR_ACTIVITY);
    }
}

/*
 * Runs the home screen. On each resume it asks Commons.checkAccess whether the app may go on, and
 * only then starts the app service, makes sure a Firebase user exists and builds the two tabs.
 * onCreate prepares the toolbar, the application context and the Settings store that the sign-in
 * callback writes USER_ID into. initViews builds the pager adapter only on the first pass that
 * reaches it, and keeps the two fragment references that onActivityResult uses to redraw the lists
 * when the position or filter screen returns RESULT_OK. The options menu opens four other screens,
 * two of them for a result.
 */
package com.ixtevan.muviz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.adapter.HomeViewPagerAdapter;
import com.ixtevan.muviz.activity.fragment.DesignsFragment;
import com.ixtevan.muviz.activity.fragment.UserFragment;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.Settings;

/**
 * The launcher. Every resume goes through the gate (Commons.checkAccess: intro, permissions,
 * position); once through, the overlay service is started, a user id is made sure of (an
 * anonymous sign-in for a new install) and the tabs are shown: the designs feed, then the user.
 */
public class HomeActivity extends AppActivity {

    /**
     * TAG is the runtime class name, so the log lines name this class.
     */
    private final String TAG = getClass().getName();
    /**
     * These codes let onActivityResult tell which screen returned; only these two screens are
     * started for a result from here.
     */
    private final int POSITION_REQUEST_CODE = 1;
    private final int FILTER_REQUEST_CODE = 2;
    private Context ctx;
    private Settings settings;
    private DesignsFragment designsFragment;
    private UserFragment userFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The application context is kept for starting the service and for Settings.
        ctx = getApplicationContext();
        settings = new Settings(ctx);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();
        // When checkAccess returns false, nothing else happens on this resume, so the tabs stay as
        // they were, or unbuilt.
        if (Commons.checkAccess(this)) {
            Commons.startAppService(ctx);
            final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            if (firebaseAuth.getCurrentUser() == null) {
                // A new install: the anonymous uid is the user id until a Google sign-in.
                showProgress();
                // Sign-in is asynchronous: the spinner covers the screen until the completion
                // callback, which runs whether the sign-in succeeded or failed.
                firebaseAuth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On failure no USER_ID is stored, but the tabs are still built below.
                        if (task.isSuccessful())
                            settings.setStr("USER_ID", firebaseAuth.getCurrentUser().getUid());
                        // The activity may have been destroyed while the sign-in was pending; its
                        // views are then left alone.
                        if (!isDestroyed()) {
                            hideProgress();
                            initViews();
                        }
                    }
                });
            } else
                initViews();
        }
    }

    /**
     * Sets up the tabs once; later resumes keep them.
     */
    private void initViews() {
        ViewPager viewPager = findViewById(R.id.viewpager);
        // A set adapter means the tabs were built on an earlier resume, so returning keeps the
        // existing fragments and their loaded lists.
        if (viewPager.getAdapter() != null)
            return;
        // Tab order follows the addFragment calls: designs at index 0, user at index 1.
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(getSupportFragmentManager());
        designsFragment = new DesignsFragment();
        adapter.addFragment(designsFragment, getString(R.string.tab_title_designs));
        userFragment = new UserFragment();
        adapter.addFragment(userFragment, getString(R.string.tab_title_user));
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    public void showProgress() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_viz_position) {
            // The position and filter screens are started for a result so that a change can redraw
            // the lists; the other screens are not.
            startActivityForResult(new Intent(this, VizPositionActivity.class), POSITION_REQUEST_CODE);
        } else if (id == R.id.action_audio_rate) {
            startActivity(new Intent(this, AudioRateActivity.class));
        } else if (id == R.id.action_filter) {
            startActivityForResult(new Intent(this, FilterActivity.class), FILTER_REQUEST_CODE);
        } else if (id == R.id.action_faq) {
            startActivity(new Intent(this, FaqActivity.class));
        } else
            return super.onOptionsItemSelected(item);
        // Returning true marks the item as handled; unknown ids fall through to the superclass.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new position (circular designs show the home icon by it) or a new filter (it narrows
        // the designs tab): the lists are drawn again.
        if (resultCode == Activity.RESULT_OK && userFragment != null
                && (requestCode == POSITION_REQUEST_CODE || requestCode == FILTER_REQUEST_CODE)) {
            // designsFragment is set in the same initViews call as userFragment, so the null check
            // on userFragment covers both.
            designsFragment.initViews();
            userFragment.updateFragmentView();
        }
    }
}

package com.ixtevan.muviz.activity.fragment;

import androidx.fragment.app.Fragment;

/**
 * A tab of UserFragment. UserFragment reloads every tab through initViews() after sign-in and
 * sign-out, and scrolls a tab to its top when its tab is tapped again.
 */
public abstract class IUserChildFragment extends Fragment {

    /**
     * Loads the tab's list again from its source.
     */
    protected abstract void initViews();

    public abstract void scrollToTop();
}

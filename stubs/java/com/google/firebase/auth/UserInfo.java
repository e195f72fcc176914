package com.google.firebase.auth;

import android.net.Uri;

/**
 * Stand-in for Firebase Auth's UserInfo (a sign-in service, not rebuilt here): one sign-in
 * provider's view of a user.
 */
public interface UserInfo {

    String getUid();

    String getProviderId();

    String getDisplayName();

    String getEmail();

    Uri getPhotoUrl();
}

package com.google.firebase.auth;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Auth's FirebaseUser (a sign-in service, not rebuilt here). An anonymous
 * user has only the "firebase" provider; a Google user also has a "google.com" provider entry
 * with the account's name, e-mail and photo.
 */
public class FirebaseUser implements UserInfo {

    static final String FIREBASE_PROVIDER_ID = "firebase";

    private final String uid;
    private final boolean google;
    private final String name;
    private final String email;
    private final String photoUrl;

    FirebaseUser(String uid, boolean google, String name, String email, String photoUrl) {
        this.uid = uid;
        this.google = google;
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    boolean isGoogle() {
        return google;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return FIREBASE_PROVIDER_ID;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl != null ? Uri.parse(photoUrl) : null;
    }

    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> providers = new ArrayList<>();
        providers.add(this);
        if (google)
            providers.add(new ProviderInfo(GoogleAuthProvider.PROVIDER_ID));
        return providers;
    }

    /**
     * The Google provider's entry: the same account details under the provider's id.
     */
    private class ProviderInfo implements UserInfo {

        private final String providerId;

        ProviderInfo(String providerId) {
            this.providerId = providerId;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public Uri getPhotoUrl() {
            return FirebaseUser.this.getPhotoUrl();
        }
    }
}

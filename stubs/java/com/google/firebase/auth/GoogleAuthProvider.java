package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's GoogleAuthProvider (a sign-in service, not rebuilt here): turns a
 * Google id token into a credential.
 */
public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken);
    }
}

package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthCredential (a sign-in service, not rebuilt here): what a
 * provider hands to FirebaseAuth.signInWithCredential. Here it holds the provider's id token.
 */
public class AuthCredential {

    private final String provider;
    private final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }

    public String getProvider() {
        return provider;
    }

    String getIdToken() {
        return idToken;
    }
}

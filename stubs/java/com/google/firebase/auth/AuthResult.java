package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthResult (a sign-in service, not rebuilt here): the user a
 * sign-in gave.
 */
public interface AuthResult {

    FirebaseUser getUser();
}

package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt here). It keeps the signed-in user
 * of this install in private preferences, as the real library keeps it on the device, and signs
 * in without a server: anonymous sign-in makes a new uid; a Google credential (from the Google
 * Sign-In stand-in, whose id token carries the account's e-mail, name and photo) makes a Google
 * user whose uid follows from the e-mail, so the same account always gets the same uid.
 * Tasks come back already complete.
 */
public class FirebaseAuth {

    private static final String PREFS_NAME = "standin_firebase_auth";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences prefs = prefs();
        String uid = prefs.getString("uid", null);
        if (uid == null)
            return null;
        return new FirebaseUser(uid, prefs.getBoolean("google", false), prefs.getString("name", null),
                prefs.getString("email", null), prefs.getString("photo", null));
    }

    public void signOut() {
        prefs().edit().clear().apply();
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(UUID.randomUUID().toString().replace("-", ""),
                false, null, null, null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String idToken = credential.getIdToken();
        Uri token = idToken != null ? Uri.parse(idToken) : null;
        String email = token != null ? token.getQueryParameter("email") : null;
        if (!GoogleAuthProvider.PROVIDER_ID.equals(credential.getProvider()) || email == null)
            return Tasks.forException(new IllegalArgumentException("The credential is not a valid Google id token"));
        String uid = UUID.nameUUIDFromBytes(("google.com:" + email.toLowerCase(Locale.ROOT))
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return signIn(new FirebaseUser(uid, true, token.getQueryParameter("name"), email,
                token.getQueryParameter("photo")));
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        prefs().edit()
                .putString("uid", user.getUid())
                .putBoolean("google", user.isGoogle())
                .putString("name", user.getDisplayName())
                .putString("email", user.getEmail())
                .putString("photo", user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null)
                .apply();
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    /**
     * The real library gets its context from FirebaseApp; this stand-in takes the running
     * application's.
     */
    private static SharedPreferences prefs() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No running application", e);
        }
        return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

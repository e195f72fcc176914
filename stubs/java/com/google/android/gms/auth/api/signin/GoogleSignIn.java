package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's GoogleSignIn (a sign-in service, not rebuilt here). The account
 * comes from the result of the stand-in's sign-in screen (SignInHubActivity); its id token is a
 * "standin://google-id-token" URI carrying the e-mail, name and photo.
 */
public final class GoogleSignIn {

    /**
     * GoogleSignInStatusCodes.SIGN_IN_CANCELLED of the real library.
     */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra(SignInHubActivity.EXTRA_EMAIL) : null;
        if (email == null)
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        Uri.Builder idToken = new Uri.Builder().scheme("standin").authority("google-id-token")
                .appendQueryParameter("email", email)
                .appendQueryParameter("name", data.getStringExtra(SignInHubActivity.EXTRA_NAME));
        String photo = data.getStringExtra(SignInHubActivity.EXTRA_PHOTO);
        if (photo != null)
            idToken.appendQueryParameter("photo", photo);
        return Tasks.forResult(new GoogleSignInAccount(idToken.build().toString()));
    }
}

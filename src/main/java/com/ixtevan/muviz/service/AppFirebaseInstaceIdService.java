/*
 * Runs when Firebase issues a new instance ID token and uploads it to the backend through the
 * shared API service, wrapped in an FcmData built from this context; the result is only logged.
 */
package com.ixtevan.muviz.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixtevan.muviz.dataholder.FcmData;
import com.ixtevan.muviz.util.ApiCallback;
import com.ixtevan.muviz.util.ApiUtil;
import com.ixtevan.muviz.util.Commons;

import retrofit2.Response;

public class AppFirebaseInstaceIdService extends FirebaseInstanceIdService {
    private final String TAG = getClass().getName();

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // Skips the upload when no token is available yet, so a null or empty token is never sent.
        if (!Commons.isNullOrEmpty(token)) {
            ApiUtil.getInstance(this).getService().addFcm(new FcmData(this, token))
                    .enqueue(new ApiCallback<Void>() {
                        @Override
                        public void onFailure(int stringResId) {
                            Log.d(TAG, "Update FCM Token - Failed");
                        }

                        @Override
                        public void onSuccess(Response<Void> response) {
                            Log.d(TAG, "Update FCM Token - Passed");
                        }
                    });
        }
    }
}

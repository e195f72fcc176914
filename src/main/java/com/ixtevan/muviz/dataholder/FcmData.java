/*
 * Request body that links a messaging token to a user id for the backend.
 */
package com.ixtevan.muviz.dataholder;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ixtevan.muviz.util.Settings;

import java.io.Serializable;

/**
 * Body of the call that registers this device's messaging token for the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FcmData implements Serializable {

    private String userId;
    private String token;

    public FcmData() {
    }

    /**
     * The user id is read from Settings when the object is built, so the token is tied to whoever
     * is signed in at that moment.
     */
    public FcmData(Context context, String token) {
        this.userId = new Settings(context).getStr("USER_ID");
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

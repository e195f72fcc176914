package com.ixtevan.muviz.dataholder;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ixtevan.muviz.util.Settings;

import java.io.Serializable;

/**
 * Body of the love / unlove calls: who did it. The design id goes in the call's path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UsageData implements Serializable {

    private String userId;

    public UsageData() {
    }

    public UsageData(Context context) {
        this.userId = new Settings(context).getStr("USER_ID");
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

package com.ixtevan.muviz.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's key-value settings, kept in one SharedPreferences file. Both the short forms
 * (getBool, getStr, getInt...) and the older *Value forms are in use and read the same keys.
 */
public class Settings {

    private static final String PREFS_NAME = "muviz_settings";

    private final Context context;
    private final SharedPreferences prefs;

    public Settings(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBool(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolValue(String key) {
        return getBool(key);
    }

    public void setBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setBoolValue(String key, boolean value) {
        setBool(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public int getIntValue(String key, int defValue) {
        return getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** Unset keys give 0, except HEIGHT_MULTIPLIER: an unset height is the normal height, 1.0. */
    public float getFloat(String key) {
        return getFloat(key, "HEIGHT_MULTIPLIER".equals(key) ? 1f : 0f);
    }

    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public void setFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Unset keys give "", except those whose default the app relies on: PRO_SHAPES keeps the pro
     * shapes locked, FILTERED_SHAPE_ID shows every shape, API_BASE_URL points at the backend on
     * this machine, and the FAQ and feedback address come from the app's resources.
     */
    public String getStr(String key) {
        return prefs.getString(key, getDefaultStr(key));
    }

    public String getStrValue(String key) {
        return getStr(key);
    }

    public void setStr(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setStrValue(String key, String value) {
        setStr(key, value);
    }

    /**
     * An ordered list of strings; empty when unset.
     */
    public List<String> getStrSet(String key) {
        List<String> list = new ArrayList<>();
        String stored = prefs.getString(key, null);
        if (stored == null) return list;
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        } catch (JSONException ignored) {
        }
        return list;
    }

    public void setStrSet(String key, List<String> values) {
        prefs.edit().putString(key, new JSONArray(values).toString()).apply();
    }

    private String getDefaultStr(String key) {
        switch (key) {
            case "PRO_SHAPES":
                return RendererProp.PRO_SHAPES;
            case "FILTERED_SHAPE_ID":
                return "all";
            case "API_BASE_URL":
                return "http://localhost:8080/";
            case "FAQ_CONTENT":
                return context.getString(R.string.faq_content);
            case "FEEDBACK_MAIL_ID":
                return context.getString(R.string.feedback_mail_id);
            default:
                return "";
        }
    }
}

/*
 * Process-wide access to the default shared preferences, exposing the server base URL with a
 * built-in fallback.
 */
package com.garmevia.app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用的设置，base_url 指向产品接口的服务器
 */
public class PreferenceStore {
    private static final String KEY_BASE_URL = "base_url";
    private static final String DEFAULT_BASE_URL = "http://203.0.113.10/";

    private static PreferenceStore instance;

    private Context appContext;
    private SharedPreferences preferences;

    private PreferenceStore(Context appContext) {
        this.appContext = appContext;
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Keyed on the application context: a new store is built only on the first call or when that
     * context differs, so an activity passed in is never retained.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new PreferenceStore(appContext);
        }
        return instance;
    }

    public String getBaseUrl() {
        // Returns the built-in default when the key has never been written.
        return preferences.getString(KEY_BASE_URL, DEFAULT_BASE_URL);
    }
}

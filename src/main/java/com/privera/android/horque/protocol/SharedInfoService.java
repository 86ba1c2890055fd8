/*
 * Stores one boolean, whether the protocol was agreed, in a private preferences file opened
 * through the application context, so no activity is held. Reads give false until a save; saves
 * use apply, which updates the in-memory value at once and writes to disk in the background.
 */
package com.privera.android.horque.protocol;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether the player agreed to the protocol, in SharedPreferences.
 */
public class SharedInfoService {
    private static final String PREFS_NAME = "shared_info";
    private static final String KEY_AGREE_PROTOCOL = "is_agree_protocol";

    private final SharedPreferences preferences;

    private SharedInfoService(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Android caches the preferences themselves, so each call may wrap them anew.
     */
    public static SharedInfoService getInstance(Context context) {
        return new SharedInfoService(context);
    }

    public boolean getIsAgreeProtocol() {
        return preferences.getBoolean(KEY_AGREE_PROTOCOL, false);
    }

    public void setIsAgreeProtocol(boolean isAgree) {
        preferences.edit().putBoolean(KEY_AGREE_PROTOCOL, isAgree).apply();
    }
}

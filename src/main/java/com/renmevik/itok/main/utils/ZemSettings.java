/*
 * Wraps the default SharedPreferences of the given Context and exposes two string lookups under
 * the SIP_USER and SIP_PASS keys.
 */
package com.renmevik.itok.main.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the SIP account that the app's sign-in keeps in its default SharedPreferences.
 */
public class ZemSettings {

    public static final String SIP_USER = "sip_user";
    public static final String SIP_PASS = "sip_pass";
    private final SharedPreferences preferences;

    public ZemSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getSipUser() {
        // Falls back to an empty string rather than null when no user has been stored.
        return preferences.getString(SIP_USER, "");
    }

    public String getSipPass() {
        return preferences.getString(SIP_PASS, "");
    }
}

/*
 * Declares a preference file name, a password constant and one static SharedPreferences reference
 * that is shared across the whole class.
 */
package com.syvidor.adaniemployee.utils;

import android.content.SharedPreferences;

public class PreferenceUtil {
    private static final String PASSWORD = "PREFERENCE_PASSWORD_PLACEHOLDER";
    private static final String PREFERENCE_FILE = "ADANIEMP";
    private static SharedPreferences preferences;
}

/*
 * Wraps one private preferences file: getString reads stored values directly, so staged edits show
 * only after commit. getInstance builds a new wrapper with its own editor on every call.
 */
package com.syvidor.adaniemployee.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file with an editor kept open: putString and clear are staged until
 * commit.
 */
public class MySharedPreferences {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private MySharedPreferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static MySharedPreferences getInstance(Context context, String name) {
        return new MySharedPreferences(context, name);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void clear() {
        // On commit, Android applies clear before the staged puts in the same batch, whatever
        // order they were called in.
        editor.clear();
    }

    public boolean commit() {
        // Writes on the calling thread and returns false if the write failed.
        return editor.commit();
    }
}

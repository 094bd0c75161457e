/*
 * Reads and writes long, string and boolean values in the app's default SharedPreferences. Every
 * call fetches that preferences object again from the context given at construction.
 */
package com.gn.codebase.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    private Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    public void putLong(String key, long value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor edit = p.edit();
        edit.putLong(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // later get therefore sees the new value, but a process death right after the call can
        // lose the write.
        edit.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor edit = p.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor edit = p.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * The default value is returned when the key is absent; a key stored with another type throws
     * ClassCastException.
     */
    public long getLong(String key, long defaultValue) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.context);
        return p.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The same missing-key and wrong-type behaviour described for getLong holds here and in
        // getBoolean.
        return p.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this.context);
        return p.getBoolean(key, defaultValue);
    }
}

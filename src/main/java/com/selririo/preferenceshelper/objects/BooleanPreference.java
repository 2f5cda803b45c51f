/*
 * Boolean preference kept under its key in the SharedPreferences given to the constructor. Reads
 * return the default while the key is unset.
 */
package com.selririo.preferenceshelper.objects;

import android.content.SharedPreferences;

import com.selririo.preferenceshelper.models.Preference;

public class BooleanPreference extends Preference<Boolean> {

    public BooleanPreference(SharedPreferences sharedPreferences,
                             String key,
                             Boolean defaultValue) {
        super(sharedPreferences, key, defaultValue);
    }

    @Override
    public void setValue(Boolean value) {
        // apply updates the in-memory value at once and writes to disk in the background. A null
        // value throws when it is unboxed.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public Boolean getValue() {
        return sharedPreferences.getBoolean(key, defaultValue);
    }
}

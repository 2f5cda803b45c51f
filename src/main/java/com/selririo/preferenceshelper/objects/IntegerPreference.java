/*
 * Reads and writes an int in SharedPreferences under the inherited key.
 */
package com.selririo.preferenceshelper.objects;

import android.content.SharedPreferences;

import com.selririo.preferenceshelper.models.Preference;

public class IntegerPreference extends Preference<Integer> {

    public IntegerPreference(SharedPreferences sharedPreferences,
                             String key,
                             Integer defaultValue) {
        super(sharedPreferences, key, defaultValue);
    }

    /**
     * value is unboxed, so null throws; apply() updates memory at once and writes to disk later.
     */
    @Override
    public void setValue(Integer value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * defaultValue is unboxed here too, so it must be non-null.
     */
    @Override
    public Integer getValue() {
        return sharedPreferences.getInt(key, defaultValue);
    }
}

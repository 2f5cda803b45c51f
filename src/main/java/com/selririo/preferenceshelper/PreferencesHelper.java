package com.selririo.preferenceshelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selririo.preferenceshelper.models.Preference;
import com.selririo.preferenceshelper.objects.BooleanPreference;
import com.selririo.preferenceshelper.objects.IntegerPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the typed preferences registered by key over the default SharedPreferences. Subclasses
 * register their keys with addPreference and share the single instance.
 */
public class PreferencesHelper {

    /**
     * Protected so a subclass can set its own instance. getInstance only creates a plain helper
     * while none is set.
     */
    protected static PreferencesHelper instance;

    private SharedPreferences sharedPreferences;
    /**
     * Registering the same key again replaces the earlier preference.
     */
    private Map<String, Preference> preferences = new HashMap<>();

    protected PreferencesHelper(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static PreferencesHelper getInstance(Context context) {
        if (instance == null) {
            // The context is used only on the first call. Later calls return the existing
            // instance, whatever context they pass.
            instance = new PreferencesHelper(context);
        }
        return instance;
    }

    public void addPreference(String key, Integer defaultValue) {
        preferences.put(key, new IntegerPreference(sharedPreferences, key, defaultValue));
    }

    public void addPreference(String key, Boolean defaultValue) {
        preferences.put(key, new BooleanPreference(sharedPreferences, key, defaultValue));
    }

    /**
     * The key must have been registered, otherwise this throws NullPointerException.
     */
    public Object getValue(String key) {
        return preferences.get(key).getValue();
    }

    /**
     * The value must be of the type the key was registered with.
     */
    @SuppressWarnings("unchecked")
    public void setValue(String key, Object value) {
        // The raw type lets any Object through. A BooleanPreference given another type fails with
        // ClassCastException.
        preferences.get(key).setValue(value);
    }
}

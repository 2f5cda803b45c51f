/*
 * Wraps one SharedPreferences entry behind a typed key and default value; subclasses decide how
 * the value is read and written, while identity rests on the key alone.
 */
package com.selririo.preferenceshelper.models;

import android.content.SharedPreferences;

public abstract class Preference<T> {

    protected SharedPreferences sharedPreferences;
    protected String key;
    protected T defaultValue;

    public Preference(SharedPreferences sharedPreferences, String key, T defaultValue) {
        this.sharedPreferences = sharedPreferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * Two preferences are equal when their keys match, whatever their value type or backing store;
     * key must be non-null or this throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Preference)) return false;

        Preference<?> that = (Preference<?>) o;

        if (!key.equals(that.key)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public String getKey() {
        return key;
    }

    public abstract void setValue(T value);
    public abstract T getValue();

}

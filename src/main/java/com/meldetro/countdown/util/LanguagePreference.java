/*
 * Stores one typed value under a fixed key in one shared SharedPreferences file, exposed through
 * getValue and setValue in the shape of a Kotlin property delegate. The static preferences field
 * is shared by all instances and must be set through Companion.initialize or setPreferences before
 * any read or write. Reads choose the typed getter from the runtime type of the default value, and
 * writes choose the typed putter from the runtime type of the new value. Only Long, String,
 * Integer, Boolean and Float are handled; anything else throws IllegalArgumentException.
 */
package com.meldetro.countdown.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KProperty;

public final class LanguagePreference<T> {
    private final String key;
    /**
     * Returned when the key is absent, and its runtime type selects the getter, so a null default
     * matches no branch and throws.
     */
    private final T defaultValue;

    public LanguagePreference(String name, T defaultValue) {
        key = name;
        this.defaultValue = defaultValue;
    }

    public static final PreferenceCompanion Companion = new PreferenceCompanion(null);
    /**
     * Shared by every instance regardless of T; set through the companion.
     */
    public static SharedPreferences preferences;

    @SuppressLint({"CommitPrefEdits"})
    private final <U> void writeValue(String name, U value) {
        SharedPreferences.Editor updatedEditor;
        SharedPreferences sharedPreferences = preferences;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value matches no instanceof check and throws, so a key cannot be removed through
        // this method.
        if (value instanceof Long) {
            updatedEditor = editor.putLong(name, ((Number) value).longValue());
        } else if (value instanceof String) {
            updatedEditor = editor.putString(name, (String) value);
        } else if (value instanceof Integer) {
            updatedEditor = editor.putInt(name, ((Number) value).intValue());
        } else if (value instanceof Boolean) {
            updatedEditor = editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Float) {
            updatedEditor = editor.putFloat(name, ((Number) value).floatValue());
        } else {
            throw new IllegalArgumentException("This type can be saved into Preferences");
        }
        // apply() updates the in-memory map at once and writes to disk asynchronously.
        updatedEditor.apply();
    }

    private final <U> U readValue(String name, U defaultValue) {
        Object value;
        SharedPreferences sharedPreferences = preferences;

        // For example, a default of "en" leads to getString(name, "en"), which returns "en" until
        // a String is written; if the key holds another type, the getter throws
        // ClassCastException.
        if (defaultValue instanceof Long) {
            value = sharedPreferences.getLong(name, ((Number) defaultValue).longValue());
        } else if (defaultValue instanceof String) {
            value = sharedPreferences.getString(name, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            value = sharedPreferences.getInt(name, ((Number) defaultValue).intValue());
        } else if (defaultValue instanceof Boolean) {
            value = sharedPreferences.getBoolean(name, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = sharedPreferences.getFloat(name, ((Number) defaultValue).floatValue());
        } else {
            throw new IllegalArgumentException("This type can be saved into Preferences");
        }

        // The value has the same boxed type as defaultValue, so this unchecked cast matches U.
        return (U) value;
    }


    public static final class PreferenceCompanion {
        private PreferenceCompanion() {
        }

        public final void setPreferences(SharedPreferences sharedPreferences) {
            preferences = sharedPreferences;
        }

        public final void initialize(Context context) {
            // The file name is the package name with "DATE_PREFERENCES" appended, and the file is
            // private to the app.
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "DATE_PREFERENCES", Context.MODE_PRIVATE);
            setPreferences(sharedPreferences);
        }

        /**
         * Marker constructor used by the Companion field above.
         */
        public PreferenceCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * thisRef and property are ignored, so each instance reads and writes only under its own key.
     */
    public void setValue(Object thisRef, KProperty<?> property, T value) {
        writeValue(this.key, value);
    }

    public T getValue(Object thisRef, KProperty<?> property) {
        return readValue(this.key, this.defaultValue);
    }

}

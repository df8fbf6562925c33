package app.prefs;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Editor of a Preferences store; changes are written by apply or commit, as with
 * SharedPreferences.
 */
public class PreferencesEditor implements SharedPreferences.Editor {

    private final SharedPreferences.Editor editor;

    public PreferencesEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public PreferencesEditor putString(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    @Override
    public PreferencesEditor putStringSet(String key, Set<String> values) {
        editor.putStringSet(key, values);
        return this;
    }

    @Override
    public PreferencesEditor putInt(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    @Override
    public PreferencesEditor putLong(String key, long value) {
        editor.putLong(key, value);
        return this;
    }

    @Override
    public PreferencesEditor putFloat(String key, float value) {
        editor.putFloat(key, value);
        return this;
    }

    @Override
    public PreferencesEditor putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    @Override
    public PreferencesEditor remove(String key) {
        editor.remove(key);
        return this;
    }

    @Override
    public PreferencesEditor clear() {
        editor.clear();
        return this;
    }

    @Override
    public boolean commit() {
        return editor.commit();
    }

    @Override
    public void apply() {
        editor.apply();
    }
}

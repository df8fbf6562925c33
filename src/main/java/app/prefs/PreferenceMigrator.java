package app.prefs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Moves entries from old SharedPreferences into the app's Preferences store, one source at a time.
 */
public final class PreferenceMigrator {

    /**
     * The Shared Preferences instances to migrate from
     */
    public final List<SharedPreferences> preferenceList = new ArrayList<>();

    /**
     * Copies all entries into the new preferences and clears the old ones once the copy is committed
     *
     * @param preferences - the old preferences
     * @param adPrefs     - the new preferences
     */
    @SuppressLint("ApplySharedPref")
    public final void migrate(final SharedPreferences preferences, final Preferences adPrefs) {
        final Map<String, ?> entries = preferences.getAll();
        // An empty source is left as is; nothing is written or cleared.
        if (entries.isEmpty()) return;
        final PreferencesEditor editor = adPrefs.edit();
        final Set<String> keys = entries.keySet();
        for (String key : keys) {
            copyEntry(entries, editor, key);
        }
        // The old preferences are cleared only after the copy commits, so a failed commit keeps
        // the data for a later run.
        if (editor.commit()) {
            // Doesn't matter if this fails
            preferences.edit().clear().commit();
        }
    }

    /**
     * Sources are migrated in list order, each with its own commit.
     */
    public void migrateAll(Preferences adPrefs) {
        for (SharedPreferences p : preferenceList) {
            migrate(p, adPrefs);
        }
    }

    /**
     * Only String, Set, Integer, Long, Float and Boolean values are copied; null or other types
     * are skipped. Set elements are not checked to be Strings.
     */
    public final void copyEntry(Map<String, ?> entries, PreferencesEditor editor, String key) {
        final Object val = entries.get(key);
        if (val instanceof String) {
            editor.putString(key, (String) val);
        }
        //noinspection unchecked
        if (val instanceof Set) {
            editor.putStringSet(key, (Set<String>) val);
        }
        if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        }
        if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        }
        if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        }
        if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        }
    }

}

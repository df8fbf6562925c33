package app.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Builds a Preferences store over the SharedPreferences of the given tracking id, or over the
 * app's default SharedPreferences when no id is set.
 */
public class PreferencesBuilder {

    private final Context context;
    private String trackingId;

    public PreferencesBuilder(Context context) {
        this.context = context;
    }

    public PreferencesBuilder setTrackingId(String trackingId) {
        this.trackingId = trackingId;
        return this;
    }

    public Preferences build() {
        if (trackingId == null) {
            return new Preferences(PreferenceManager.getDefaultSharedPreferences(context));
        }
        return new Preferences(context.getSharedPreferences(trackingId, Context.MODE_PRIVATE));
    }
}

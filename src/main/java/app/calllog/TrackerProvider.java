/*
 * Lazily creates and caches Preferences objects built by PreferencesBuilder: one per tracking id
 * in a static map, plus one default instance built without an id. Any failure while building is
 * logged and null is returned.
 */
package app.calllog;

import android.content.Context;

import app.logging.Logger;
import app.prefs.Preferences;
import app.prefs.PreferencesBuilder;

import java.util.HashMap;

public class TrackerProvider {
	
	public static Preferences tracker = null;
	public static HashMap<String, Preferences> trackers = null;

	public static Preferences getTracker(Context context, String analyticsId) {
        try {
		    if (trackers == null) {
		        // 6 is only the initial capacity; the map grows as more ids are used.
		        trackers = new HashMap<String, Preferences>(6);
		    }
			Preferences t = trackers.get(analyticsId);
		    if (t == null) {
		    	PreferencesBuilder preferencesBuilder = new PreferencesBuilder(context);
		        t = preferencesBuilder.setTrackingId(analyticsId)
				.build();
			}
		    trackers.put(analyticsId, t);
		    return t;
	    } catch (Throwable tt) {
            Logger.error(tt);
        }
        return null;
	}

	public static Preferences getDefaultTracker(Context context) {
        try {
            if (tracker == null) {
                PreferencesBuilder preferencesBuilder = new PreferencesBuilder(context);
                tracker = preferencesBuilder.build();
            }
            return tracker;
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;

	}
}

/*
 * Starts MainActivity with no config server reachable and checks that RemoteConfigLoader falls
 * back to the bundled XML defaults and writes them to PreferenceStore.
 */
package app.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import app.audio.PreferenceStore;
import app.calllog.TrackerProvider;
import com.orm.SugarContext;
import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's start applies the remote config values. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /** With no server, the XML defaults reach the settings the other screens read. */
    @Test
    public void mainScreenAppliesConfigValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The ORM and the singletons keep the previous test's application, so they are re-pointed
        // or cleared before the activity starts.
        SugarContext.init(app);
        RemoteConfigLoader.instance = null;
        TrackerProvider.trackers = null;
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the work posted during start so the loading can finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceStore store = PreferenceStore.getInstance(app);
        assertTrue(RemoteConfigLoader.getInstance().dataLoaded);
        // The overlay value from the defaults is 1.
        assertEquals(1L, store.getShowOverlayFirebase());
        // Only the start of the premium JSON is checked; the message shows the whole value if it
        // differs.
        assertTrue(store.getPremiumConfig(), store.getPremiumConfig().startsWith("{\"fullscreenreminder\":[1,3,7,14,30],"));
    }
}

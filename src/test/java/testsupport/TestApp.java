package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import app.callblock.BlockedContactRegistry;
import app.callblock.BlockedNumberRegistry;
import app.callrecorder.RegionStore;
import app.calllog.TrackerProvider;
import com.orm.SugarContext;
import com.zenrelix.call.blocker.caller.id.callmaster.BlockingManager;
import com.zenrelix.call.blocker.caller.id.callmaster.CallBroadcastReceiver;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/**
 * Each Robolectric test gets a new application, but the app's singletons outlive it (androidx
 * startup runs SugarInitializer for the first one only; cached stores keep the last test's
 * settings). start() sets them up as a fresh start of the app would, with the region the main
 * screen detects.
 */
public final class TestApp {
    private TestApp() {}

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        SugarContext.init(app);
        TrackerProvider.trackers = null;
        TrackerProvider.tracker = null;
        BlockedNumberRegistry.getInstance().getEntries().clear();
        BlockedContactRegistry.getInstance().getEntries().clear();
        RegionStore.instance = null;
        RegionStore.getInstance(app).detectAndSaveRegion(app);
        BlockingManager.instance = null;
        CallBroadcastReceiver.callHandler = null;
        FakePhone.install();
        return app;
    }

    /** Lets background threads and the main looper run until the condition holds (10 s at most). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

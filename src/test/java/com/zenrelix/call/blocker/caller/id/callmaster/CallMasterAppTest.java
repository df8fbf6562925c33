package com.zenrelix.call.blocker.caller.id.callmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.NotificationManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orm.SugarContext;
import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;

import app.calllog.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import timber.log.Timber;

/**
 * The application's start. Crashlytics needs a Firebase project, which
 * this machine has not, so a shadow keeps what the app records; being a class of its own, this
 * test runs in a fresh sandbox, where androidx.startup runs the initializers for its application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CallMasterAppTest.AppWithBrokenAdsSdk.class, shadows = CallMasterAppTest.RecordingCrashlytics.class)
public class CallMasterAppTest {

    /** The app as the phone starts it, with the ads SDK's stored settings damaged so that its init throws. */
    public static class AppWithBrokenAdsSdk extends CallMasterApp {
        @Override
        public void onCreate() {
            getSharedPreferences("ad_module_prefs", MODE_PRIVATE).edit().putString("ad_cfg_qwcb", "broken").commit();
            super.onCreate();
        }
    }

    @Implements(FirebaseCrashlytics.class)
    public static class RecordingCrashlytics {
        static final List<Throwable> recorded = new ArrayList<>();

        @Implementation
        protected static FirebaseCrashlytics getInstance() {
            return Shadow.newInstanceOf(FirebaseCrashlytics.class);
        }

        @Implementation
        protected void recordException(Throwable throwable) {
            recorded.add(throwable);
        }
    }

    /**
     * The failing ads SDK is recorded and the start goes on (database, blocking lists,
     * release tree, image loader); channels wait for the second start on API 33+. The release
     * tree drops debug lines and hands errors with a throwable to the crash reporter.
     * onTerminate closes the database. (One test: the initializers run once per sandbox.)
     */
    @Test
    public void startGoesOnPastAFailingSdk() throws Exception {
        CallMasterApp app = (CallMasterApp) RuntimeEnvironment.getApplication();
        assertEquals(ClassCastException.class, RecordingCrashlytics.recorded.get(0).getClass());
        assertNotNull(SugarContext.getSugarContext());
        assertEquals(0, SugarRecord.count(CallHistory.class));
        assertNotNull(BlockingManager.instance);
        for (int i = 0; i < 100 && !ImageLoader.getInstance().isInited(); i++) {
            Thread.sleep(20);
        }
        assertTrue(ImageLoader.getInstance().isInited());

        RecordingCrashlytics.recorded.clear();
        Exception failure = new IllegalStateException("failure");
        Timber.d(failure, "debug");
        Timber.w(failure, "warning");
        Timber.e("error without a throwable");
        assertTrue(RecordingCrashlytics.recorded.isEmpty());
        Timber.e(failure, "error");
        assertEquals(List.of(failure), RecordingCrashlytics.recorded);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(notifications.getNotificationChannels().isEmpty());
        Prefs.setFirstLaunch(app, false);
        app.onCreate();
        assertFalse(notifications.getNotificationChannels().isEmpty());

        app.onTerminate();
        try {
            SugarRecord.count(CallHistory.class);
            fail("the database is still open");
        } catch (IllegalStateException closed) {
            // expected
        } finally {
            SugarContext.init(app);
        }
    }
}

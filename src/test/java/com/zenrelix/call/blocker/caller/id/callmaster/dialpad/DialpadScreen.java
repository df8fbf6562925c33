package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import app.calllog.TrackerProvider;
import app.dialpad.DialpadHolder;
import com.orm.SugarContext;
import app.dialpad.DialpadItemRegistry;
import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import testsupport.FakePhone;

/** The main screen as the app starts it (permissions granted), on the tests' own call log and contacts. */
public abstract class DialpadScreen {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected CmDialpadFragment dialpad;

    @Before
    public void grantAndFakePhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        FakePhone.install();
        // androidx startup initialises Sugar for the process's first application only
        SugarContext.init(app);
    }

    @After
    public void resetShared() {
        // the app keeps these for the process's life
        CmDialpadFragment.multiSelectMode = false;
        DialpadHolder.getInstance().setDialpad(null);
        DialpadItemRegistry.getInstance().getItems().clear();
        TrackerProvider.tracker = null;
    }

    /** Starts MainActivity and returns once page 0's fragment has loaded its lists. */
    protected CmDialpadFragment launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CmDialpadFragment) dialpad = (CmDialpadFragment) f;
        }
        settle();
        return dialpad;
    }

    /** Runs the main looper until the screen's loaders and the tasks on worker threads are done. */
    protected void settle() {
        for (int i = 0; i < 200 && (i < 8 || loading()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds (5 s at most). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        for (long end = System.nanoTime() + 5_000_000_000L; !condition.getAsBoolean(); ) {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            settle();
        }
    }

    protected boolean loading() {
        return dialpad != null && dialpad.isAdded() && dialpad.getLoaderManager().hasRunningLoaders();
    }

    protected void click(int id) {
        dialpad.getView().findViewById(id).performClick();
        settle();
    }

    protected String digits() {
        return dialpad.digitsField.getText().toString();
    }

    protected static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}

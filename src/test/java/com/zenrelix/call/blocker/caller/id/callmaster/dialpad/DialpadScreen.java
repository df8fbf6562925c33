package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import app.audio.PreferenceStore;
import app.calllog.TrackerProvider;
import app.callrecorder.RegionStore;
import app.dialpad.DialpadHolder;
import app.dialpad.DialpadItemRegistry;
import com.orm.SugarContext;
import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import testsupport.FakePhone;

/**
 * The main screen as the app starts it (permissions granted), on the tests' own call log, contacts
 * and recordings; the app's process-wide state is reset between tests.
 */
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
        RegionStore.instance = null;
    }

    /** Starts MainActivity and returns once page 0's fragment has loaded its lists. */
    protected CmDialpadFragment launch() {
        return launch(new Intent(app, MainActivity.class));
    }

    protected CmDialpadFragment launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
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
        long end = System.nanoTime() + 5_000_000_000L;
        do {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            settle();
        } while (!condition.getAsBoolean());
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

    /**
     * A recording of the call at timestamp, as the recorder leaves it: a WAV file in the recordings
     * folder and its CallHistory row. The player and the metadata reader take it for 20 s long.
     */
    protected File record(long timestamp) throws Exception {
        File dir = new File(PreferenceStore.getInstance(app).getDefaultLocation());
        dir.mkdirs();
        File f = new File(dir, timestamp + ".wav");
        ByteBuffer b = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(8000);
        for (int i = 0; i < 8000; i++) b.put((byte) (128 + 100 * Math.sin(i / 10.0)));
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        new CallHistory(timestamp, f.getPath()).save();
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        return f;
    }
}

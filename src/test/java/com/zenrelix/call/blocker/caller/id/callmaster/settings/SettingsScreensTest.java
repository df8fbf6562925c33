/*
 * Drives the recording settings and storage limit screens through Robolectric. It clicks their
 * controls and checks what ends up in PreferenceStore, the Sugar database, the files on disk and
 * the local broadcasts. setUp runs before each test and fills the shared app, prefs and broadcasts
 * fields; its receiver adds the action of each start-purchase or refresh-call-history broadcast to
 * broadcasts. The memory tests open MemorySettingsActivity through open(), which passes usage
 * extras. They create files with writeRecordings, and the cleanup assertions depend on the
 * oldest-first modification times it sets.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.audio.PreferenceStore;
import app.audio2.CallRecordingTest;
import com.orm.SugarContext;
import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumActivity;
import io.feeeei.circleseekbar.CircleSeekBar;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The recording settings and storage limit screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    Application app;
    PreferenceStore prefs;
    /**
     * Filled in arrival order by the receiver registered in setUp; the tests only ask whether an
     * action is present, so repeated broadcasts do no harm.
     */
    final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceStore.getInstance(app);
        // The CallHistory saves and SugarRecord finds in premiumLimitAndCleanup run against the
        // database set up here for this test's application.
        SugarContext.init(app);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // Only these two actions reach the list, and only from broadcasts sent through
        // LocalBroadcastManager, not system-wide ones.
        IntentFilter filter = new IntentFilter("start_purchase_broadcast");
        filter.addAction("refresh_call_history_broadcast");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    /**
     * Runs the tasks queued on the main looper, such as Spinner selection callbacks, so their
     * effects are stored before the test reads preferences.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each control writes its setting, and the screen opened again shows what was stored. */
    @Test
    public void recordingSettingsAreStoredAndShown() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // listeners exist before any click.
        RecordingSettingsActivity screen = Robolectric.buildActivity(RecordingSettingsActivity.class).setup().get();
        idle();
        screen.findViewById(R.id.recording_check).performClick();
        screen.findViewById(R.id.widget_check).performClick();
        screen.findViewById(R.id.gain_check).performClick();
        // Checking gain must hide the cover over the gain controls, or the step buttons below
        // could not be used.
        assertEquals(View.GONE, screen.findViewById(R.id.cover_gain_level).getVisibility());
        // Read as a baseline: two plus clicks and one minus give a net step of one, so the
        // expected level is gain + 1 whatever the default is.
        int gain = prefs.getAudioGainLevel();
        screen.findViewById(R.id.btn_step_plus).performClick();
        screen.findViewById(R.id.btn_step_plus).performClick();
        screen.findViewById(R.id.btn_step_minus).performClick();
        screen.findViewById(R.id.audio_quality_high).performClick();
        assertEquals(app.getString(R.string.high), text(screen, R.id.audio_quality_desc));
        ((CircleSeekBar) screen.findViewById(R.id.seek_bar_audio_quality)).setCurProcess(4);
        // The level is still 0 after setCurProcess(4), so moving the circular seek bar in code
        // does not store a quality level.
        assertEquals(0, prefs.getQualityLevel());
        // The last quality choice wins: this stores level 1, which the reopened screen shows as
        // moderate.
        screen.findViewById(R.id.audio_quality_moderate_1).performClick();
        ((Spinner) screen.findViewById(R.id.audio_source_spinner)).setSelection(3);
        // Spinner selection listeners fire through the main looper, so the source is stored only
        // after this idle.
        idle();

        assertFalse(prefs.isRecordCalls());
        assertTrue(prefs.isRecordingWidget());
        assertTrue(prefs.isUseAudioGain());
        assertEquals(gain + 1, prefs.getAudioGainLevel());
        assertEquals(1, prefs.getQualityLevel());
        assertEquals(1, prefs.getAudioFormat());
        // Position 3 of the source spinner stores VOICE_RECOGNITION, and the reopened screen maps
        // that value back to position 3.
        assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, prefs.getAudioSource());
        ((Spinner) screen.findViewById(R.id.audio_format_spinner)).setSelection(0);
        idle();
        assertEquals(0, prefs.getAudioFormat());
        // Back only finishes the screen; each control has already stored its value, so nothing is
        // left to save.
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());

        // A new instance reads everything from the preference store, which shows the values
        // outlive the first screen.
        RecordingSettingsActivity again = Robolectric.buildActivity(RecordingSettingsActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.recording_check)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.widget_check)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.gain_check)).isChecked());
        // The gain seek bar's progress is the stored level itself, with no offset.
        assertEquals(gain + 1, ((SeekBar) again.findViewById(R.id.seek_bar_gain_level)).getProgress());
        assertEquals(app.getString(R.string.moderate), text(again, R.id.audio_quality_desc));
        assertEquals(3, ((Spinner) again.findViewById(R.id.audio_source_spinner)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) again.findViewById(R.id.audio_format_spinner)).getSelectedItemPosition());
    }

    /**
     * Without premium the limit is off and covered, and the cover leads to the upgrade screen, whose purchase
     * result is handed to the purchase flow; back returns the usage.
     */
    @Test
    public void storageLimitNeedsPremium() throws Exception {
        // Two 1 KB files, 2048 bytes in all, which matches the usage passed to open below.
        writeRecordings(2);
        prefs.setUseMemoryLimit(true); // set while subscribed; the subscription has ended since
        MemorySettingsActivity screen = open(2048, 2);
        // The stored flag is still true, yet the box is unchecked and the limit reads no_limit, so
        // without premium the screen does not apply the flag.
        assertFalse(((CheckBox) screen.findViewById(R.id.use_limit_check)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cover_use_limit_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upgrade_hyperlink).getVisibility());
        assertEquals(app.getString(R.string.no_limit), text(screen, R.id.progress_limit_info_text));
        // 2048 bytes must read as "2 KB", which means units of 1024.
        assertEquals(app.getString(R.string.memory_used, "2 KB"), text(screen, R.id.progress_used_info_text));
        screen.findViewById(R.id.cover_use_limit_layout).performClick();
        // Clicking the cover starts PremiumActivity for a result and names this screen in
        // caller_class_key.
        ShadowActivity.IntentForResult upgrade = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), upgrade.intent.getComponent().getClassName());
        assertEquals("MemorySettingsActivity", upgrade.intent.getStringExtra("caller_class_key"));

        // Delivers RESULT_OK with no data, as if the upgrade screen had returned; the screen must
        // then broadcast start_purchase_broadcast and finish.
        shadowOf(screen).receiveResult(upgrade.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(broadcasts.contains("start_purchase_broadcast"));
        assertTrue(screen.isFinishing());

        // The -1 extras mean no count has arrived, yet back still reports 2 files and 2048 bytes,
        // so the screen counts the folder itself.
        MemorySettingsActivity back = open(-1, -1);
        back.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        assertEquals(2, shadowOf(back).getResultIntent().getIntExtra("USED_FILES", -1));
        assertEquals(2048L, shadowOf(back).getResultIntent().getLongExtra("USED_MEMORY", -1));
    }

    /**
     * A premium user (as the billing code records it) sets the limit type and option; cleanup
     * deletes the oldest recordings past the limit, blanks their history rows and recounts.
     */
    @Test
    public void premiumLimitAndCleanup() throws Exception {
        // Only the flag the billing code stores is set; no purchase flow runs.
        prefs.setPremiumSubscriptionKey(true);
        // Twelve files, files[0] oldest; the three history rows point at the two oldest files and
        // the newest one.
        File[] files = writeRecordings(12);
        new CallHistory(1000L, files[0].getPath()).save();
        new CallHistory(2000L, files[1].getPath()).save();
        new CallHistory(3000L, files[11].getPath()).save();
        MemorySettingsActivity screen = open(12 * 1024, 12);
        assertEquals(View.GONE, screen.findViewById(R.id.cover_use_limit_layout).getVisibility());
        // The cover is gone, so the checkbox takes the click and stores the flag.
        screen.findViewById(R.id.use_limit_check).performClick();
        assertTrue(prefs.isUseMemoryLimit());
        // btn3 selects limit type 3; one step plus moves its option from 0 to 1, shown as
        // max_file_age with 3.
        screen.findViewById(R.id.btn3).performClick();
        assertEquals(3, prefs.getMemoryLimitType());
        screen.findViewById(R.id.btn_step_plus).performClick();
        assertEquals(1, prefs.getFileDateLimitOption());
        assertEquals(app.getString(R.string.max_file_age, 3), text(screen, R.id.progress_limit_info_text));
        // Switching to btn2 and then btn1 shows each type's own default limit: "10" passed as a
        // string for space, 10 as a number for files.
        screen.findViewById(R.id.btn2).performClick();
        assertEquals(app.getString(R.string.limited_to_space, "10"), text(screen, R.id.progress_limit_info_text));
        screen.findViewById(R.id.btn1).performClick();
        assertEquals(1, prefs.getMemoryLimitType());
        assertEquals(app.getString(R.string.limited_to_files, 10), text(screen, R.id.progress_limit_info_text));
        // Under the files type, usage is shown as a file count; 12 against a limit of 10 makes
        // capacity_error visible.
        assertEquals("12 files", text(screen, R.id.progress_used_info_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.capacity_error).getVisibility());

        screen.findViewById(R.id.btn_cleanup).performClick();
        // Cleanup finishes later, not within the click, so the test waits for the refresh
        // broadcast before checking files and rows.
        CallRecordingTest.waitFor(() -> broadcasts.contains("refresh_call_history_broadcast"));
        // A limit of 10 out of 12 removes exactly the two oldest by modification time; files[2]
        // through files[11] remain.
        assertFalse(files[0].exists() || files[1].exists());
        assertTrue(files[2].exists() && files[11].exists());
        // Rows of deleted files stay in the table with an empty file name, while the row for
        // files[11] keeps its path.
        assertEquals("", SugarRecord.find(CallHistory.class, "timestamp = ?", "1000").get(0).getFileName());
        assertEquals("", SugarRecord.find(CallHistory.class, "timestamp = ?", "2000").get(0).getFileName());
        assertEquals(files[11].getPath(), SugarRecord.find(CallHistory.class, "timestamp = ?", "3000").get(0).getFileName());
        // The recount brings usage down to 10 files, equal to the limit, so the error is hidden
        // again.
        assertEquals("10 files", text(screen, R.id.progress_used_info_text));
        assertEquals(View.GONE, screen.findViewById(R.id.capacity_error).getVisibility());
    }

    /** As the settings tab opens it: with the usage it counted (-1 before its count arrived). */
    MemorySettingsActivity open(long usedBytes, int usedFiles) {
        // USED_MEMORY must go in as a long and USED_FILES as an int, since getLongExtra and
        // getIntExtra return the default for a value stored under the other type.
        Intent intent = new Intent(app, MemorySettingsActivity.class)
                .putExtra("USED_MEMORY", usedBytes).putExtra("USED_FILES", usedFiles);
        return Robolectric.buildActivity(MemorySettingsActivity.class, intent).setup().get();
    }

    static String text(Activity screen, int id) {
        // Throws if id names no view in the screen, or ClassCastException if the view is not a
        // TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Recordings of 1 KB in the recordings folder, oldest first. */
    File[] writeRecordings(int count) throws Exception {
        // The files go to the app's default recording location, so the screens find them when they
        // scan that folder.
        File folder = new File(prefs.getDefaultLocation());
        folder.mkdirs();
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = new File(folder, "CALLMASTER_" + i + ".mp3");
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                out.write(new byte[1024]);
            }
            // Each file is dated (count - i) minutes ago: with count 12, files[0] is 12 minutes
            // old and files[11] 1 minute, a strict oldest-first order with no sleeping.
            files[i].setLastModified(System.currentTimeMillis() - (count - i) * 60_000L);
        }
        return files;
    }
}

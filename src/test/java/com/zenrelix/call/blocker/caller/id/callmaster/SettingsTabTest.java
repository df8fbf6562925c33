/*
 * Walks the settings tab of MainActivity in one test. It grants every permission the manifest
 * requests, writes three 1000-byte recordings into the default folder, opens the screen, waits for
 * the usage label, and then clicks each button and reads the intent that click started. The usage
 * figures come from those files: 3 files of 1000 bytes give 3000 bytes, shown through
 * CommonUtils.formatFileSize and passed as extras to the storage screen. Every button check reads
 * from one ShadowApplication queue that is cleared first, so each getNextStartedActivity returns
 * what the click just before it started.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.audio.PreferenceStore;
import app.audio2.CallRecordingTest;
import app.callrecorder.CommonUtils;
import com.calldorado.CalldoradoSettingsActivity;
import com.orm.SugarContext;
import com.zenrelix.call.blocker.caller.id.callmaster.settings.MemorySettingsActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.settings.RecordingSettingsActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** The settings tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * The tab shows the recordings folder's usage, and its buttons open the recording and
     * storage settings (with the usage), the caller-ID settings, sharing, the support mail (another
     * recipient for premium users) and the rating dialog.
     */
    @Test
    public void settingsTabShowsUsageAndOpensEachScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the whole requested list from the package info, so no permission request stands
        // between the screen and its tab.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Binds the database to this test's application before the activity uses it.
        SugarContext.init(app);
        File folder = new File(PreferenceStore.getInstance(app).getDefaultLocation());
        folder.mkdirs();
        // Three files of 1000 bytes each make the 3000 bytes and 3 files checked below.
        for (int i = 0; i < 3; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "CALLMASTER_" + i + ".wav"))) {
                out.write(new byte[1000]);
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The label fills in later, so this polls until it exists and shows 3000 bytes as
        // formatFileSize renders them.
        CallRecordingTest.waitFor(() -> main.findViewById(R.id.progress_used_info) != null
                && CommonUtils.formatFileSize(3000).equals(((TextView) main.findViewById(R.id.progress_used_info)).getText().toString()));
        assertEquals(View.GONE, main.findViewById(R.id.btn_ads_sl).getVisibility()); // no Play services here
        ShadowApplication shadowApp = shadowOf(app);
        // Drops the intents queued while the screen opened, so each click below is matched with
        // the activity it started.
        shadowApp.clearNextStartedActivities();

        main.findViewById(R.id.btn_recordings).performClick();
        assertEquals(RecordingSettingsActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_storage).performClick();
        Intent storage = shadowApp.getNextStartedActivity();
        assertEquals(MemorySettingsActivity.class.getName(), storage.getComponent().getClassName());
        assertEquals(3000L, storage.getLongExtra("USED_MEMORY", -1));
        assertEquals(3, storage.getIntExtra("USED_FILES", -1));
        main.findViewById(R.id.btn_caller_id).performClick();
        assertEquals(CalldoradoSettingsActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_share).performClick();
        // Share and contact start a wrapping intent; the intent that carries the content is its
        // EXTRA_INTENT.
        Intent share = shadowApp.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + app.getPackageName()));
        main.findViewById(R.id.btn_contact).performClick();
        Intent mail = shadowApp.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail intent's selector carries the mailto data, while the recipient sits in
        // EXTRA_EMAIL.
        assertEquals("mailto", mail.getSelector().getData().getScheme());
        // Once the premium flag is set, the same button addresses the premium support recipient.
        PreferenceStore.getInstance(app).setPremiumSubscriptionKey(true); // as the billing code records it
        main.findViewById(R.id.btn_contact).performClick();
        mail = shadowApp.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("premium-support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        main.findViewById(R.id.btn_rate).performClick();
        // Rate shows a dialog instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

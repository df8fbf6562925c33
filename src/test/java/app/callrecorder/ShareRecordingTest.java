/*
 * Follows one share from the after-call screen to the bytes another app would read. The test
 * accepts the after-call library's conditions and starts it, writes a small recording into the
 * default folder, and logs an outgoing call for its number. It then opens the after-call screen
 * with that recording and clicks share until a chooser starts. Finally it checks the wrapped
 * SEND_MULTIPLE intent, its FileProvider authority, and the copy's name and bytes.
 */
package app.callrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import app.audio.PreferenceStore;
import app.audio2.CallRecordingTest;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoAfterCallActivity;
import com.orm.SugarContext;
import com.zenrelix.call.blocker.caller.id.callmaster.AfterCallCustomView;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.FakePhone;

/** Sharing a recording. */
@RunWith(RobolectricTestRunner.class)
public class ShareRecordingTest {

    /**
     * The after-call screen's share copies the recording into the cache under the call's
     * date and number and offers it to other apps through the app's FileProvider.
     */
    @Test
    public void recordingIsSharedThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only call-log reading is granted: the share waits for the call to be found there.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        FakePhone.install();
        SugarContext.init(app);
        HashMap<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        // Both conditions must be accepted for start to run the library.
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(app, conditions);
        Calldorado.start(app);
        File folder = new File(PreferenceStore.getInstance(app).getDefaultLocation());
        folder.mkdirs();
        // The file's time ends in 9 seconds, but the shared copy is named from the call log's 30
        // seconds.
        File recording = new File(folder, "CALLMASTER_5-3-2025_14-7-9_p12025550123.mp3");
        // Any small payload will do, since the shared copy is compared byte for byte.
        byte[] audio = {(byte) 0xFF, (byte) 0xF3, 1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(audio);
        }
        Calendar date = Calendar.getInstance();
        // Calendar.set leaves the milliseconds at their current value, which does not affect the
        // seconds in the name.
        date.set(2025, Calendar.MARCH, 5, 14, 7, 30);
        FakePhone.addCall(app, "+12025550123", CallLog.Calls.OUTGOING_TYPE, date.getTimeInMillis(), null);

        // openAfterCall starts the screen, and the started intent is reused to build that
        // activity.
        Calldorado.openAfterCall(app, new AfterCallCustomView(app, recording.getPath(), false));
        CalldoradoAfterCallActivity screen = Robolectric.buildActivity(CalldoradoAfterCallActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // A one-element array lets the lambda keep the chooser between polls.
        Intent[] chooser = new Intent[1];
        // the share button works once the call is found in the call log
        CallRecordingTest.waitFor(() -> {
            // Clicks only until a chooser is found, since the share does nothing until the call
            // lookup finishes.
            if (chooser[0] == null) screen.findViewById(R.id.share_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            chooser[0] = chooser[0] != null ? chooser[0] : shadowOf(app).getNextStartedActivity();
            return chooser[0] != null;
        });
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The recording is sent as a list of streams, not as a single EXTRA_STREAM.
        assertEquals("android.intent.action.SEND_MULTIPLE", share.getAction());
        assertEquals("audio/*", share.getType());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        Uri uri = streams.get(0);
        assertEquals("com.zenrelix.call.blocker.caller.id.callmaster.attach.fileprovider", uri.getAuthority());
        // The copy's name, not the original file name, is what receivers see.
        assertEquals("CALLMASTER_5-3-2025_14-7-30_p12025550123.mp3", uri.getLastPathSegment());
        // Reading through the content resolver proves the provider serves the copy with the
        // recording's bytes.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(audio, in.readAllBytes());
        }
    }
}

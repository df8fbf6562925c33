/*
 * Checks CallHistoryUpdater's two forms: one recording deleted by id, path and caller, then a
 * batch deleted by id list. It creates three files with one CallHistory row each and runs both
 * updaters. It then checks that every file is gone, all three rows remain with an empty file name,
 * and the recorded broadcasts arrive in the expected order.
 */
package app.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.TestApp;

/** Deleting recordings keeps the history rows without their file names. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryUpdaterTest {

    /** One recording from the per-number screen, then a batch; each says which screens to refresh. */
    @Test
    public void deletesRecordingsAndBlanksTheirRows() throws Exception {
        Application app = TestApp.start();
        List<String> broadcasts = new ArrayList<>();
        // Every action that either deletion may send is recorded, in arrival order, without its
        // suffix.
        IntentFilter filter = new IntentFilter("refresh_call_history_broadcast");
        filter.addAction("refresh_call_history_for_number_broadcast");
        filter.addAction("refresh_capacity_info_broadcast");
        filter.addAction("recordings_deleted_broadcast");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction().replace("_broadcast", ""));
            }
        }, filter);
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = new File(app.getFilesDir(), "call" + i + ".mp3");
            // Asserting creation makes the later !exists check prove that a deletion took place.
            assertTrue(files[i].createNewFile());
            // Ids 1000, 1001 and 1002 pair with call0, call1 and call2.
            new CallHistory(1000L + i, files[i].getPath()).save();
        }

        new CallHistoryUpdater(app, 1000L, files[0].getPath(), "CallHistoryForNumberActivity").run();
        new CallHistoryUpdater(app, new ArrayList<>(List.of(1001L, 1002L))).run();
        // Local broadcasts are only delivered once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        for (File file : files) assertFalse(file.exists());
        List<CallHistory> rows = SugarRecord.listAll(CallHistory.class);
        assertEquals(3, rows.size());
        for (CallHistory row : rows) assertEquals("", row.getFileName());
        // The five actions from both calls, refresh_capacity_info appearing twice.
        assertEquals(List.of("refresh_call_history_for_number", "refresh_call_history", "refresh_capacity_info",
                "recordings_deleted", "refresh_capacity_info"), broadcasts);
    }
}

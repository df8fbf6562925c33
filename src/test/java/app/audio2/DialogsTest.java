/*
 * Drives the call-history screen for one number under Robolectric and checks the three dialog
 * fragments it shows: delete confirmation, spam report and premium reminder. Before each test,
 * setUp grants permissions, installs the fake phone, initializes Sugar ORM and starts WorkManager,
 * so openHistory can build the activity and wait for its list. The helpers idle the main looper
 * before looking up a fragment by tag and after clicking a dialog button, so pending fragment
 * transactions and dismissals have run before anything is asserted. The report test also runs a
 * local HTTP server that records the body the app posts.
 */
package app.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.calllog.Prefs;
import app.calllog.SpamReporter;
import com.orm.SugarContext;
import com.orm.SugarRecord;
import com.sun.net.httpserver.HttpServer;
import com.zenrelix.call.blocker.caller.id.callmaster.PrivacyActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.data.SpamReportingWork;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumActivity;
import android.database.Cursor;
import app.dialpad.DialpadItemRegistry;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.DialpadViewState;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import testsupport.FakePhone;

/** The delete, spam report and premium reminder dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Passed as the screen's phone_number_key extra and used for the fake call log entry; the
     * report test expects it sent without its leading plus.
     */
    static final String NUMBER = "+15550100";
    Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so all setup below is repeated per
        // test.
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the history screen starts with call log and
        // contacts read access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        FakePhone.install();
        SugarContext.init(app);
        // Work started by the dialogs runs in the background, so its effects are polled with
        // waitFor instead of checked at once.
        CallRecordingTest.startWorkManager(app);
    }

    /**
     * Runs every task queued on the main looper so far; fragment commits and dismissals are
     * posted, so a lookup without this could see the state before the show or click.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume; waitFor then polls until
     * listView has an adapter, which the tests need before reading rows.
     */
    CallHistoryForNumberActivity openHistory() throws Exception {
        Intent intent = new Intent(app, CallHistoryForNumberActivity.class).putExtra("phone_number_key", NUMBER);
        CallHistoryForNumberActivity screen = Robolectric.buildActivity(CallHistoryForNumberActivity.class, intent).setup().get();
        CallRecordingTest.waitFor(() -> screen.listView.getAdapter() != null);
        return screen;
    }

    /**
     * Idles first so a pending show or dismiss is applied; returns null when no fragment with the
     * tag is attached, which the tests use to prove a dialog closed.
     */
    static DialogFragment dialog(FragmentActivity host, String tag) {
        idle();
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * getDialog() is null for a fragment that is not showing, so this fails on a dismissed dialog;
     * idling afterwards applies the click's effects.
     */
    static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    /**
     * The delete dialog of a call's recording: cancel keeps it, OK deletes the file and
     * blanks its row; for the selection it asks about the selected recordings.
     */
    @Test
    public void deleteDialogDeletesTheRecording() throws Exception {
        // A 100-byte file named in the app's recording pattern, so it exists until the delete
        // removes it.
        File file = new File(app.getFilesDir(), "CALLMASTER_1-2-2025_10-0-0_p15550100.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        // The returned date is the timestamp that ties the CallHistory row to this call and is
        // used below to find that row again.
        long date = FakePhone.addCall(app, NUMBER, CallLog.Calls.INCOMING_TYPE, 1_700_000_000_000L, null);
        new CallHistory(date, file.getPath()).save();
        CallHistoryForNumberActivity screen = openHistory();
        ListView list = screen.listView;
        // Stays -1 if no row matches, and -1 would make showDeleteDialog act on the selection, so
        // the loop must find the recording's row.
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // Only Cursor items are compared; column 9 is read as the recording path, and if
            // several rows match, the last one wins.
            if (list.getItemAtPosition(i) instanceof Cursor && file.getPath().equals(((Cursor) list.getItemAtPosition(i)).getString(9))) {
                position = i;
            }
        }
        screen.showDeleteDialog(position);
        DialogFragment delete = dialog(screen, "DeleteDialogFragment");
        // One recording gives the singular quantity string as the dialog title.
        assertEquals(app.getResources().getQuantityString(R.plurals.delete_recordings, 1),
                ((TextView) delete.getDialog().findViewById(R.id.name)).getText().toString());
        // Cancel must only close the dialog, so the file is checked to still exist.
        click(delete, R.id.btn_cancel);
        assertNull(dialog(screen, "DeleteDialogFragment"));
        assertTrue(file.exists());
        screen.showDeleteDialog(position);
        // OK closes the dialog at once; the file removal and row update happen later, hence the
        // waits.
        click(dialog(screen, "DeleteDialogFragment"), R.id.btn_ok);
        assertNull(dialog(screen, "DeleteDialogFragment"));
        CallRecordingTest.waitFor(() -> !file.exists());
        // The row is kept with an empty file name rather than removed, so find by timestamp still
        // returns it.
        CallRecordingTest.waitFor(() -> "".equals(SugarRecord.find(CallHistory.class, "timestamp = ?", String.valueOf(date)).get(0).getFileName()));
        // -1: the rows selected in the list
        DialpadItemRegistry.getInstance().getItems().add(new DialpadViewState());
        // Two registry items make the selection count 2, so the title must be the plural form for
        // 2.
        DialpadItemRegistry.getInstance().getItems().add(new DialpadViewState());
        screen.showDeleteDialog(-1);
        assertEquals(app.getResources().getQuantityString(R.plurals.delete_recordings, 2),
                ((TextView) dialog(screen, "DeleteDialogFragment").getDialog().findViewById(R.id.name)).getText().toString());
        // The registry is a singleton, so its items are cleared to keep them out of other tests.
        DialpadItemRegistry.getInstance().getItems().clear();
    }

    /** The report jobs that WorkManager has run all succeeded. */
    boolean reportJobsSucceeded() {
        // get() blocks on the query; any failure becomes an AssertionError. allMatch is true for
        // an empty list, so the caller also checks that a report arrived.
        try {
            return WorkManager.getInstance(app).getWorkInfosByTag(SpamReportingWork.class.getName()).get().stream()
                    .allMatch(job -> job.getState() == WorkInfo.State.SUCCEEDED);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Send opens the privacy consent; accepted, the report with the form's
     * values goes as JSON, by a WorkManager job, to the report server under the stored account
     * (with none stored, the account step needs Play services, absent here, and the dialog stays);
     * undo hands back to the screen.
     */
    @Test
    public void reportDialogSendsTheReportAfterConsent() throws Exception {
        // Capacity 1: a second report would make add throw inside the handler.
        BlockingQueue<String> reports = new ArrayBlockingQueue<>(1);
        // A one-element array lets the handler lambda store the header.
        String[] agent = new String[1];
        // Port 0 lets the system choose a free port, which is read back to build reportUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            agent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The length 2 matches the two bytes of the body written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        // reportUrl is a static field, so it is set before the dialog can send.
        SpamReporter.reportUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
        try {
            CallHistoryForNumberActivity screen = openHistory();
            screen.showReportDialog(NUMBER, null);
            DialogFragment report = dialog(screen, "ReportDialogFragment");
            // With no name passed, the first-letter view shows a question mark.
            assertEquals("?", ((TextView) report.getDialog().findViewById(R.id.first_letter)).getText().toString());
            ((EditText) report.getDialog().findViewById(R.id.name_et)).setText("Sales Co");
            ((EditText) report.getDialog().findViewById(R.id.feedback)).setText("calls every day");
            ((Spinner) report.getDialog().findViewById(R.id.caller_type_spinner)).setSelection(1);
            // Send does not post yet; it first starts the privacy screen for a result.
            click(report, R.id.btn_send);
            ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(PrivacyActivity.class.getName(), consent.intent.getComponent().getClassName());
            // Returning RESULT_OK to the screen simulates accepting the consent.
            shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK, null);
            idle();
            assertTrue(ShadowDialog.getLatestDialog() != report.getDialog()); // Play services' error dialog
            assertNotNull(dialog(screen, "ReportDialogFragment"));

            // The stored referrer is the account, and it is expected as user_id in the JSON.
            Prefs.setReferrer(screen, "user@mail.example");
            click(report, R.id.btn_send);
            consent = shadowOf(screen).getNextStartedActivityForResult();
            shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK, null);
            // With an account stored, the dialog closes as soon as consent is given.
            assertNull(dialog(screen, "ReportDialogFragment"));
            // Waits both for the body to reach the server and for every job tagged with the work
            // class name to succeed.
            CallRecordingTest.waitFor(() -> !reports.isEmpty() && reportJobsSucceeded());
            JSONObject sent = new JSONObject(reports.peek());
            assertEquals("15550100", sent.getString("phone_number"));
            assertEquals("Sales Co", sent.getString("name"));
            assertEquals("calls every day", sent.getString("comment"));
            // Type 1 is the spinner position selected above.
            assertEquals(1, sent.getInt("type"));
            assertEquals("user@mail.example", sent.getString("user_id"));
            assertEquals(app.getPackageName(), sent.getString("package"));
            assertEquals("us", sent.getString("country"));
            assertEquals("1.0", sent.getString("app"));
            // The header value is the failure message, so a mismatch shows the agent actually
            // sent.
            assertTrue(agent[0], agent[0].contains(" / 1.0(1); ") && agent[0].contains("SDK 35"));

            // With a two-word name, the second-letter view shows the initial of the second word.
            screen.showReportDialog(NUMBER, "Ann Lee");
            report = dialog(screen, "ReportDialogFragment");
            assertEquals("L", ((TextView) report.getDialog().findViewById(R.id.second_letter)).getText().toString());
            click(report, R.id.btn_undo);
            assertNull(dialog(screen, "ReportDialogFragment"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    /** "Later" closes the premium reminder; "try" opens the premium screen for its result. */
    @Test
    public void premiumReminderLeadsToPremium() throws Exception {
        CallHistoryForNumberActivity screen = openHistory();
        screen.showBlockLimitDialog();
        click(dialog(screen, "BlockListLimitedDialogFragment"), R.id.btn_later);
        assertNull(dialog(screen, "BlockListLimitedDialogFragment"));
        // Later must start no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.showBlockLimitDialog();
        click(dialog(screen, "BlockListLimitedDialogFragment"), R.id.btn_try);
        assertNull(dialog(screen, "BlockListLimitedDialogFragment"));
        ShadowActivity.IntentForResult premium = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        // The extra carries the simple name of the calling screen.
        assertEquals("CallHistoryForNumberActivity", premium.intent.getStringExtra("caller_class_key"));
        // The premium screen is started with this fixed request code.
        assertEquals(10151, premium.requestCode);
    }
}

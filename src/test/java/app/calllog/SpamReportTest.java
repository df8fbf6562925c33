package app.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.zenrelix.call.blocker.caller.id.callmaster.data.SpamReportingWork;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.TestApp;

/** Issue 7, J28: a spam report is posted as JSON by a WorkManager job. */
@RunWith(RobolectricTestRunner.class)
public class SpamReportTest {

    private static List<WorkInfo> jobs(Application app) {
        try {
            return WorkManager.getInstance(app).getWorkInfosByTag(SpamReportingWork.class.getName()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** J28: the report dialog's schedule() posts the report with the app's user agent. */
    @Test
    public void reportIsPostedByTheWorker() throws Exception {
        Application app = TestApp.start();
        // what the manifest's androidx.startup provider does on a device (Robolectric's
        // application info names no process, so the default one is named here)
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(app.getPackageName()).build());
        }
        List<String> bodies = new CopyOnWriteArrayList<>();
        List<String> agents = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/default/spamFunction", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            SpamReporter.reportUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/default/spamFunction";
            new SpamReporter(app, "+12025550170", "Telemarketer", 2, "calls at night", "user@example.org").schedule();
            TestApp.waitUntil("the report's job to succeed", () -> jobs(app).stream().allMatch(
                    job -> job.getState() == WorkInfo.State.SUCCEEDED) && !bodies.isEmpty());
        } finally {
            server.stop(0);
        }
        JSONObject report = new JSONObject(bodies.get(0));
        assertEquals("12025550170", report.getString("phone_number"));
        assertEquals(2, report.getInt("type"));
        assertEquals("Telemarketer", report.getString("name"));
        assertEquals("calls at night", report.getString("comment"));
        assertEquals("user@example.org", report.getString("user_id"));
        assertEquals(app.getPackageName(), report.getString("package"));
        assertEquals("us", report.getString("country"));
        assertTrue(agents.get(0), agents.get(0).contains("SDK 35"));
    }
}

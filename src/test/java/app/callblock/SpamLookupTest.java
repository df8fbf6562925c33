/*
 * Runs a local HTTP server at the community lookup path that records each query string and answers
 * with a status and body the tests can change. CommunitySpamLookupTask.lookupUrl is pointed at it
 * before each test. One test goes through CallService call screening end to end. The other runs
 * lookup tasks and the SDK search callback directly and reads the outcome from
 * BlockingManager.spamResults.
 */
package app.callblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallScreeningService.CallResponse;
import app.audio.PreferenceStore;
import com.sun.net.httpserver.HttpServer;
import com.zenrelix.call.blocker.caller.id.callmaster.BlockingManager;
import com.zenrelix.call.blocker.caller.id.callmaster.CallService;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowCallScreeningService;
import testsupport.TestApp;

/** The community spam lookup over HTTP and the caller-ID SDK's search. */
@RunWith(RobolectricTestRunner.class)
public class SpamLookupTest {
    private Application app;
    private HttpServer server;
    /**
     * The handler runs on the server's thread, so the list must allow concurrent writes and reads.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * status and answer are volatile so changes made on the test thread are seen by the handler
     * thread.
     */
    private volatile int status = 200;
    private volatile String answer = "{\"result\":true}";

    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/default/spamFunction", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // lookupUrl is static, so every lookup task in this test hits this server.
        CommunitySpamLookupTask.lookupUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/default/spamFunction";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** For a subscriber with Block spam on, the community service's spam answer rejects the call. */
    @Test
    public void communitySpamAnswerBlocksTheCall() {
        // Premium, blocking and spam blocking are all turned on before the service is created.
        PreferenceStore.getInstance(app).setPremiumSubscriptionKey(true);
        BlockSettings.setBlockingEnabled(app, true);
        BlockSettings.setBlockSpamEnabled(app, true);
        CallService service = Robolectric.buildService(CallService.class).create().get();
        service.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:+12025550188"))
                .setCallDirection(Call.Details.DIRECTION_INCOMING).build());
        // get() throws if the service never responded to the call.
        CallResponse response = ((ShadowCallScreeningService) Shadow.extract(service))
                .getLastRespondToCallInput().get().getCallResponse();
        assertTrue(response.getDisallowCall());
        assertEquals(CallHistory.BlockReason.SPAMCALL, BlockingManager.getInstance().getBlockReason());
        // Exactly one lookup was made, with the number sent without its plus.
        assertEquals(List.of("phone=12025550188"), queries);
    }

    /** A "not spam" answer or a failed lookup falls back to the SDK search, whose answer is kept. */
    @Test
    public void otherAnswersFallBackToTheSdkSearch() {
        BlockingManager bm = BlockingManager.getInstance();
        // The first lookup gets a 200 reply whose result is false.
        answer = "{\"result\":false}";
        new CommunitySpamLookupTask(app, "+12025550188").run();
        // The second lookup gets status 500, so it fails.
        status = 500;
        new CommunitySpamLookupTask(app, "+12025550189").run();
        // Both lookups fall back to the SDK, and its answers arrive asynchronously, so this waits
        // for two entries.
        TestApp.waitUntil("the SDK answers", () -> bm.spamResults.size() == 2);
        assertEquals(false, bm.spamResults.get("+12025550188"));
        assertEquals(false, bm.spamResults.get("+12025550189"));

        CalldoradoSearchTask search = new CalldoradoSearchTask(app, "+12025550190");
        // The callback is fed a number without the plus, yet the result is stored under the task's
        // own number, which keeps it.
        new SearchResultCallbackAdapter(search).onSearchResult("12025550190", "spam", true);
        assertEquals(true, bm.spamResults.get("+12025550190"));
    }
}

/*
 * Runs BlockListUpdater's constructor forms against a started app and checks the saved rows, the
 * BlockingManager lists and the broadcasts they cause. setUp registers a local receiver that
 * records each listed action in arrival order with its "_broadcast" suffix removed. sent()
 * delivers what is queued and then empties the record, so each assertion sees only the broadcasts
 * since the one before. The second test fills the store past the free limit before it tries
 * additions, removals and a premium addition.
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
import app.audio.PreferenceStore;
import com.orm.SugarRecord;
import com.zenrelix.call.blocker.caller.id.callmaster.AfterCallCustomView;
import com.zenrelix.call.blocker.caller.id.callmaster.BlockingManager;
import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.TestApp;

/** List changes, the free limit of 100 entries and their broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BlockListUpdaterTest {
    private Application app;
    /**
     * Filled by the receiver and drained by sent(); arrival order is kept so assertions can
     * compare exact sequences.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = TestApp.start();
        IntentFilter filter = new IntentFilter();
        // Only these seven actions are recorded, so an exact-list assertion also proves that no
        // other listed action was sent.
        for (String name : new String[]{"block_list_limited_main_broadcast", "block_list_limited_private_broadcast",
                "block_list_limited_more_info_broadcast", "refresh_blacklist_broadcast", "refresh_whitelist_broadcast",
                "refresh_contacts_broadcast", "refresh_private_list_broadcast"}) {
            filter.addAction(name);
        }
        // LocalBroadcastManager hands broadcasts to receivers through the main looper, so nothing
        // lands here until that looper runs.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction().replace("_broadcast", ""));
            }
        }, filter);
    }

    private List<String> sent() {
        // Idling first delivers the queued local broadcasts; without it the copy could be empty.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> copy = new ArrayList<>(broadcasts);
        // Clearing after the copy makes the next call start from nothing.
        broadcasts.clear();
        return copy;
    }

    private static boolean saved(String number) {
        // True when at least one row has this phone_number.
        return !SugarRecord.find(ContactSettings.class, "phone_number = ?", number).isEmpty();
    }

    /** Each change updates the row and the lists and says so; a flag moves between lists on one row. */
    @Test
    public void changesUpdateRowsListsAndScreens() {
        // Adding to the block list sends two refreshes, contacts first.
        new BlockListUpdater(app, "+12025550160", true, "SettingsEnterNumberActivity").run();
        assertEquals(List.of("refresh_contacts", "refresh_blacklist"), sent());
        new BlockListUpdater(app, "+12025550160", "SettingsWhitelistFragment", true).run();
        // These three calls set the other flags on the same number; together they send only the
        // two actions asserted next.
        new BlockListUpdater(app, true, "+12025550160").run();
        new BlockListUpdater(true, "+12025550160").run();
        assertEquals(List.of("refresh_whitelist", "refresh_private_list"), sent());
        // get(0) assumes a single row: all four flags set on one number share one row instead of
        // one row per list.
        ContactSettings row = SugarRecord.listAll(ContactSettings.class).get(0);
        assertTrue(row.isBlocked() && row.isInWhitelist() && row.isAlwaysRing() && row.isAlwaysRecordCall());
        BlockingManager bm = BlockingManager.getInstance();
        assertTrue(bm.blacklist.contains("+12025550160") && bm.whitelist.contains("+12025550160")
                && bm.privateList.contains("+12025550160"));

        // A removal sends only refresh_blacklist, while the addition also sent refresh_contacts.
        new BlockListUpdater(app, "+12025550160", false, "ContactsListFragment").run();
        assertEquals(List.of("refresh_blacklist"), sent());
        assertFalse(bm.blacklist.contains("+12025550160"));
        // The batch form sends the same two actions as the single addition, but in the reverse
        // order.
        new BlockListUpdater(app, new ArrayList<>(List.of("+12025550160", "+12025550161")), BlockSettings.ListType.BLACKLIST).run();
        assertEquals(List.of("refresh_blacklist", "refresh_contacts"), sent());
        // The stored true value is queried as "1"; both numbers of the batch end up blocked,
        // including the one just unblocked.
        assertEquals(2, SugarRecord.find(ContactSettings.class, "blocked = ?", "1").size());
    }

    /** Past 100 entries a free user's additions stop, with the notice each caller shows; removals and subscribers go on. */
    @Test
    public void freeLimitStopsAdditions() {
        List<ContactSettings> rows = new ArrayList<>();
        // 101 rows push the store past the free limit; numbers run from +12025550000 to
        // +12025550100 through %04d, and the last two flags alternate by parity.
        for (int i = 0; i < 101; i++) {
            rows.add(new ContactSettings(String.format("+1202555%04d", i), false, false, i % 2 == 0, i % 2 == 1));
        }
        // Saved in one transaction rather than 101 separate saves.
        SugarRecord.saveInTx(rows);

        // Each caller gets its own notice: the per-number history screen gets more_info, the
        // whitelist fragment gets main, and the private batch gets private.
        new BlockListUpdater(app, "+12025559990", true, "CallHistoryForNumberActivity").run();
        new BlockListUpdater(app, "+12025559991", "SettingsWhitelistFragment", true).run();
        new BlockListUpdater(app, new ArrayList<>(List.of("+12025559992")), BlockSettings.ListType.PRIVATE).run();
        // refresh_private_list is still sent after the private batch, even though its addition is
        // refused.
        assertEquals(List.of("block_list_limited_more_info", "block_list_limited_main",
                "block_list_limited_private", "refresh_private_list"), sent());
        // The after-call view gets no broadcast; it starts MainActivity with a flag that asks for
        // the limit dialog.
        new BlockListUpdater(app, "+12025559993", true, AfterCallCustomView.TAG).run();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("SHOW_BLOCK_LIST_LIMITED_DIALOG", false));
        assertFalse(saved("+12025559990") || saved("+12025559991") || saved("+12025559992") || saved("+12025559993"));

        // After one removal exactly one more addition fits: the batch below saves its first number
        // and refuses its second.
        new BlockListUpdater(app, "+12025550000", false, "SettingsBlacklistFragment").run();
        new BlockListUpdater(app, new ArrayList<>(List.of("+12025559994", "+12025559995")), BlockSettings.ListType.WHITELIST).run();
        assertTrue(saved("+12025559994"));
        assertFalse(saved("+12025559995"));
        // With the premium key set the same refused number is accepted.
        PreferenceStore.getInstance(app).setPremiumSubscriptionKey(true);
        new BlockListUpdater(app, "+12025559995", true, "SettingsEnterNumberActivity").run();
        assertTrue(saved("+12025559995"));
    }
}

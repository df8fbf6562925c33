/*
 * Checks the order in which BlockingManager decides whether to block a call: the global switch
 * first, then the whitelist over the blacklist, then the spam, unknown-number, international and
 * do-not-disturb rules. Each test changes settings and lists through BlockSettings and
 * BlockListUpdater, then asks shouldBlock and compares the reason it leaves behind. Every rule is
 * turned back off before the next one is tried, so each decision depends on one setting at a time.
 * The last test saves rows straight to the contact_settings table and rebuilds the singleton, so
 * the lists must be read from storage at start.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import static com.zenrelix.call.blocker.caller.id.callmaster.BlockingManager.SpamCategory.SPAM_CALL;
import static com.zenrelix.call.blocker.caller.id.callmaster.BlockingManager.SpamCategory.UNKNOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory.BlockReason;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;
import app.calllog.BlockListUpdater;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.FakePhone;
import testsupport.TestApp;

/** The blocking rules of BlockingManager and its lists. */
@RunWith(RobolectricTestRunner.class)
public class BlockingRulesTest {
    /**
     * Added as a phone contact in setUp, so the unknown-number rule and the do-not-disturb ring
     * exception both treat it as known.
     */
    private static final String CONTACT = "+12025550101";
    /**
     * Never added as a contact or to any list, so it is blocked only by a rule that covers every
     * unknown caller.
     */
    private static final String STRANGER = "+12025550102";
    private Application app;
    private BlockingManager bm;

    @Before
    public void setUp() {
        app = TestApp.start();
        FakePhone.addContact(app, "Ann", CONTACT);
        BlockSettings.setBlockingEnabled(app, true);
        bm = BlockingManager.getInstance();
        // The wait on phoneUtils stops the tests from asking for a decision before the manager has
        // finished loading.
        TestApp.waitUntil("the lists to load", () -> bm.phoneUtils != null);
    }

    /**
     * A null expected reason means the call must ring. getBlockReason is read right after
     * shouldBlock, because it reports the reason of the last decision. The number is used as the
     * assertion message.
     */
    private void assertDecision(BlockReason expected, String number, BlockingManager.SpamCategory spam) {
        boolean blocked = bm.shouldBlock(number, app, spam);
        assertEquals(number, expected != null, blocked);
        if (blocked) assertEquals(number, expected, bm.getBlockReason());
    }

    /** The global switch, then whitelist before blacklist, spam, unknown and international numbers. */
    @Test
    public void rulesApplyInOrder() {
        new BlockListUpdater(app, "+12025550103", true, "test").run();
        new BlockListUpdater(app, "+12025550104", true, "test").run();
        // The 104 number is now on both the blacklist and the whitelist, so the check below shows
        // that the whitelist wins.
        new BlockListUpdater(app, "+12025550104", "test", true).run();
        BlockSettings.setBlockingEnabled(app, false);
        // With the global switch off, even a blacklisted number rings.
        assertDecision(null, "+12025550103", UNKNOWN);
        BlockSettings.setBlockingEnabled(app, true);
        assertDecision(BlockReason.BLACKLIST, "+12025550103", UNKNOWN);
        assertDecision(null, "+12025550104", UNKNOWN);
        // A SPAM_CALL category blocks nothing while the spam setting is off.
        assertDecision(null, STRANGER, SPAM_CALL);

        BlockSettings.setBlockSpamEnabled(app, true);
        assertDecision(BlockReason.SPAMCALL, STRANGER, SPAM_CALL);
        bm.putSpamResult(STRANGER, true);
        // A stored spam result of true blocks the call even when the category passed in is
        // UNKNOWN.
        assertDecision(BlockReason.SPAMCALL, STRANGER, UNKNOWN);
        bm.putSpamResult(STRANGER, false);
        assertDecision(null, STRANGER, UNKNOWN);
        BlockSettings.setBlockSpamEnabled(app, false);

        BlockSettings.setBlockUnknownEnabled(app, true);
        assertDecision(BlockReason.UNKNOWNNR, STRANGER, UNKNOWN);
        // Ann's number is a contact, so it is not unknown.
        assertDecision(null, CONTACT, UNKNOWN);
        BlockSettings.setBlockUnknownEnabled(app, false);

        BlockSettings.setBlockInternationalEnabled(app, true);
        assertDecision(BlockReason.INTERNATIONAL, "+442079460000", UNKNOWN);
        // A +1 number passes under the same setting that blocks the +44 number.
        assertDecision(null, STRANGER, UNKNOWN);
    }

    /** Do not disturb blocks every call, or only inside its window, but lets the ring exceptions through. */
    @Test
    public void doNotDisturbBlocksAllButItsExceptions() {
        new BlockListUpdater(app, "+12025550105", "test", true).run();
        // This constructor form puts 106 on the private list, as the setPrivateList step below
        // shows.
        new BlockListUpdater(app, true, "+12025550106").run();
        BlockSettings.setDoNotDisturbEnabled(app, true);
        // Do not disturb blocks even a contact until an exception is turned on.
        assertDecision(BlockReason.DND, CONTACT, UNKNOWN);

        BlockSettings.setRing(app, true);
        assertDecision(null, CONTACT, UNKNOWN);
        assertDecision(BlockReason.DND, "+12025550105", UNKNOWN);
        BlockSettings.setWhitelist(app, true);
        assertDecision(null, "+12025550105", UNKNOWN);
        assertDecision(BlockReason.DND, "+12025550106", UNKNOWN);
        BlockSettings.setPrivateList(app, true);
        assertDecision(null, "+12025550106", UNKNOWN);
        assertDecision(BlockReason.DND, STRANGER, UNKNOWN);

        // the schedule: a window around now blocks, one that ended an hour ago does not
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        BlockSettings.setScheduled(app, true);
        // The window runs from an hour before the current hour to 59 minutes past the next hour.
        // At hour 0 that is 23:00 to 1:59, so the window crosses midnight and must still count as
        // active.
        BlockSettings.setStartHour(app, (hour + 23) % 24);
        BlockSettings.setEndHour(app, (hour + 1) % 24);
        BlockSettings.setEndMinute(app, 59);
        assertDecision(BlockReason.DND, STRANGER, UNKNOWN);
        // The ring exception for contacts still applies inside the schedule.
        assertDecision(null, CONTACT, UNKNOWN);
        BlockSettings.setStartHour(app, (hour + 22) % 24);
        // At hour 5 this window is 3:00 to 4:00, which has already ended, so the stranger rings.
        BlockSettings.setEndHour(app, (hour + 23) % 24);
        BlockSettings.setEndMinute(app, 0);
        assertDecision(null, STRANGER, UNKNOWN);
    }

    /** The lists load from contact_settings when the manager starts and follow each change. */
    @Test
    public void listsLoadAtStartAndFollowChanges() {
        // In these rows the third flag marks the blacklist and the fourth the whitelist, as the
        // assertions below show. 108 is on both lists.
        new ContactSettings("+12025550107", false, false, true, false).save();
        new ContactSettings("+12025550108", false, false, true, true).save();
        // Clearing the singleton makes getInstance build a new manager, which has to read the
        // saved rows.
        BlockingManager.instance = null;
        bm = BlockingManager.getInstance();
        TestApp.waitUntil("the lists to load", () -> bm.whitelist.contains("+12025550108"));
        assertDecision(BlockReason.BLACKLIST, "+12025550107", UNKNOWN);
        assertDecision(null, "+12025550108", UNKNOWN);

        new BlockListUpdater(app, "+12025550107", false, "test").run();
        // Taking 108 off the whitelist leaves only its blacklist flag, so it is now blocked.
        new BlockListUpdater(app, "+12025550108", "test", false).run();
        assertDecision(null, "+12025550107", UNKNOWN);
        assertDecision(BlockReason.BLACKLIST, "+12025550108", UNKNOWN);
        // The whitelist removal is also written back to the stored row.
        assertFalse(ContactSettings.find(ContactSettings.class, "phone_number = ?", "+12025550108").get(0).isInWhitelist());
        // Changes to the lists leave the global blocking switch as it was.
        assertTrue(BlockSettings.isBlockingEnabled(app));
    }
}

/*
 * Tests CallUtils against a region stored as "de" and a fake phone whose call log and contacts the
 * tests fill. numberForms shows how national and international numbers convert. The call-log test
 * shows which call counts as the latest and how a number is matched to it. The other two cover
 * contact lookup and the fallback from placing a call to dialling it.
 */
package app.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.provider.CallLog;
import app.calllog.CallInfo;
import app.calllog.TrackerProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.FakePhone;

/** The number rules the tabs rest on, call-log reads, name lookup, placing a call. */
@RunWith(RobolectricTestRunner.class)
public class CallUtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears both singletons so the region saved next is read afresh.
        RegionStore.instance = null;
        TrackerProvider.trackers = null;
        RegionStore.getInstance(app).saveRegion(app, "de");
        FakePhone.install();
    }

    /** Sanitized, international and national forms; a number without a country code takes the region's. */
    @Test
    public void numberForms() {
        // Spaces, brackets and hyphens go, while "+" and "#" stay.
        assertEquals("+16502530000#1", CallUtils.sanitizeNumber("+1 (650) 253-0000 #1"));
        // A leading 1 is read as a country code, so no region code is added.
        assertEquals("+16502530000", CallUtils.getInternationalNumber(app, "16502530000"));
        // A leading 0 is a national prefix: it is dropped and the region's 49 is put in front.
        assertEquals("+49301234567", CallUtils.getInternationalNumber(app, "0301234567"));
        assertEquals("6502530000", CallUtils.getNationalNumber(app, "+16502530000"));
        assertEquals("301234567", CallUtils.getNationalNumber(app, "0301234567"));
        // The result here is a region code: "us" from +1, and the stored "de" for a national
        // number.
        assertEquals("us", CallUtils.getNormalizedNumber(app, "+16502530000"));
        assertEquals("de", CallUtils.getNormalizedNumber(app, "0301234567"));
        CallInfo local = CallUtils.getNumberInfo(app, "0301234567");
        // CallInfo carries the international form as display name and the region code as number.
        assertEquals("+49301234567", local.getDisplayName());
        assertEquals("de", local.getNumber());
        assertEquals("us", CallUtils.getNumberInfo(app, "+16502530000").getNumber());
        // With region "us", a ten-digit number with no prefix gains +1.
        RegionStore.getInstance(app).saveRegion(app, "us");
        CallInfo national = CallUtils.getNumberInfo(app, "6465550123");
        assertEquals("+16465550123", national.getDisplayName());
        assertEquals("us", national.getNumber());
    }

    /** The newest call's number and time, and whether it is the given number's call. */
    @Test
    public void lastCallFromCallLog() {
        // An empty call log gives time 0.
        assertEquals(0L, CallUtils.getLastCallTime(app));
        FakePhone.addCall(app, "+16502530000", CallLog.Calls.INCOMING_TYPE, 1000L, null);
        FakePhone.addCall(app, "030 1234567", CallLog.Calls.OUTGOING_TYPE, 2000L, null);
        // The newest call is chosen by time, and its number comes back as stored, spaces included.
        assertEquals("030 1234567", CallUtils.getLastCallNumber(app));
        assertEquals(2000L, CallUtils.getLastCallTime(app));
        // A differently formatted form of the same number still matches the newest call.
        CallRecord same = CallUtils.getLastCallInfo(app, "+49301234567");
        assertTrue(same.isRecorded());
        assertEquals(2000L, same.getTimestamp());
        assertEquals(CallLog.Calls.OUTGOING_TYPE, same.getType());
        CallRecord other = CallUtils.getLastCallInfo(app, "+16502530000");
        // For another number the match fails and the timestamp is 0, yet the start time is still
        // the newest call's.
        assertFalse(other.isRecorded());
        assertEquals(0L, other.getTimestamp());
        assertEquals(2000L, other.getStartTime());
    }

    /** A number's contact name, "" for an unknown number. */
    @Test
    public void contactNameByNumber() {
        FakePhone.addContact(app, "Anna Berg", "+49 30 1234567");
        assertEquals("Anna Berg", CallUtils.lookupContactName(app, "+49301234567"));
        // An unknown number gives an empty string, not null.
        assertEquals("", CallUtils.lookupContactName(app, "+16502530000"));
    }

    /** A call is placed directly, or dialled when the app may not call. */
    @Test
    public void callPlacedOrDialled() {
        CallUtils.callNumber(app, "+16502530000");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+16502530000", call.getData().getSchemeSpecificPart());
        // The wrapper refuses ACTION_CALL with a SecurityException and passes any other intent on,
        // so the fallback DIAL reaches the shadow app.
        CallUtils.callNumber(new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                if (Intent.ACTION_CALL.equals(intent.getAction())) throw new SecurityException("no CALL_PHONE");
                super.startActivity(intent);
            }
        }, "+16502530000");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+16502530000", dial.getData().getSchemeSpecificPart());
    }
}

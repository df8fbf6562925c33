/*
 * Checks region detection. The first test grants permissions, sets the SIM country, starts
 * MainActivity, and checks that the dialpad fragment gets the region. After clearing the
 * singletons it checks that the lowercase stored region still shapes numbers. The second test sets
 * SIM, network, phone type and locale values one after another to walk CountryCodeResolver's
 * fallbacks, and then RegionStore's default.
 */
package app.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import app.callblock.CountryCodeResolver;
import app.calllog.TrackerProvider;
import com.orm.SugarContext;
import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The region is detected on the first start and kept for the dialpad. */
@RunWith(RobolectricTestRunner.class)
public class RegionDetectionTest {

    private Application app;
    private ShadowTelephonyManager phone;

    @Before
    public void setUp() throws Exception {
        // The ORM and the singletons keep the previous test's application, so they are re-pointed
        // or cleared.
        app = RuntimeEnvironment.getApplication();
        // the app's singletons outlive each test's application
        SugarContext.init(app);
        RegionStore.instance = null;
        TrackerProvider.trackers = null;
        // The shadow lets each test set the SIM and network country, and the phone type.
        phone = shadowOf(app.getSystemService(TelephonyManager.class));
    }

    /** The SIM's country becomes the stored region and the dialpad's region. */
    @Test
    public void firstStartGivesDialpadTheSimRegion() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The uppercase SIM value goes to the dialpad as is, but is stored in lowercase.
        phone.setSimCountryIso("DE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DE", main.getSupportFragmentManager().findFragmentByTag("f0").getArguments()
                .getString("EXTRA_REGION_CODE"));
        // Clearing the singletons forces the region to be read back from storage, proving it was
        // saved.
        RegionStore.instance = null;
        TrackerProvider.trackers = null;
        assertEquals("de", RegionStore.getInstance(app).getRegion());
        // national numbers now take the region's country code
        assertEquals("+49301234567", CallUtils.getInternationalNumber(app, "0301234567"));
    }

    /** No SIM country: the network's (not on CDMA), then the locale's, then "us". */
    @Test
    public void detectionFallsBackFromSimToNetworkToLocale() {
        // An empty SIM country falls through to the network's.
        phone.setSimCountryIso("");
        phone.setNetworkCountryIso("fr");
        assertEquals("fr", CountryCodeResolver.getCountryCode(app, true));
        // On CDMA the network country is skipped, so the locale's country "it" is used.
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        RuntimeEnvironment.setQualifiers("it-rIT");
        assertEquals("it", CountryCodeResolver.getCountryCode(app, true));
        // A locale with no country leaves nothing: true yields "us" and false yields "".
        RuntimeEnvironment.setQualifiers("it");
        assertEquals("us", CountryCodeResolver.getCountryCode(app, true));
        assertEquals("", CountryCodeResolver.getCountryCode(app, false));
        // With no usable source, getRegionOrDefault returns "us".
        RegionStore.getInstance(app).detectAndSaveRegion(app);
        assertEquals("us", RegionStore.getInstance(app).getRegionOrDefault());
    }
}

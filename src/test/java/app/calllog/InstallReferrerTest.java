package app.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import app.audio.PreferenceStore;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.wizard.WizardActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import testsupport.TestApp;

/** The install referrer helper, started by the wizard. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    /** The store's referrer is kept, and a recorder campaign hides the caller-ID row of wizard page 2. */
    @Test
    public void referrerFromTheStoreSetsTheSource() {
        Application app = TestApp.start();
        // Both statics persist across tests, so clearing them keeps an earlier run's helper or
        // campaign from answering here.
        InstallReferrerHelper.instance = null;
        WizardActivity.campaignName = null;
        // the store with its referrer service, as on a device
        PackageInfo store = new PackageInfo();
        // The package, service and intent filter together let a bind for the referrer action
        // resolve to this component.
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(store);
        ComponentName service = new ComponentName(store.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        Bundle answer = new Bundle();
        // The campaign in this string is what sets the recorder source asserted below.
        answer.putString("install_referrer", "utm_source=google-play&utm_campaign=call_recorder_spring");
        // Any bind to the service returns this stub, and its override hands back the same bundle
        // whatever the request.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                return answer;
            }
        });

        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        // The referrer arrives through the service connection, not during setup, so the test polls
        // until it is stored.
        TestApp.waitUntil("the referrer", () -> PreferenceStore.getInstance().getReferrerUri() != null);
        wizard.showPage(2);
        assertEquals(InstallReferrerHelper.SourceType.RECORDER, InstallReferrerHelper.getInstance().getSourceType());
        // Page 2's views may not exist yet right after showPage, so the test waits for the row
        // before reading its visibility.
        TestApp.waitUntil("page 2", () -> wizard.findViewById(R.id.callerid_row) != null);
        assertEquals(View.GONE, wizard.findViewById(R.id.callerid_row).getVisibility());
        // The raw referrer string is kept unchanged under PREF_REFERRER_URI.
        assertEquals("utm_source=google-play&utm_campaign=call_recorder_spring",
                android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_REFERRER_URI", null));
    }
}

/*
 * Drives MainActivity under Robolectric. Each test rebinds the database to the current application
 * and clears the premium caches, then opens the screen through open with every Dexter permission
 * granted and checks one behaviour. Work queued on the main looper runs only when idle or waitFor
 * advances it, so every click or broadcast is followed by one of them before the assertions.
 * waitFor also sleeps in real time so background work can finish. answerDexter and
 * shownPermissionDialog replay the permission round trip: the first answers the DexterActivity the
 * screen started, and the second returns the dialog the screen then shows.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.CallLog;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.karumi.dexter.DexterActivity;
import com.orm.SugarContext;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlacklistFragment;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;
import com.zenrelix.call.blocker.caller.id.callmaster.wizard.WizardActivity;

import app.audio2.ExtendedPagerAdapter;
import app.callblock.BlockSettingsFragment;
import app.contactlist.ContactsListFragment;
import app.premium.PremiumConfig;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import testsupport.FakePhone;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** The runtime permissions MainActivity asks for through Dexter. */
    static final String[] ASKED = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE,
            Manifest.permission.ANSWER_PHONE_CALLS};

    /**
     * The helpers all grant permissions and read started activities through this application, so
     * what they record is what the activity under test sees.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * What a new process starts from. androidx.startup runs the app's initializers once per JVM,
     * so the database is bound here to this test's application as SugarInitializer does.
     */
    @Before
    public void newProcess() {
        SugarContext.init(app);
        // Cleared so the premium configuration and the cached SKU details are loaded afresh
        // instead of carrying over from an earlier test; pagerFollowsPremiumConfig and premiumTab
        // depend on this.
        PremiumConfig.instance = null;
        CallMasterApp.skuDetails = null;
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward, so
        // delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity as the splash or the wizard opens it, once the user has granted everything. */
    static MainActivity open(Application app) {
        // Granted before the activity is built, so no permission screen has to be answered before
        // the pager is filled.
        shadowOf(app).grantPermissions(ASKED);
        // setup() takes the activity through create, start, resume and visible in one call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** All granted: the pager holds the pages PremiumConfig asks for, the menu as many items. */
    @Test
    public void pagerFollowsPremiumConfig() {
        MainActivity main = open(app);
        assertTrue(main.pager.getAdapter() instanceof ExtendedPagerAdapter);
        // With the default premium configuration there are five pages and five menu items.
        assertEquals(5, main.pager.getAdapter().getItemCount());
        assertEquals(5, main.bottomNav.getMenu().size());

        // A saved config with premiumtabvisible set to 0 takes the counts from 5 to 4 on the next
        // opening.
        PremiumConfig.getInstance().saveConfig(app, "{\"fullscreenreminder\":[],\"flaster\":{},"
                + "\"interstitials\":0,\"inapplabels\":1,\"premiumtabvisible\":0}");
        // Dropping the cached instance makes getInstance read the config just saved instead of the
        // one loaded for the first activity.
        PremiumConfig.instance = null;
        main = open(app);
        assertEquals(4, main.pager.getAdapter().getItemCount());
        assertEquals(4, main.bottomNav.getMenu().size());
    }

    /** One permission denied: the dialog names and describes it; Retry asks again, Cancel finishes. */
    @Test
    public void deniedPermissionShowsRetryDialog() {
        // The label and description registered here are the text the dialog shows: the label
        // upper-cased, a blank line, then the description.
        PermissionInfo info = new PermissionInfo();
        info.name = Manifest.permission.RECORD_AUDIO;
        info.nonLocalizedLabel = "record audio";
        info.nonLocalizedDescription = "Allows the app to record audio.";
        shadowOf(app.getPackageManager()).addPermissionInfo(info);
        shadowOf(app).grantPermissions(ASKED);
        // Denying one of the granted permissions is what makes Dexter ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With every result denied, the pages are never set up (the adapter stays null) and the
        // retry dialog appears.
        answerDexter(false);
        AlertDialog dialog = shownPermissionDialog(main);
        assertEquals("RECORD AUDIO\n\nAllows the app to record audio.", shadowOf(dialog).getMessage().toString());
        assertNull(main.pager.getAdapter());

        // Retry makes the screen ask again, which starts a new DexterActivity, so it must be
        // answered before the dialog comes back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answerDexter(false);
        assertFalse(main.isFinishing());
        shownPermissionDialog(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    /** A bottom-navigation item and a swipe each show their page, recolour the bar, hide the keyboard. */
    @Test
    public void tabsShowTheirPage() {
        // The bottom bar is given focus and the keyboard is shown so that the next assertions can
        // see the tab switch hide it.
        MainActivity main = open(app);
        InputMethodManager keyboard = main.getSystemService(InputMethodManager.class);
        shadowOf(main).setCurrentFocus(main.bottomNav);
        keyboard.showSoftInput(main.bottomNav, 0);
        main.findViewById(R.id.navigation_contacts).performClick();
        idle();
        assertEquals(1, main.pager.getCurrentItem());
        assertEquals(main.getColor(R.color.contactsGreen), main.getWindow().getStatusBarColor());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // Setting the current item directly goes through the page-change path: page 3 selects the
        // settings menu item and its yellow bar colour.
        main.pager.setCurrentItem(3);
        idle();
        assertEquals(R.id.navigation_settings, main.bottomNav.getSelectedItemId());
        assertEquals(main.getColor(R.color.general_settings_yellow), main.getWindow().getStatusBarColor());
    }

    /** The local refresh broadcasts reach their pages. */
    @Test
    public void refreshBroadcastsReachTheirPages() throws Exception {
        // Installed before the activity opens, so the call added through FakePhone.addCall below
        // is what the dialpad's history reads.
        FakePhone.install();
        MainActivity main = open(app);
        CmDialpadFragment dialpad = (CmDialpadFragment) main.premiumPagerAdapter.getFragment(0);
        // The first history load is awaited while it is still empty, so the non-empty check below
        // can pass only through the reload the broadcast triggers.
        waitFor(() -> dialpad.historyCursor != null && dialpad.adapter.isEmpty());
        FakePhone.addCall(app, "+15550100", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), null);
        send("refresh_call_history_broadcast");
        waitFor(() -> !dialpad.adapter.isEmpty());

        // The block tab is selected first so its fragment and its nested pager exist before they
        // are looked up.
        main.findViewById(R.id.navigation_block).performClick();
        idle();
        BlockSettingsFragment block = (BlockSettingsFragment) main.premiumPagerAdapter.getFragment(2);
        // instantiateItem on position 0 of the nested pager hands back the blacklist fragment it
        // holds there.
        SettingsBlacklistFragment blacklist =
                (SettingsBlacklistFragment) block.pagerAdapter.instantiateItem(block.pager, 0);
        waitFor(() -> blacklist.adapter.getCursor() != null && blacklist.adapter.isEmpty());
        // A blocked ContactSettings row saved through Sugar; after the refresh broadcast the
        // blacklist count goes from 0 to 1.
        new ContactSettings("+15550199", false, false, true, false).save();
        send("refresh_blacklist_broadcast");
        waitFor(() -> blacklist.adapter.getCount() == 1);

        send("block_list_limited_main_broadcast");
        // The block-list-limit broadcast must make the main screen add this dialog fragment, which
        // is found by its tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("BlockListLimitedDialogFragment"));
    }

    /** Without the overlay permission a warning shows; close removes it, Settings opens the wizard's overlay page. */
    @Test
    public void overlayWarning() {
        // The overlay permission is not granted at this point, so the screen has put its warning
        // in warning_holder.
        MainActivity main = open(app);
        main.findViewById(R.id.permissions_close).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.warning_holder));

        // A new activity shows the warning again, so the Settings button can be clicked on it.
        main = open(app);
        main.findViewById(R.id.button1).performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), next.getComponent().getClassName());
        // skip=1 makes the wizard open straight on its overlay page.
        assertEquals(1, next.getIntExtra("skip", 0));
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.warning_holder));

        // Once overlay drawing is allowed, no warning is added at all.
        ShadowSettings.setCanDrawOverlays(true);
        main = open(app);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.warning_holder));
    }

    /** Back first closes a page's sub-state, then asks through ExitDialogActivity: OK finishes, cancel stays. */
    @Test
    public void backClosesSubStateThenAsks() {
        MainActivity main = open(app);
        main.findViewById(R.id.navigation_contacts).performClick();
        idle();
        EditText search = ((ContactsListFragment) main.premiumPagerAdapter.getFragment(1)).getSearchBox();
        // A non-empty search box is the sub-state: the first Back clears the text and starts no
        // activity.
        search.setText("ann");
        main.onBackPressed();
        assertEquals("", search.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        main.onBackPressed();
        // The second Back starts ExitDialogActivity for a result instead of finishing at once.
        ShadowActivity.IntentForResult exit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExitDialogActivity.class.getName(), exit.intent.getComponent().getClassName());
        // A CANCELED answer keeps the screen open; the OK answer in the next round finishes it.
        shadowOf(main).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }

    /**
     * Local broadcasts are delivered from a message posted to the main looper, so idle is needed
     * before any receiver has run.
     */
    void send(String action) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
        idle();
    }

    /** Lets the background threads and the main looper's clock run until the condition holds. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s of both real and looper time, stopping as soon as
        // the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // The real sleep lets worker threads progress, and idleFor then moves the paused
            // looper clock so their posted results and any delayed tasks run.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more so that a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Answers the system permission request that Dexter's screen makes. */
    void answerDexter(boolean grant) {
        idle();
        // Dexter's request shows up as a DexterActivity intent in the application's queue of
        // started activities.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), started.getComponent().getClassName());
        // Creating the activity is enough for its shadow to record the permission request it
        // makes.
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, started).create();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter.get()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED, and every requested permission gets
        // the same answer.
        Arrays.fill(results, grant ? 0 : -1);
        dexter.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Destroyed after answering so that the next call builds a fresh one; the idle that
        // follows lets the main screen react to the answer.
        dexter.destroy();
        idle();
    }

    static AlertDialog shownPermissionDialog(MainActivity main) {
        // The permission dialog lives in a DialogFragment tagged "loading", and the assertion
        // fails the test when it is not there.
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("loading");
        assertNotNull(fragment);
        return (AlertDialog) fragment.getDialog();
    }
}

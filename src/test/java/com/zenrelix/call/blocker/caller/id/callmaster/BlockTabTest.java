/*
 * Tests the block tab of the main screen: the global toggle and the call-screening role, the list
 * tabs and mode cards, and the blacklist and whitelist pages. setUp starts the app through
 * TestApp, grants every permission the manifest requests, and makes the call-screening role
 * available but not held. Each test decides whether to hold the role, then calls openBlockTab,
 * which sets main; view, click and next all read that field, so they need it first. Clicks and
 * list changes are followed by TestApp.waitUntil so posted work settles before assertions. page
 * and rows reach into the tab's child fragments and adapters to read what the lists show.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.audio.PreferenceStore;
import app.callblock.BlockSettingsFragment;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlockActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsDoNotDisturbActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumActivity;
import app.callrecorder.AppExecutors;
import app.calllog.BlockListUpdater;
import com.zenrelix.call.blocker.caller.id.callmaster.block.ContactSearchAdapter;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlacklistFragment;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsCallHistorySelectActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsContactsSelectActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsEnterNumberActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.block.WhitelistFragment;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.shadows.ShadowToast;
import testsupport.FakePhone;
import testsupport.TestApp;

/** The block tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BlockTabTest {
    private Application app;
    /**
     * Shadow of the system RoleManager, through which tests grant the screening role.
     */
    private ShadowRoleManager roles;
    /**
     * Set by openBlockTab; the helpers below fail until it is.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
        // Grants the full list the package declares, so no screen in these tests is held up by a
        // missing permission.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        roles = shadowOf(app.getSystemService(RoleManager.class));
        // The role is available but not held; tests that need blocking on add it as held.
        roles.addAvailableRole(RoleManager.ROLE_CALL_SCREENING);
    }

    private void openBlockTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_block).performClick();
        // The tab's views exist only some time after the navigation click, so this waits for the
        // global checkbox.
        TestApp.waitUntil("the block tab", () -> main.findViewById(R.id.cb_block_global) != null);
    }

    private BlockSettingsFragment blockTab() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BlockSettingsFragment) return (BlockSettingsFragment) f;
        }
        // Throws rather than returning null, so a missing tab fails the test at this point.
        throw new AssertionError("no block tab");
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // The condition is already true; the call gives queued work from the click a chance to run
        // before the caller asserts.
        TestApp.waitUntil("the click", () -> true);
    }

    /**
     * Blocking stays off without the call-screening role; the toggle
     * asks for it, a refusal warns once, and blocking turns on once the role is granted.
     */
    @Test
    public void toggleFollowsTheScreeningRole() {
        // The stored setting is on, yet without the role the tab shows both the toggle and the
        // setting as off, under a visible cover.
        BlockSettings.setBlockingEnabled(app, true);
        openBlockTab();
        CheckBox toggle = (CheckBox) view(R.id.cb_block_global);
        ShadowActivity shadowMain = shadowOf(main);
        assertFalse(toggle.isChecked() || BlockSettings.isBlockingEnabled(app));
        assertEquals(View.VISIBLE, view(R.id.enable_disable_cover).getVisibility());

        // Two refusals in a row: the first shows the role warning toast, the second shows none
        // (null after the reset), and blocking stays off both times.
        for (int refusal = 0; refusal < 2; refusal++) {
            ShadowToast.reset();
            click(R.id.cb_block_global);
            ShadowActivity.IntentForResult request = shadowMain.getNextStartedActivityForResult();
            assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.intent.getAction());
            assertFalse(toggle.isChecked());
            shadowMain.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            TestApp.waitUntil("the refusal", () -> true);
            assertEquals(refusal == 0 ? main.getString(R.string.call_screening_role_warning) : null,
                    ShadowToast.getTextOfLatestToast());
            assertFalse(toggle.isChecked() || BlockSettings.isBlockingEnabled(app));
        }

        click(R.id.cb_block_global);
        ShadowActivity.IntentForResult request = shadowMain.getNextStartedActivityForResult();
        // The role is marked held before the OK result arrives, so the tab finds it granted when
        // handling the result.
        roles.addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        shadowMain.receiveResult(request.intent, Activity.RESULT_OK, null);
        TestApp.waitUntil("the grant", toggle::isChecked);
        assertTrue(BlockSettings.isBlockingEnabled(app));
        assertEquals(View.GONE, view(R.id.enable_disable_cover).getVisibility());

        // With the role held, turning blocking off and on again only changes the setting. No new
        // role request is started, and turning it off shows the cover over the buttons.
        click(R.id.cb_block_global);
        assertFalse(BlockSettings.isBlockingEnabled(app));
        assertEquals(View.VISIBLE, view(R.id.enable_disable_cover_buttons).getVisibility());
        click(R.id.cb_block_global);
        assertTrue(BlockSettings.isBlockingEnabled(app));
        assertEquals(null, shadowMain.getNextStartedActivityForResult());
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /** The list tabs, the two cards with their radios and screens, the schedule and the upgrade link. */
    @Test
    public void tabsCardsAndLinks() {
        roles.addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        BlockSettings.setBlockingEnabled(app, true);
        openBlockTab();
        BlockSettingsFragment tab = blockTab();
        // The whitelist cover moves the pager to page 1 and the blacklist cover back to page 0,
        // swapping the pressed indicators.
        click(R.id.btn_whitelist_cover);
        assertEquals(1, tab.pager.getCurrentItem());
        assertEquals(View.VISIBLE, view(R.id.btn_whitelist_pressed).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_blacklist_pressed).getVisibility());
        click(R.id.btn_blacklist_cover);
        assertEquals(0, tab.pager.getCurrentItem());
        assertEquals(View.GONE, view(R.id.btn_whitelist_pressed).getVisibility());

        // The do-not-disturb radio turns that mode on, and each card swaps its enabled and
        // disabled views.
        click(R.id.btn_do_not_disturb_disabled_radio);
        assertTrue(BlockSettings.isDoNotDisturbEnabled(app));
        assertEquals(View.VISIBLE, view(R.id.btn_block_settings_disabled).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_do_not_disturb_disabled).getVisibility());
        click(R.id.btn_do_not_disturb);
        Intent dnd = next();
        assertEquals(SettingsDoNotDisturbActivity.class.getName(), dnd.getComponent().getClassName());
        // the user sets a schedule there and comes back
        BlockSettings.setScheduled(app, true);
        // Start 23:30 and end hour 6; the end minute is never set here and shows as 00, giving
        // 06:00.
        BlockSettings.setStartHour(app, 23);
        BlockSettings.setStartMinute(app, 30);
        BlockSettings.setEndHour(app, 6);
        // Even a cancelled return makes the tab reread the schedule and show its texts.
        shadowOf(main).receiveResult(dnd, Activity.RESULT_CANCELED, null);
        TestApp.waitUntil("the schedule texts", () -> "23:30".contentEquals(((TextView) view(R.id.start_time_text)).getText()));
        assertEquals("06:00", ((TextView) view(R.id.end_time_text_btn_disabled)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.schedule_enabled_layout).getVisibility());

        // The block-settings radio turns do-not-disturb off again.
        click(R.id.btn_block_settings_disabled_radio);
        assertFalse(BlockSettings.isDoNotDisturbEnabled(app));
        assertEquals(View.VISIBLE, view(R.id.btn_block_settings_enabled).getVisibility());
        click(R.id.btn_block_settings);
        assertEquals(SettingsBlockActivity.class.getName(), next().getComponent().getClassName());
        // Tapping the disabled do-not-disturb card's cover still opens its settings screen.
        click(R.id.btn_do_not_disturb_disabled_cover);
        assertEquals(SettingsDoNotDisturbActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.upgrade_hyperlink);
        assertEquals(PremiumActivity.class.getName(), next().getComponent().getClassName());
        // after a purchase (stored as the billing code does) the main screen refreshes the tab
        PreferenceStore.getInstance(app).setPremiumSubscriptionKey(true);
        main.refreshAllFragments();
        assertEquals(View.GONE, view(R.id.upgrade_layout).getVisibility());
    }

    /**
     * Finds the first child fragment of the requested type inside the tab's pager, and throws when
     * none is present.
     */
    private static <T> T page(BlockSettingsFragment tab, Class<T> type) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Builds each row with a null convertView and reads its title, so the list gives the order the
     * user sees.
     */
    private static List<String> rows(ContactSearchAdapter adapter, ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * The blacklist page lists its numbers by name, keeps its sort order, searches,
     * deletes and offers the three ways to add; MainActivity reloads it (and the whitelist page) on
     * each change and hands it the back press.
     */
    @Test
    public void listPages() {
        roles.addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        BlockSettings.setBlockingEnabled(app, true);
        // The first number gets a contact and is listed by that contact's name. The second has
        // none and is listed as the bare number. Both are added synchronously on the test thread.
        FakePhone.addContact(app, "Zoe", "+12025550111");
        new BlockListUpdater(app, "+12025550111", true, "test").run();
        new BlockListUpdater(app, "+12025550112", true, "test").run();
        openBlockTab();
        SettingsBlacklistFragment black = page(blockTab(), SettingsBlacklistFragment.class);
        TestApp.waitUntil("the blacklist", () -> black.adapter.getCount() == 2);
        // Under the initial order the named contact comes before the bare number.
        assertEquals(List.of("Zoe", "+12025550112"), rows(black.adapter, black.listView));
        // The sort button reverses the order and stores it, so loadSortOrder reads false
        // afterwards.
        black.sortButton.performClick();
        TestApp.waitUntil("the sorted list", () -> rows(black.adapter, black.listView).get(0).equals("+12025550112"));
        assertFalse(BlockSettings.loadSortOrder(app));

        // Runs on AppExecutors as the enter-number screen would, so the page must reload by itself
        // to show 3 rows.
        AppExecutors.execute(new BlockListUpdater(app, "+12025550113", true, "SettingsEnterNumberActivity"));
        TestApp.waitUntil("the added number", () -> black.adapter.getCount() == 3);
        black.searchButton.performClick();
        // The lower-case query matches only the contact's capitalised name, leaving one row.
        black.searchEdit.setText("zo");
        TestApp.waitUntil("the search", () -> black.adapter.getCount() == 1);
        // The first back press only closes the search and restores the full list; the activity
        // does not finish.
        main.onBackPressed();
        assertEquals(View.GONE, black.searchLayout.getVisibility());
        assertFalse(main.isFinishing());
        TestApp.waitUntil("the whole list", () -> black.adapter.getCount() == 3);

        // Under the current sort, row 0 is the number added through AppExecutors, as the blacklist
        // check after the deletion shows.
        black.adapter.getView(0, null, black.listView).findViewById(R.id.delete_btn).performClick();
        TestApp.waitUntil("the deletion", () -> black.adapter.getCount() == 2);
        assertFalse(BlockingManager.getInstance().blacklist.contains("+12025550113"));

        // Each of the three add options starts its own screen; the enter-number screen gets
        // BLACKLIST as its list type.
        black.onMenuItemClick(new RoboMenuItem(R.id.enter_number));
        Intent enter = next();
        assertEquals(SettingsEnterNumberActivity.class.getName(), enter.getComponent().getClassName());
        assertEquals(BlockSettings.ListType.BLACKLIST, enter.getSerializableExtra("list_type_key"));
        black.onMenuItemClick(new RoboMenuItem(R.id.from_contacts));
        assertEquals(SettingsContactsSelectActivity.class.getName(), next().getComponent().getClassName());
        black.onMenuItemClick(new RoboMenuItem(R.id.from_call_log));
        assertEquals(SettingsCallHistorySelectActivity.class.getName(), next().getComponent().getClassName());

        click(R.id.btn_whitelist_cover);
        WhitelistFragment white = page(blockTab(), WhitelistFragment.class);
        // This overload, with the source before the flag, adds to the whitelist, as the page's
        // count of 1 shows.
        AppExecutors.execute(new BlockListUpdater(app, "+12025550114", "SettingsEnterNumberActivity", true));
        TestApp.waitUntil("the whitelist", () -> white.adapter.getCount() == 1);
        white.adapter.getView(0, null, white.listView).findViewById(R.id.delete_btn).performClick();
        TestApp.waitUntil("the whitelist deletion", () -> white.adapter.getCount() == 0);
        // The whitelist page's menu passes WHITELIST as the list type.
        white.onMenuItemClick(new RoboMenuItem(R.id.from_call_log));
        assertEquals(BlockSettings.ListType.WHITELIST, next().getSerializableExtra("list_type_key"));
    }
}

/*
 * Drives the main activity under Robolectric, switches to the contacts tab through the bottom
 * navigation, and checks the list fragment's rows, index bar, both search paths, row actions and
 * avatar photos. setUp grants every requested permission, resets SharedItemHolder, initializes
 * Sugar and seeds the fake contacts provider with four contacts, two of which are the same person
 * with the same number written differently. Each test opens the tab, polls with waitUntil until
 * the asynchronously loaded list has rows, then reads or clicks the rows' views. Block and
 * whitelist state is read back from Sugar's ContactSettings table.
 */
package app.contactlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import app.audio2.ReportDialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager2.widget.ViewPager2;
import com.orm.SugarContext;
import com.orm.SugarRecord;
import app.callrecorder.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import testsupport.FakePhone;

/**
 * The contacts tab and its contact photos, opened from the main screen's
 * bottom navigation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every row
public class ContactsTabTest {

    private Application app;
    /**
     * Set by openTab; loaded, searchView and the intent checks all read it, so openTab must run
     * first in each test.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants every permission the package requests, so the contact and call paths are not
        // stopped at permission checks.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Clears the shared selection so a row opened in an earlier test cannot show up in this
        // one's holder.
        SharedItemHolder.instance = null;
        // the app's singletons outlive each test's application: androidx startup inits Sugar once
        SugarContext.init(app);
        FakePhone.install();
        FakePhone.addContact(app, "Anna Berg", "+49 30 1234567");
        // Same name and the same number in another format; the list is expected to show Anna only
        // once.
        FakePhone.addContact(app, "Anna Berg", "+49 (30) 123-4567");
        FakePhone.addContact(app, "Bob Stone", "+1 650-253-0000");
        // The accented initial is expected to fold to an "E" header.
        FakePhone.addContact(app, "Émile Zola", "+33 1 23 45 67 89");
    }

    /**
     * Polls up to 500 times. Each round advances the main looper's clock by 50 ms, so the wait
     * fails with "timed out" after 25 s of looper time.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            // A real-time pause lets background loader threads progress, since idleFor only runs
            // tasks queued on the main looper.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private ContactsListFragment openTab() throws InterruptedException {
        // setup drives the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking the bottom navigation item switches the pager to the contacts page.
        controller.get().findViewById(R.id.navigation_contacts).performClick();
        return loaded();
    }

    private ContactsListFragment loaded() throws InterruptedException {
        ContactsListFragment[] f = new ContactsListFragment[1];
        waitUntil(() -> {
            // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, so
            // "f1" is the page with id 1.
            f[0] = (ContactsListFragment) controller.get().getSupportFragmentManager().findFragmentByTag("f1");
            // More than one child is required, so the list has actually been filled rather than
            // just created. The one-element array lets the lambda hand the fragment back.
            return f[0] != null && f[0].listView != null && f[0].listView.getChildCount() > 1;
        });
        return f[0];
    }

    /** The shown texts of the list's rows, headers as "[A]". */
    private static String rows(ListView list) {
        // A child with a visible header adds "[X] ", a child with a title adds "name number; ",
        // and children with neither add nothing; the trailing space is trimmed.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.header_text);
            TextView title = row.findViewById(R.id.title);
            if (header != null && header.getVisibility() == View.VISIBLE) {
                b.append('[').append(header.getText()).append("] ");
            } else if (title != null) {
                TextView number = row.findViewById(R.id.text1);
                b.append(title.getText()).append(' ').append(number.getText()).append("; ");
            }
        }
        return b.toString().trim();
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            // Only visible titles that match the whole name count; on failure the message lists
            // what is shown.
            if (title != null && title.getVisibility() == View.VISIBLE && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown: " + rows(list));
    }

    /** Taps the row and waits until its actions are open with the stored settings bound. */
    private View open(ContactsListFragment f, String name) throws InterruptedException {
        View row = row(f.listView, name);
        row.findViewById(R.id.item_holder).performClick();
        // The actions open after the click returns, so this waits until the fragment's click lock
        // is released and the block/unblock layout is visible.
        waitUntil(() -> !f.clickLocked
                && row.findViewById(R.id.block_unblock_layout).getVisibility() == View.VISIBLE);
        return row;
    }

    /** Rows under letter headers (accents folded, duplicates dropped), flags, initials, footer. */
    @Test
    public void listsContactsUnderLetterHeaders() throws Exception {
        ContactsListFragment f = openTab();
        // Four stored contacts give three rows: the second Anna is dropped, numbers appear in
        // international form without spaces, and Émile sits under E.
        assertEquals("[A] Anna Berg +49301234567; [B] Bob Stone +16502530000; [E] Émile Zola +33123456789;",
                rows(f.listView));
        View anna = row(f.listView, "Anna Berg");
        // The initials come from the first and last name, "Anna Berg" giving "A" and "B".
        assertEquals("A", ((TextView) anna.findViewById(R.id.first_letter)).getText().toString());
        assertEquals("B", ((TextView) anna.findViewById(R.id.second_letter)).getText().toString());
        assertNotNull(((ImageView) anna.findViewById(R.id.country_flag)).getDrawable());
        // The footer counts three contacts, after the duplicate is dropped.
        assertEquals("3 contacts", ((TextView) f.footerView.findViewById(R.id.contacts_count)).getText().toString());
    }

    /** Touching the index bar at a letter brings that letter's header to the top. */
    @Test
    public void indexBarJumpsToLetter() throws Exception {
        for (char c = 'F'; c <= 'T'; c++) {
            // Adds fifteen contacts, "Fay" through "Tay", whose numbers end in each letter's char
            // code (70 for F), so the list is long enough that B can be scrolled to the top.
            FakePhone.addContact(app, c + "ay", "+1 650-253-0" + (int) c);
        }
        ContactsListFragment f = openTab();
        ListView list = f.listView;
        String alphabet = app.getString(R.string.alphabet);
        // An 8 dp inset at top and bottom, converted to pixels through the display density.
        float top = 8 * app.getResources().getDisplayMetrics().density;
        float height = list.getHeight() - 2 * top;
        // Centre of B's slot when the alphabet string is spread evenly over the bar's height: top
        // + height × (index + 0.5) / length.
        float y = top + height * (alphabet.indexOf('B') + 0.5f) / alphabet.length();
        // 18 dp in from the list's right edge, where the index bar is touched.
        float x = list.getWidth() - 18 * app.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at the same point make a tap on the bar.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the scroll that the touch posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(list), rows(list).startsWith("[B]"));
    }

    /** The filter box keeps matching rows, without headers, with the match highlighted. */
    @Test
    public void filterBoxHighlightsMatches() throws Exception {
        ContactsListFragment f = openTab();
        f.getView().<EditText>findViewById(R.id.search).setText("ston");
        // "ston" matches only "Stone" in "Bob Stone", and header rows disappear while filtering.
        waitUntil(() -> rows(f.listView).equals("Bob Stone +16502530000;"));
        Spanned title = (Spanned) ((TextView) row(f.listView, "Bob Stone").findViewById(R.id.title)).getText();
        TextAppearanceSpan span = title.getSpans(0, title.length(), TextAppearanceSpan.class)[0];
        // The highlight spans characters 4 to 8, covering "Ston" in "Bob Stone".
        assertEquals(4, title.getSpanStart(span));
        assertEquals(8, title.getSpanEnd(span));
        // The index bar is hidden while a filter is active.
        assertTrue(!f.listView.getScroller().shown);
    }

    /** The action-bar search filters the list through the same loader. */
    @Test
    public void actionBarSearchFilters() throws Exception {
        ContactsListFragment f = openTab();
        SearchView search = searchView(f);
        search.setQuery("650", false);
        // "650" occurs only in Bob's number.
        waitUntil(() -> rows(f.listView).equals("Bob Stone +16502530000;"));
    }

    private SearchView searchView(ContactsListFragment f) {
        // The options menu is filled by calling onCreateOptionsMenu by hand on a PopupMenu's menu,
        // so its SearchView can be reached without an action bar.
        Menu menu = new PopupMenu(controller.get(), f.listView).getMenu();
        f.onCreateOptionsMenu(menu, controller.get().getMenuInflater());
        return (SearchView) menu.findItem(R.id.menu_search).getActionView();
    }

    /** Slip: with a search saved, the re-created tab still loads its list. */
    @Test
    public void recreatedTabWithSavedSearchLoads() throws Exception {
        ContactsListFragment f = openTab();
        searchView(f).setQuery("bob", false);
        waitUntil(() -> rows(f.listView).equals("Bob Stone +16502530000;"));
        // Recreation destroys the activity and builds a new one from saved state, which carries
        // the search query.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ContactsListFragment again = loaded();
        // A new fragment instance must have loaded the filtered list by itself.
        assertTrue(again != f);
        assertEquals("Bob Stone +16502530000;", rows(again.listView));
    }

    private static ContactSettings settings(String number) {
        // Sugar stores the number in a phone_number column. The first matching row is returned, or
        // null when there is none.
        List<ContactSettings> found = SugarRecord.find(ContactSettings.class, "phone_number = ?", number);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Tapping a row opens its actions; tapping another closes the first. */
    @Test
    public void tapOpensRowActionsAndClosesOpenOne() throws Exception {
        ContactsListFragment f = openTab();
        View anna = open(f, "Anna Berg");
        assertEquals(View.VISIBLE, anna.findViewById(R.id.item_options).getVisibility());
        View bob = open(f, "Bob Stone");
        assertEquals(View.VISIBLE, bob.findViewById(R.id.item_options).getVisibility());
        // The first row closes after Bob's opens, so this polls for its options to be gone.
        waitUntil(() -> anna.findViewById(R.id.item_options).getVisibility() == View.GONE);
        // The holder keeps the last opened row's item, whose label is Bob's number in
        // international form.
        assertEquals("+16502530000", SharedItemHolder.getInstance().getItem().getLabel());
    }

    /** The call button calls the contact's number in international form. */
    @Test
    public void callButtonCalls() throws Exception {
        ContactsListFragment f = openTab();
        // The call button works without opening the row first.
        row(f.listView, "Bob Stone").findViewById(R.id.call_btn).performClick();
        Intent call = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The scheme-specific part of the call URI is the number.
        assertEquals("+16502530000", call.getData().getSchemeSpecificPart());
    }

    /** Blocking stores the number and offers the report dialog, whose undo unblocks it. */
    @Test
    public void blockOffersReportAndUndoUnblocks() throws Exception {
        ContactsListFragment f = openTab();
        View anna = open(f, "Anna Berg");
        anna.findViewById(R.id.block_unblock_layout).performClick();
        // Blocking is stored asynchronously, so this polls until a settings row exists and is
        // marked blocked.
        waitUntil(() -> settings("+49301234567") != null && settings("+49301234567").isBlocked());
        assertEquals(app.getString(R.string.action_unblock),
                ((TextView) anna.findViewById(R.id.block_unblock_text)).getText().toString());
        // The report dialog is shown through the activity's fragment manager under its class name
        // as tag.
        ReportDialogFragment report = (ReportDialogFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("ReportDialogFragment");
        report.getDialog().findViewById(R.id.btn_undo).performClick();
        // Undo from the dialog turns the stored block off again.
        waitUntil(() -> !settings("+49301234567").isBlocked());
    }

    /** The whitelist button puts the number on the whitelist. */
    @Test
    public void whitelistButtonWhitelists() throws Exception {
        ContactsListFragment f = openTab();
        View bob = open(f, "Bob Stone");
        bob.findViewById(R.id.whitelist_layout).performClick();
        waitUntil(() -> settings("+16502530000") != null && settings("+16502530000").isInWhitelist());
        assertEquals(app.getString(R.string.action_in_whitelist),
                ((TextView) bob.findViewById(R.id.whitelist_text)).getText().toString());
    }

    /** A blocked contact's button opens the block tab. */
    @Test
    public void blockedContactButtonOpensBlockTab() throws Exception {
        // Saves a settings row for Bob's number before the tab opens, so the tab loads it already
        // blocked.
        new ContactSettings("+16502530000", false, false, true, false).save();
        ContactsListFragment f = openTab();
        View button = row(f.listView, "Bob Stone").findViewById(R.id.blocked_contact_btn);
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        // Pager item 2 is the block tab.
        assertEquals(2, controller.get().<ViewPager2>findViewById(R.id.pager).getCurrentItem());
    }

    /** The contact card, the invite chooser and a new contact. */
    @Test
    public void cardInviteAndAddOpenSystemScreens() throws Exception {
        ContactsListFragment f = openTab();
        View anna = open(f, "Anna Berg");
        anna.findViewById(R.id.info_layout).performClick();
        Intent card = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, card.getAction());
        // The card URI ends with Anna's contact id in the fake provider.
        assertEquals("content://com.android.contacts/contacts/1", card.getData().toString());
        anna.findViewById(R.id.invite_layout).performClick();
        // The chooser intent carries the actual send intent in EXTRA_INTENT.
        Intent invite = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals(app.getString(R.string.invite_subject), invite.getStringExtra(Intent.EXTRA_SUBJECT));
        // The add-contact button is on the fragment's own view, not on a row.
        f.getView().findViewById(R.id.add_contact_btn).performClick();
        assertEquals(Intent.ACTION_INSERT, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    /** Image loading as set up at the app's start shows a contact's photo, found by its id. */
    @Test
    public void contactPhotoShowsAsAvatar() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A real 7 × 5 PNG encoded with javax.imageio, so the image loader gets decodable bytes.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(7, 5,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        android.content.ContentValues photo = new android.content.ContentValues();
        // data15 is the contacts data table's photo column; the update stores the photo on Bob's
        // row only.
        photo.put("data15", png.toByteArray());
        app.getContentResolver().update(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                photo, "display_name = ?", new String[]{"Bob Stone"});
        // the loader is a process-wide singleton: set it up again as this application's start does
        ImageLoader.getInstance().destroy();
        // Clearing the cached loader field makes the application's start code build it again.
        CommonUtils.imageLoader = null;
        CallMasterApp.callInitCore((CallMasterApp) app);
        ContactsListFragment f = openTab();
        ImageView bob = row(f.listView, "Bob Stone").findViewById(R.id.avatar_image);
        waitUntil(() -> bob.getDrawable() != null);
        // A rounded drawable shows that the displayer configured at start was used.
        assertTrue(bob.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        // Anna has no photo, so her avatar gets no drawable.
        assertNull(row(f.listView, "Anna Berg").<ImageView>findViewById(R.id.avatar_image).getDrawable());
    }
}

/*
 * Tests when AppRater shows the rating dialog and what each rating does. A launch prompt depends
 * on the launch count, the first-launch time and an installed store app, all kept in the
 * app_rater_pref file. The settings button and the dialpad adapter's playback hook open the same
 * dialog by other routes. Each test starts MainActivity, drives the RatingBar listener directly,
 * and reads the started intents and the stored keys.
 */
package app.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import app.calllog.TrackerProvider;
import com.orm.SugarContext;
import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import ratingdialog.RatingDialog;

/** Rating the app. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static final String STORE_PAGE =
            "https://play.google.com/store/apps/details?id=com.zenrelix.call.blocker.caller.id.callmaster";
    private Application app;
    private SharedPreferences rater;

    @Before
    public void setUp() throws Exception {
        // Each test builds a fresh application, but the ORM and the singletons below hold onto the
        // last one, so they are re-pointed or cleared here.
        app = RuntimeEnvironment.getApplication();
        // the app's singletons outlive each test's application
        SugarContext.init(app);
        TrackerProvider.trackers = null;
        AppRater.instance = null;
        // Grants every permission the manifest requests before MainActivity starts.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The file the rater reads its counters and flags from; tests write it to set up a launch
        // history.
        rater = app.getSharedPreferences("app_rater_pref", 0);
    }

    /**
     * A package with the store's name is enough for the store-app check; without it the second
     * test shows the count resetting.
     */
    private void installStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    /**
     * setup runs the activity to resumed; idling runs the posted work, so a launch-time dialog
     * already exists.
     */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Depth-first: returns the view itself if it matches, else the first match in child order, or
     * null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user picks the stars. */
    private static void rate(Dialog dialog, float stars) {
        RatingBar bar = find(dialog.getWindow().getDecorView(), RatingBar.class);
        // Calls the listener with fromUser true, as a touch would, then runs what it posts.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The prompt on a later launch, an hour after the first; a high rating opens the store page. */
    @Test
    public void launchPromptHighRatingOpensStorePage() {
        installStore();
        // Launch count 1 with a first launch two hours ago makes start() a later launch past the
        // hour.
        rater.edit().putLong("launch_count_key", 1).putLong("date_firstlaunch_key",
                System.currentTimeMillis() - 2 * 3600_000L).commit();
        MainActivity main = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog && dialog.isShowing());
        rate(dialog, 5);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
        // A high rating also stops future prompts.
        assertTrue(rater.getBoolean("dontshowagain_key", false));
    }

    /** Rules: not on the first launch, not within the hour, not without a store app. */
    @Test
    public void launchPromptWaitsForLaunchesTimeAndStore() {
        MainActivity main = start(); // the first launch
        AppRater appRater = AppRater.getInstance();
        // Trace: launch 1 in start(), launch 2 refused within the hour; the next call is past the
        // hour but refused for no store and resets the count to 0; after installing the store, one
        // more call is refused and the following one shows.
        assertFalse(appRater.maybeShowRatingDialog(main)); // the second, within the hour
        rater.edit().putLong("date_firstlaunch_key", System.currentTimeMillis() - 3600_000L).commit();
        assertFalse(appRater.maybeShowRatingDialog(main)); // no store app: the count starts again
        assertEquals(0L, rater.getLong("launch_count_key", -1));
        installStore();
        assertFalse(appRater.maybeShowRatingDialog(main));
        assertTrue(appRater.maybeShowRatingDialog(main));
    }

    /** The settings button; a low rating asks for feedback by e-mail. */
    @Test
    public void settingsButtonLowRatingSendsFeedbackMail() {
        MainActivity main = start();
        main.findViewById(R.id.navigation_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "f3" is the settings fragment's tag; its rate button opens the dialog without the launch
        // rules.
        main.getSupportFragmentManager().findFragmentByTag("f3").getView().findViewById(R.id.btn_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        rate(dialog, 2);
        assertEquals(View.GONE, dialog.findViewById(R.id.my_title).getVisibility());
        // A low rating writes -15 to launch_count_force_key.
        assertEquals(-15L, rater.getLong("launch_count_force_key", 0));
        // No store page is opened for a low rating.
        assertNull(shadowOf(main).getNextStartedActivity());
        View content = dialog.getWindow().getDecorView();
        find(content, EditText.class).setText("too many ads");
        // The first Button's parent holds the dialog's buttons; its second child is submit.
        ViewGroup buttons = (ViewGroup) find(content, Button.class).getParent();
        buttons.getChildAt(1).performClick(); // submit
        // The started activity is a chooser that wraps the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT)
                .matches("(?s)\nRating: 2.0\n.*too many ads"));
    }

    /** After playback in the call history, the prompt comes on every third time. */
    @Test
    public void forcedPromptAfterEveryThirdPlayback() {
        MainActivity main = start();
        // "f0" is the dialpad fragment, whose adapter triggers the prompt after playback.
        CmDialpadFragment dialpad = (CmDialpadFragment) main.getSupportFragmentManager().findFragmentByTag("f0");
        dialpad.adapter.maybeShowRating();
        // Trace: call 1 shows a dialog, calls 2 and 3 show none, and call 4 shows a new one.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof RatingDialog);
        first.dismiss();
        dialpad.adapter.maybeShowRating();
        dialpad.adapter.maybeShowRating();
        assertSame(first, ShadowDialog.getLatestDialog());
        dialpad.adapter.maybeShowRating();
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }
}

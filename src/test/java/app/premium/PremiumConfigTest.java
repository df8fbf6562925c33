/*
 * Checks PremiumConfig against the PreferenceStore it reads: it loads either the built-in raw
 * config or a saved one, then answers reminder, daily text, interstitial and tab questions from
 * the number of days since the stored reset timestamp. daysSinceReset moves that timestamp back so
 * any day count can be set without waiting, and loading again after 30 days starts the schedule
 * over.
 */
package app.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.audio.PreferenceStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The premium schedule (reminder days, today's patch, interstitials, tab). */
@RunWith(RobolectricTestRunner.class)
public class PremiumConfigTest {
    final Context app = RuntimeEnvironment.getApplication();
    final PreferenceStore store = PreferenceStore.getInstanceWithContext(app);

    void daysSinceReset(int days) {
        // The extra hour keeps the timestamp inside day N rather than on its edge; two days means
        // 49 hours ago.
        store.setPremiumResetTimestamp(System.currentTimeMillis() - Duration.ofDays(days).plusHours(1).toMillis());
    }

    /** Without a saved config the raw one applies; reminders and today's text follow the day count, a shown reminder stays shown. */
    @Test
    public void rawConfigFollowsDays() {
        PremiumConfig config = new PremiumConfig();
        config.load(app, false);
        assertTrue(config.isPremiumTabVisible());
        assertTrue(config.isInAppLabels());
        assertTrue(config.isInterstitialsEnabled());
        assertEquals(45, config.getInterstitialDelaySeconds());
        // Right after loading, with no days set back, no reminder is due.
        assertFalse(config.hasReminderToday(app));

        daysSinceReset(1);
        assertTrue(config.hasReminderToday(app));
        config.markReminderShown(app);
        assertFalse(config.hasReminderToday(app));
        PremiumConfig nextStart = new PremiumConfig();
        nextStart.load(app, false);
        // The shown mark is stored, so a config loaded afterwards also sees it.
        assertFalse(nextStart.hasReminderToday(app));

        daysSinceReset(2);
        // The raw config's reminder falls on day 1 only, so day 2 has none.
        assertFalse(config.hasReminderToday(app));
        assertEquals("premium", config.getFlasterTextToday(app));
        daysSinceReset(5);
        assertEquals("ad", config.getFlasterTextToday(app));
        daysSinceReset(6);
        // No text is configured for day 6.
        assertNull(config.getFlasterTextToday(app));
    }

    /** A saved config replaces the raw one on the next start; after 30 days the schedule starts over. */
    @Test
    public void savedConfigAndMonthlyRestart() {
        PremiumConfig config = new PremiumConfig();
        // The saved config puts the reminder on day 2, disables interstitials with a 3-day delay,
        // and turns off in-app labels and the premium tab.
        config.saveConfig(app, "{\"fullscreenreminder\":[2],\"flaster\":{},\"interstitials\":{\"enabled\":0,"
                + "\"delaydays\":3,\"delayseconds\":10},\"inapplabels\":0,\"premiumtabvisible\":0}");
        PremiumConfig nextStart = new PremiumConfig();
        nextStart.load(app, false);
        assertFalse(nextStart.isPremiumTabVisible());
        assertFalse(nextStart.isInAppLabels());
        // Interstitials are disabled ("enabled":0), so none should be shown.
        assertFalse(nextStart.shouldShowInterstitial());
        assertEquals(3, nextStart.getInterstitialDelayDays());

        daysSinceReset(2);
        nextStart.markReminderShown(app);
        assertFalse(nextStart.hasReminderToday(app));
        // Loading at day 31 restarts the schedule, so day 2's reminder is due again even though it
        // was marked shown before.
        daysSinceReset(31);
        nextStart.load(app, false);
        daysSinceReset(2);
        assertTrue(nextStart.hasReminderToday(app));
    }
}

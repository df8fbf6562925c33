/*
 * Sends the broadcast twice through the application, waits each time for the toast the receiver
 * shows, and checks that the stored flag in "ad_module_prefs" goes from unset to true and then
 * back to false.
 */
package com.calldorado.base.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import testsupport.Await;

/** The declared receiver of the "cfgAdQWCB" broadcast flips the ads logging flag. */
@RunWith(RobolectricTestRunner.class)
public class AdLoggingReceiverTest {

    @Test
    public void broadcastFlipsTheAdLoggingFlag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the receiver's preferences file directly to check what it wrote.
        SharedPreferences prefs = app.getSharedPreferences("ad_module_prefs", Context.MODE_PRIVATE);

        app.sendBroadcast(new Intent("cfgAdQWCB"));
        // Polls for up to 5000 ms until the latest toast reports the flag as true.
        assertTrue(Await.until(() -> "isCfgAdQWCB=true".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(prefs.getBoolean("ad_cfg_qwcb", false));

        app.sendBroadcast(new Intent("cfgAdQWCB"));
        assertTrue(Await.until(() -> "isCfgAdQWCB=false".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The default here is true, so the check fails if the key were missing instead of false.
        assertEquals(false, prefs.getBoolean("ad_cfg_qwcb", true));
    }
}

/*
 * Checks three CommonUtils helpers: file sizes in 1024-based units, free bytes on the data
 * partition, and dp to px under the xhdpi qualifier.
 */
package app.callrecorder;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** Sizes the screens show. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /** File sizes in binary units, free storage past 4 GB, dp at the screen's density. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void sizes() {
        assertEquals("500 B", CommonUtils.formatFileSize(500));
        // 1536 / 1024 = 1.5, shown with one decimal; a whole 5 MB drops the decimal.
        assertEquals("1.5 KB", CommonUtils.formatFileSize(1536));
        assertEquals("5 MB", CommonUtils.formatFileSize(5L * 1024 * 1024));
        // Arguments are total, free and available blocks; ShadowStatFs uses 4096-byte blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_500_000, 1_250_000);
        // 1,250,000 × 4096 = 5,120,000,000 bytes, above the int range, so the product must be
        // computed in long.
        assertEquals(1_250_000L * 4096, CommonUtils.getAvailableStorageBytes());
        // xhdpi is density 2, so 16 dp gives 32 px.
        assertEquals(32f, CommonUtils.dpToPx(RuntimeEnvironment.getApplication().getResources(), 16), 0f);
    }
}

/*
 * Exercises small static helpers on a Robolectric application: contact id lookup by display name
 * or by a phone number written in another form, file copying and deletion in the recordings folder
 * and the cache, the cache size cap, and the device name string. Each test builds its own
 * fixtures, either through the fake contacts provider or as real files under the application's
 * directories, then checks the returned values or which files are left.
 */
package app.callrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.audio.PreferenceStore;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import testsupport.FakePhone;

/** The small helpers the other jobs call. */
@RunWith(RobolectricTestRunner.class)
public class SmallHelpersTest {

    /**
     * The Robolectric application; its cache directory and preference store back the file checks
     * below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A contact found by its name, or by a number written in another form. */
    @Test
    public void contactIdByNameOrNumber() {
        // Clears the static RegionStore instance so that a value kept from an earlier test's
        // application is not reused by the lookups.
        RegionStore.instance = null;
        FakePhone.install();
        FakePhone.addContact(app, "Bob Stone", "+1 650-253-0000");
        // Only Anna's id is kept; Bob is also stored, so each lookup has to pick the right contact
        // out of several.
        long anna = FakePhone.addContact(app, "Anna Berg", "+49 30 1234567");
        assertEquals(String.valueOf(anna), ContactLookup.lookupContactId(app, "Anna Berg"));
        // The queried number has no spaces while the stored one is "+49 30 1234567", so the match
        // must ignore formatting.
        assertEquals(String.valueOf(anna), ContactLookup.lookupContactIdByNumber(app, "+49301234567"));
        // An unknown number yields an empty string, not null.
        assertEquals("", ContactLookup.lookupContactIdByNumber(app, "+4930999999"));
    }

    /** The recordings folder emptied, single files checked and deleted, the cache kept under 5 MiB. */
    @Test
    public void filesAndCache() throws Exception {
        // The recordings folder is the preference store's default location; mkdirs creates it when
        // it does not exist yet.
        File dir = new File(PreferenceStore.getInstance(app).getDefaultLocation());
        dir.mkdirs();
        File recording = new File(dir, "a.wav");
        Files.write(recording.toPath(), new byte[]{1, 2, 3});
        // Three bytes written, so the file counts as non-empty.
        assertTrue(StorageCleaner.isNonEmptyFile(recording.getPath()));
        File copy = new File(app.getCacheDir(), "a.wav");
        CacheUtils.copyFile(recording, copy);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        // Clearing the storage folder removes the recording but not the copy in the cache
        // directory, which deleteFile removes next.
        StorageCleaner.clearStorageDir(app);
        assertFalse(recording.exists());
        StorageCleaner.deleteFile(copy.getPath());
        assertFalse(copy.exists());

        File big = new File(app.getCacheDir(), "big");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // Exactly 5 MiB, 5 × 1024 × 1024 = 5,242,880 bytes.
            f.setLength(5L * 1024 * 1024);
        }
        // At exactly 5 MiB the cache is kept, so the limit is crossed only above that size.
        CacheUtils.clearCacheIfLarge(app);
        assertTrue(big.exists());
        // One more byte makes 5,242,881 bytes, over the limit, so the next call empties the cache,
        // including the big file.
        Files.write(new File(app.getCacheDir(), "one more").toPath(), new byte[1]);
        CacheUtils.clearCacheIfLarge(app);
        assertFalse(big.exists());
    }

    /** The device name given to the spam report, without the maker twice. */
    @Test
    public void deviceName() {
        // The maker is set in lower case. A model that already starts with it comes back
        // unchanged, and a bare model gets the capitalized maker put in front.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("Acme X1");
        assertEquals("Acme X1", DeviceInfo.getDeviceName());
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", DeviceInfo.getDeviceName());
    }
}

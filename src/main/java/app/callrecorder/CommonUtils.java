/*
 * Static helpers used across the app: resetState clears shared dialpad and item state held in
 * singletons, and the other methods measure free space on the data partition, format byte counts,
 * strip whitespace and convert dimensions. The image-loader configuration and the two
 * display-option sets live in static fields. Each is built on the first call to its getter and
 * reused on every later call.
 */
package app.callrecorder;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.util.TypedValue;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

import app.contactlist.SharedItemHolder;
import app.dialpad.DialpadHolder;
import app.dialpad.DialpadItemRegistry;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;

public class CommonUtils {

    public static DisplayImageOptions defaultOptions = null;
    public static DisplayImageOptions resizedOptions = null;
    public static ImageLoaderConfiguration imageLoader = null;

    /**
     * Each holder is set to null only if it currently holds something. The registry is cleared
     * only when multi-select mode was on, so a filled registry with the flag already off keeps its
     * items.
     */
    public static void resetState() {
        if (DialpadHolder.getInstance().getDialpad() != null) {
            DialpadHolder.getInstance().setDialpad(null);
        }

        if (SharedItemHolder.getInstance().getItem() != null) {
            SharedItemHolder.getInstance().setItem(null);
        }

        if (CmDialpadFragment.multiSelectMode) {
            CmDialpadFragment.multiSelectMode = false;
            DialpadItemRegistry.getInstance().getItems().clear();
        }
    }

    /**
     * Free bytes are the block size times the available block count. Because size is a long, the
     * product is computed in long, for example 4096 × 1,000,000 = 4,096,000,000 without int
     * overflow.
     */
    public static long getAvailableStorageBytes() {
        long size = 0;
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        size = statFs.getBlockSize();
        long availBlocks = statFs.getAvailableBlocks();
        return size * availBlocks;
    }

    /**
     * The first call builds the configuration with a ContactPhotoFetcher as its image downloader.
     * Later calls return the cached instance and ignore the context they are given.
     */
    public static ImageLoaderConfiguration getImageLoader(Context context) {
        if (imageLoader == null) {
            ImageLoaderConfiguration.Builder builder
                    = new ImageLoaderConfiguration.Builder(context);
            builder.imageDownloader(new ContactPhotoFetcher(context));
            imageLoader = builder.build();
        }
        return imageLoader;
    }

    /**
     * Images are cached in memory only and never written to disk.
     */
    public static DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            DisplayImageOptions.Builder optBuilder2 = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false);
            defaultOptions = optBuilder2.build();
        }
        return defaultOptions;
    }

    /**
     * Same memory-only caching as the default options, plus a RoundedBitmapDisplayer with a corner
     * radius of 500.
     */
    public static DisplayImageOptions getResizedOptions() {

        if (resizedOptions == null) {
            DisplayImageOptions.Builder optBuilder = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .displayer(new RoundedBitmapDisplayer(500));

            resizedOptions = optBuilder.build();
        }

        return resizedOptions;
    }

    /**
     * Values below 1024, negatives included, are returned as plain bytes. Otherwise the exponent
     * is the base-1024 log rounded down and picks the unit letter. For 1536, log ratio ≈ 1.06
     * gives exp 1, so the unit is K and 1536/1024 prints as "1.5 KB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) return size + " B";
        double bytes = size;
        double base = 1024;
        int exp = (int) (Math.log(bytes) / Math.log(base));
        char unit = "KMGTPE".charAt(exp - 1);
        return new DecimalFormat("#.#").format(bytes / Math.pow(base, exp)) + " " + unit + "B";
    }

    /**
     * Null input gives null. Otherwise every character matching \s is removed, so "12 34\t5"
     * becomes "12345".
     */
    public static String removeWhitespace(String str) {
        String rv = null;
        if (str != null) {
            rv = str.replaceAll("\\s", "");
        }
        return rv;
    }

    public static float getDimension(Resources res, int id) {
        return res.getDimension(id);
    }

    /**
     * Scales by the display density, so 16 dp on a density-2.0 screen gives 32.0 px.
     */
    public static float dpToPx(Resources res, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}

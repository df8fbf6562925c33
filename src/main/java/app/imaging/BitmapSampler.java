/*
 * Chooses decode sample sizes and resize factors for fitting a bitmap into a target size, bounded
 * by a square texture limit that is read once from OpenGL ES when the class loads.
 * computeSampleSize picks a divisor from the scale type. It then hands that divisor to
 * adjustSampleSize, which raises it until the sampled image fits maxSize. computeMaxSampleSize
 * gives the smallest divisor that fits maxSize on its own. computeScale returns a float factor for
 * the final resize, and resolveTargetSize caps a view's size at a maximum.
 */
package app.imaging;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import stream.Dimension;

public final class BitmapSampler {

    /**
     * Square bound, the same on both sides, that adjustSampleSize and computeMaxSampleSize divide
     * against.
     */
    public static Dimension maxSize;

    static {
        int[] maxSizeArray = new int[1];
        // glGetIntegerv writes the limit into the first slot of the one-element array.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSizeArray, 0);
        // Never less than 2048, whatever the reported max texture size
        int displaySize = Math.max(maxSizeArray[0], 2048);
        maxSize = new Dimension(displaySize, displaySize);
    }

    /**
     * Example with source height 3000, width 2000 and target 500 by 500. FIT_INSIDE with powerOf2
     * doubles while either half side over the divisor exceeds the target, giving 4 (375 and 250).
     * CROP stops once either side fits, giving 2. Without powerOf2, FIT_INSIDE takes max(6, 4) = 6
     * and CROP takes min(6, 4) = 4.
     */
    public static int computeSampleSize(Dimension source, Dimension target, ViewScaleType st, boolean powerOf2) {
        int srcHeight = source.getHeight();
        int srcWidth = source.getWidth();
        int targetHeight = target.getHeight();
        int targetWidth = target.getWidth();
        int sampleSize;
        switch (st) {
            case FIT_INSIDE:
                if (powerOf2) {
                    final int halfHeight = srcHeight / 2;
                    final int halfWidth = srcWidth / 2;
                    sampleSize = 1;
                    while (halfHeight / sampleSize > targetHeight || halfWidth / sampleSize > targetWidth) {
                        sampleSize *= 2;
                    }
                } else {
                    // Integer division, so both target sides must be non-zero here. A target
                    // larger than the source gives 0, which the check below turns into 1.
                    sampleSize = Math.max(srcHeight / targetHeight, srcWidth / targetWidth);
                }
                break;
            case CROP:
                if (powerOf2) {
                    final int halfHeight = srcHeight / 2;
                    final int halfWidth = srcWidth / 2;
                    sampleSize = 1;
                    while (halfHeight / sampleSize > targetHeight && halfWidth / sampleSize > targetWidth) {
                        sampleSize *= 2;
                    }
                } else {
                    sampleSize = Math.min(srcHeight / targetHeight, srcWidth / targetWidth);
                }
                break;
            default:
                sampleSize = 1;
        }

        // Clamps to 1 so adjustSampleSize never divides by zero; for example, source 100 over
        // target 500 gives 0 here.
        if (sampleSize <= 0) sampleSize = 1;

        return adjustSampleSize(srcHeight, srcWidth, sampleSize, powerOf2);
    }

    /**
     * Returns the factor as scaled height over source height. Example: source height 400, width
     * 800 and target 200 by 200 give scales 2 and 4. FIT_INSIDE fits the width, so scaled height
     * is 100 and the result is 0.25. CROP fits the height, so scaled width is 400 and the result
     * is 0.5.
     */
    public static float computeScale(Dimension source, Dimension target, ViewScaleType st, boolean upscale) {
        final int srcHeight = source.getHeight();
        final int srcWidth = source.getWidth();
        final int targetHeight = target.getHeight();
        final int targetWidth = target.getWidth();
        final float heightScale = (float) srcHeight / targetHeight;
        final float widthScale = (float) srcWidth / targetWidth;
        final int scaledHeight;
        final int scaledWidth;
        if (st == ViewScaleType.FIT_INSIDE && heightScale >= widthScale ||
                st == ViewScaleType.CROP && heightScale < widthScale) {
            scaledHeight = targetHeight;
            scaledWidth = (int) (srcWidth / heightScale);
        } else {
            scaledWidth = targetWidth;
            scaledHeight = (int) (srcHeight / widthScale);
        }

        // if given target size is smaller or bigger than source
        if (!upscale && scaledHeight < srcHeight && scaledWidth < srcWidth ||
                upscale && scaledHeight != srcHeight && scaledWidth != srcWidth) {
            return (float) scaledHeight / srcHeight;
        }
        return 1;
    }

    public static int computeMaxSampleSize(Dimension source) {
        int srcHeight = source.getHeight();
        int srcWidth = source.getWidth();
        int maxHeight = BitmapSampler.maxSize.getHeight();
        int maxWidth = BitmapSampler.maxSize.getWidth();

        // Ceiling makes the result bring both sides within maxSize: height 5000 and width 3000
        // against 2048 give max(3, 2) = 3.
        int scale = Math.max((int) Math.ceil((float) srcHeight / maxHeight), (int) Math.ceil((float) srcWidth / maxWidth));
        return scale;
    }

    /**
     * sampleSize must be at least 1. Example: height 5000 against 2048, starting from 1. Doubling
     * gives 4 (1250), while stepping by one gives 3 (1666).
     */
    public static int adjustSampleSize(int srcHeight, int srcWidth,
                                       int sampleSize, boolean powerOf2) {
        int targetSampleSize = sampleSize;
        final int maxHeight = BitmapSampler.maxSize.getHeight();
        final int maxWidth = BitmapSampler.maxSize.getWidth();
        while (srcHeight / targetSampleSize > maxHeight || srcWidth / targetSampleSize > maxWidth) {
            if (powerOf2) {
                targetSampleSize *= 2;
            } else {
                ++targetSampleSize;
            }
        }
        return targetSampleSize;
    }

    /**
     * A view side of zero or less takes the max side, and a positive one is capped by it, so 3000
     * against 2048 becomes 2048.
     */
    public static Dimension resolveTargetSize(ImageAware sp, Dimension max) {
        int width = sp.getWidth();
        if (width <= 0) width = max.getWidth();
        else width = Math.min(width, max.getWidth());

        int height = sp.getHeight();
        if (height <= 0) height = max.getHeight();
        else height = Math.min(height, max.getHeight());

        return new Dimension(width, height);
    }
}

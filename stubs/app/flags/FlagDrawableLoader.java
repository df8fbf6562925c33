// Stand-in for FlagKit (not served): a placeholder flag per ISO 3166 country code, one solid
// rectangle whose colour is derived from the code.
package app.flags;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class FlagDrawableLoader {

    private static final Set<String> CODES = new HashSet<>(Arrays.asList(Locale.getISOCountries()));

    private FlagDrawableLoader() {
    }

    /** The flag of isoCode (any case); Resources.NotFoundException for a code FlagKit has no flag for. */
    public static Drawable load(Context context, String isoCode) {
        String code = isoCode == null ? "" : isoCode.toUpperCase(Locale.ROOT);
        if (!CODES.contains(code)) {
            throw new Resources.NotFoundException("No flag for country code " + isoCode);
        }
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable flag = new GradientDrawable();
        flag.setShape(GradientDrawable.RECTANGLE);
        flag.setColor(Color.HSVToColor(new float[] {(code.hashCode() * 37) % 360, 0.6f, 0.85f}));
        flag.setStroke(Math.max(1, (int) density), 0xFF9E9E9E);
        flag.setSize((int) (21 * density), (int) (15 * density));
        return flag;
    }
}

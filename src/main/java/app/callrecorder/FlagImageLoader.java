/*
 * Shows a country flag in an ImageView, or hides the view when no flag can be shown. It first asks
 * FlagDrawableLoader for the code's drawable. If that throws Resources.NotFoundException, it tries
 * a fallback chain: a set of codes is looked up by the resource name "flag_" + code, several codes
 * borrow another code's bundled drawable, and anything else hides the view and reports the miss to
 * AnalyticsLogger. Other exceptions hide the view and are logged.
 */
package app.callrecorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.audio2.AnalyticsLogger;
import app.flags.FlagDrawableLoader;
import androidx.core.content.ContextCompat;
import app.logging.Logger;

public class FlagImageLoader
{
    /**
     * Works on the view passed in and returns nothing; the outcome is a new drawable with VISIBLE,
     * or GONE.
     */
    public static void setFlagImage(Context context, ImageView flagImage, String countryCode)
    {
        // A null ImageView makes the call a no-op, and nothing is logged.
        if (null != flagImage)
        {
            // A null or empty code hides the view without trying any lookup.
            if (!TextUtils.isEmpty(countryCode))
            {
                try
                {
                    // Primary path: whenever the loader finds a drawable, none of the fallback
                    // lists below are consulted.
                    Drawable drawable = FlagDrawableLoader.load(context, countryCode);
                    flagImage.setImageDrawable(drawable);
                    flagImage.setVisibility(View.VISIBLE);
                }
                catch (Resources.NotFoundException e)
                {
                    Logger.debug("FlagKit resource not found");
                    // Matching is exact and case-sensitive, so only lower-case codes reach these
                    // fallbacks; "IO" would fall through to the final else.
                    if (countryCode.equals("io") ||
                            countryCode.equals("zm") ||
                            countryCode.equals("do") ||
                            countryCode.equals("je") ||
                            countryCode.equals("ss") ||
                            countryCode.equals("as") ||
                            countryCode.equals("vu") ||
                            countryCode.equals("fo") ||
                            countryCode.equals("gi") ||
                            countryCode.equals("fk") ||
                            countryCode.equals("ps") ||
                            countryCode.equals("cw") ||
                            countryCode.equals("im") ||
                            countryCode.equals("tk") ||
                            countryCode.equals("mh") ||
                            countryCode.equals("sx") ||
                            countryCode.equals("ki") ||
                            countryCode.equals("gu") ||
                            countryCode.equals("tv") ||
                            countryCode.equals("nf") ||
                            countryCode.equals("eh") ||
                            countryCode.equals("gl") ||
                            countryCode.equals("aw") ||
                            countryCode.equals("ck") ||
                            countryCode.equals("vi") ||
                            countryCode.equals("nu") ||
                            countryCode.equals("ta") ||
                            countryCode.equals("nr") ||
                            countryCode.equals("mp") ||
                            countryCode.equals("pf")
                    )
                    {
                        try
                        {
                            // getIdentifier returns 0 when no drawable named, for example, flag_io
                            // exists. ContextCompat.getDrawable(context, 0) then throws, and the
                            // catch below hides the view instead of leaving a stale image.
                            int flagResId = context.getResources().getIdentifier("flag_" + countryCode, "drawable", context.getPackageName());
                            Drawable drawable = ContextCompat.getDrawable(context, flagResId);
                            flagImage.setImageDrawable(drawable);
                            flagImage.setVisibility(View.VISIBLE);
                        }
                        catch (Exception ex)
                        {
                            flagImage.setVisibility(View.GONE);
                            Logger.logException(ex);
                        }
                    }
                    else if (countryCode.equals("wf") ||
                            countryCode.equals("gf") ||
                            countryCode.equals("re") ||
                            countryCode.equals("mq") ||
                            countryCode.equals("nc") ||
                            countryCode.equals("gp") ||
                            countryCode.equals("pm") ||
                            countryCode.equals("yt")
                    )
                    {
                        // Each code in this group is drawn with the shared R.drawable.fr image
                        // rather than a drawable of its own.
                        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.fr);
                        flagImage.setImageDrawable(drawable);
                        flagImage.setVisibility(View.VISIBLE);
                    }
                    else if (countryCode.equals("sj"))
                    {
                        // The single code "sj" reuses R.drawable.no.
                        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.no);
                        flagImage.setImageDrawable(drawable);
                        flagImage.setVisibility(View.VISIBLE);
                    }
                    else if (countryCode.equals("xk"))
                    {
                        // The single code "xk" reuses R.drawable.rs.
                        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.rs);
                        flagImage.setImageDrawable(drawable);
                        flagImage.setVisibility(View.VISIBLE);
                    }
                    else if (countryCode.equals("bq"))
                    {
                        // The single code "bq" reuses R.drawable.nl.
                        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.nl);
                        flagImage.setImageDrawable(drawable);
                        flagImage.setVisibility(View.VISIBLE);
                    }
                    else if (countryCode.equals("ac") ||
                            countryCode.equals("sh") ||
                            countryCode.equals("gg")
                    )
                    {
                        // These three codes share R.drawable.gb.
                        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.gb);
                        flagImage.setImageDrawable(drawable);
                        flagImage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Codes that match no fallback hide the view, so an earlier flag does not
                        // stay on screen.
                        flagImage.setVisibility(View.GONE);
                        // "001" is hidden silently. Any other unmatched code, for example "zz", is
                        // sent to AnalyticsLogger as a RuntimeException that carries the code.
                        if (!countryCode.equals("001"))
                        {
                            AnalyticsLogger.recordException(new RuntimeException("Resource not found for country code: " + countryCode));
                        }
                    }
                }
                catch (Exception e)
                {
                    // Catches failures other than Resources.NotFoundException from the primary
                    // load or from setting the drawable; the view is hidden and the exception is
                    // logged.
                    flagImage.setVisibility(View.GONE);
                    Logger.logException(e);
                }
            }
            else
            {
                flagImage.setVisibility(View.GONE);
            }
        }
    }
}

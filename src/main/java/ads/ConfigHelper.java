/*
 * Reads typed config entries from the application's config store and folds several of them into
 * one merged entry kept under the key "allInOne", which getAllInOneValue reads back. mergeConfigs
 * has to run before getAllInOneValue can see a merge result, and both return early when the store
 * is absent. The class also builds a coarse Location from the last known position when the
 * location setting allows it, and parses day-precision date strings into Calendar objects.
 */
package ads;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.LocationHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ConfigHelper {

    public static void prepare(Context context){
    }

    /**
     * Never returns null: a missing store or a missing entry for configType both yield a fresh
     * TypeConfig, so mergeConfigs can read fields of every type without null checks.
     */
    public static TypeConfig getConfig(Context context, String configType) {
        TypeConfig specConfig;
        if(CalldoradoApplication.getInstance(context).getConfigStore() != null) {
            specConfig = CalldoradoApplication.getInstance(context).getConfigStore().getConfig(configType);
            if (specConfig != null) {
                return specConfig;
            } else {
                TypeConfig config = new TypeConfig();
                return config;
            }
        } else {
            TypeConfig config = new TypeConfig();
            return config;
        }
    }

    /**
     * Merges by precedence: the first listed type's entry is the base and each later type only
     * fills fields that are still null or empty. For "a,b,c" with a.firstValue empty, b.firstValue
     * "y" and c.firstValue "x", the merged field is "y"; c's value is used only if b's is empty
     * too.
     */
    public static void mergeConfigs(Context c) {
        if (CalldoradoApplication.getInstance(c).getConfigStore() == null)
            return;
        String listOfType = CalldoradoApplication.getInstance(c).getConfigs().getAdConfig().getConfigTypes();
        String[] types;
        // A null or empty type list skips merging and goes to the else branch, which stores null
        // under "allInOne" instead.
        if (listOfType != null && listOfType.split(",") != null && !TextUtils.isEmpty(listOfType)) {
            types = listOfType.split(",");
            TypeConfig config = getConfig(c, types[0]);

            // Starts at 1 because index 0 is the base, so a list with one type stores that type's
            // entry as it came from getConfig.
            for (int i = 1; i < types.length; i++) {
                TypeConfig config2 = getConfig(c, types[i]);
                // Each of the nineteen numbered fields gets the same empty check; a field not
                // listed here is never filled from later types.
                if (TextUtils.isEmpty(config.firstValue))
                    config.firstValue = config2.firstValue;
                if (TextUtils.isEmpty(config.secondValue))
                    config.secondValue = config2.secondValue;

                if (TextUtils.isEmpty(config.thirdValue))
                    config.thirdValue = config2.thirdValue;
                if (TextUtils.isEmpty(config.fourthValue))
                    config.fourthValue = config2.fourthValue;
                if (TextUtils.isEmpty(config.fifthValue))
                    config.fifthValue = config2.fifthValue;
                if (TextUtils.isEmpty(config.sixthValue))
                    config.sixthValue = config2.sixthValue;

                if (TextUtils.isEmpty(config.seventhValue))
                    config.seventhValue = config2.seventhValue;
                if (TextUtils.isEmpty(config.eighthValue))
                    config.eighthValue = config2.eighthValue;
                if (TextUtils.isEmpty(config.ninthValue))
                    config.ninthValue = config2.ninthValue;
                if (TextUtils.isEmpty(config.tenthValue))
                    config.tenthValue = config2.tenthValue;

                if (TextUtils.isEmpty(config.eleventhValue))
                    config.eleventhValue = config2.eleventhValue;
                if (TextUtils.isEmpty(config.twelfthValue))
                    config.twelfthValue = config2.twelfthValue;
                if (TextUtils.isEmpty(config.thirteenthValue))
                    config.thirteenthValue = config2.thirteenthValue;
                if (TextUtils.isEmpty(config.fourteenthValue))
                    config.fourteenthValue = config2.fourteenthValue;

                if (TextUtils.isEmpty(config.fifteenthValue))
                    config.fifteenthValue = config2.fifteenthValue;
                if (TextUtils.isEmpty(config.sixteenthValue))
                    config.sixteenthValue = config2.sixteenthValue;
                if (TextUtils.isEmpty(config.seventeenthValue))
                    config.seventeenthValue = config2.seventeenthValue;
                if (TextUtils.isEmpty(config.eighteenthValue))
                    config.eighteenthValue = config2.eighteenthValue;

                if (TextUtils.isEmpty(config.nineteenthValue))
                    config.nineteenthValue = config2.nineteenthValue;

            }
            CalldoradoApplication.getInstance(c).getConfigStore().putConfig(config, "allInOne");
        } else {
            CalldoradoApplication.getInstance(c).getConfigStore().putConfig(null, "allInOne");
        }
    }

    /**
     * Returns null when the location setting is off (a missing setting counts as on) or when the
     * helper has no last location at the moment of the check, even right after requestLocation.
     * Only latitude and longitude are copied into a new Location with an empty provider name and a
     * fixed accuracy of 100 metres.
     */
    public static Location getLocation(Context context) {
        if (SettingsHandler.getInstance(context).isYourLocationOn()) {
            LocationHelper.requestLocation(context.getApplicationContext());

            if (LocationHelper.getLastLocation() != null) {
                Location location = new Location("");
                location.setLatitude(LocationHelper.getLastLocation().getLatitude());
                location.setLongitude(LocationHelper.getLastLocation().getLongitude());
                location.setAccuracy(100f);
                return (location);
            } else {
                return (null);
            }

        } else {
            return (null);
        }
    }

    /**
     * Returns the nineteenth field of the merged entry, or null when the store, the merged entry
     * or that field is missing.
     */
    public static String getAllInOneValue(Context context) {
        if (CalldoradoApplication.getInstance(context).getConfigStore() == null)
            return null;
        TypeConfig config = CalldoradoApplication.getInstance(context).getConfigStore().getConfig("allInOne");
        if (config != null) {
            return config.nineteenthValue;
        } else {
            return null;
        }
    }

    /**
     * Parses yyyy-MM-dd into a Calendar at local midnight in the default time zone; null input or
     * a ParseException gives null. The formatter is lenient by default, so a month of 13 rolls
     * into January of the next year rather than failing, and text after the day is ignored.
     */
    public static Calendar parseDate(String dateInString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = null;
        if(dateInString != null) {

            try {
                date = formatter.parse(dateInString);

            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
            Calendar tempCal = Calendar.getInstance();
            tempCal.setTime(date);

            return tempCal;
        }
        return null;
    }
}

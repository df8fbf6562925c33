/*
 * Holds the premium settings parsed from a JSON config: fullscreen reminder days, day-keyed
 * flaster texts, interstitial settings and two UI flags. load decides whether to parse again. The
 * config text comes from PreferenceStore, or from the bundled raw resource when none is stored.
 * The reminder and flaster lists are cached in PreferenceStore as Gson JSON, so their shown flags
 * survive restarts. Day checks count whole days since a reset timestamp in PreferenceStore. After
 * more than 30 days, or on a forced load, refreshConfig resets that timestamp and parses again,
 * which clears every shown flag.
 */
package app.premium;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.audio.PreferenceStore;
import app.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PremiumConfig  {

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static PremiumConfig instance;

    /**
     * Reminder days in config order. The day lookups stop at the first unshown entry that lies
     * past today, so they expect the days in ascending order.
     */
    public ArrayList<ReminderEntry> fullscreenReminders = new ArrayList<>();

    /**
     * Filled from the keys of the flaster object or restored from PreferenceStore. Any entry whose
     * value is "ad" makes shouldShowInterstitial true.
     */
    public ArrayList<FlasterEntry> flasterEntries = new ArrayList<>();

    /**
     * These defaults stay in effect until a config that has an interstitials object is parsed.
     */
    public boolean interstitialsEnabled = false;

    public int interstitialDelayDays = 1;

    public int interstitialDelaySeconds = 45;

    public boolean inAppLabels = false;

    public boolean premiumTabVisible = true;

    public PremiumConfig() {

    }

    public static PremiumConfig getInstance() {
        if (instance == null) {
            instance = new PremiumConfig();
        }
        return instance;
    }

    public int getInterstitialDelayDays() {
        return interstitialDelayDays;
    }

    public int getInterstitialDelaySeconds() {
        return interstitialDelaySeconds;
    }

    /**
     * Reads the bundled premiumconfig raw resource line by line and joins the lines with no
     * separator, which is harmless for JSON. If opening fails before the builder exists, it
     * returns null. If a later read fails, it returns whatever was read so far. Errors are only
     * logged.
     */
    public final String readRawConfig(Context context) {
        StringBuilder stringBuilder = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.premiumconfig);
            bufferedInputStream = new BufferedInputStream(inputStream);
            reader = new BufferedReader(
                    new InputStreamReader(bufferedInputStream));
            String line;
            stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        } finally {
            // Closes the reader first and then the underlying streams. If one close fails, the
            // remaining closes are skipped and the error is logged.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
        return stringBuilder != null ? stringBuilder.toString() : null;
    }

    public boolean isInterstitialsEnabled() {
        return interstitialsEnabled;
    }

    public boolean isPremiumTabVisible() {
        return premiumTabVisible;
    }

    public boolean isInAppLabels() {
        return inAppLabels;
    }

    /**
     * With forceReload it parses again right away. Otherwise the first call ever stores the
     * current time as the reset time. Later calls refresh once more than 30 whole days have
     * passed, for example 31 days after the reset. If both lists are already in memory, nothing
     * else happens.
     */
    public void load(Context context, boolean forceReload) {
        try {
            if (forceReload) {
                refreshConfig(context);
                return;
            }

            long premiumResetTime = PreferenceStore.getInstanceWithContext(context).getPremiumResetTimestamp();
            if (premiumResetTime == 0) {
                PreferenceStore.getInstanceWithContext(context).setPremiumResetTimestamp(System.currentTimeMillis());
            } else {
                // Integer division gives whole days, so 36 hours after the reset gives 1.
                long days = (System.currentTimeMillis() - premiumResetTime) / (1000 * 60 * 60 * 24);
                if (days > 30) {
                    refreshConfig(context);
                    return;
                }
            }

            // Work is needed only when the reminders are missing, or when patch display is on but
            // no flaster entries are in memory.
            if (fullscreenReminders.isEmpty() ||
                    (PreferenceStore.getInstanceWithContext(context).isShowPremiumPatch()
                            && flasterEntries.isEmpty())) {

                String reminders = PreferenceStore.getInstanceWithContext(context).getPremiumReminderList();
                String flasters = PreferenceStore.getInstanceWithContext(context).getPremiumPatchList();

                // If either saved list is missing, the full config is parsed, which rebuilds both
                // lists with cleared shown flags. Otherwise the saved lists keep their flags and
                // only the scalar settings are read again.
                if (TextUtils.isEmpty(reminders) ||
                        (PreferenceStore.getInstanceWithContext(context).isShowPremiumPatch() && TextUtils.isEmpty(flasters))) {

                    String prefPremiumConfig = PreferenceStore.getInstanceWithContext(context).getPremiumConfig();
                    if (TextUtils.isEmpty(prefPremiumConfig)) {
                        prefPremiumConfig = readRawConfig(context);
                    }
                    parseConfig(context, prefPremiumConfig);
                } else {
                    loadReminders(context);

                    if (PreferenceStore.getInstanceWithContext(context).isShowPremiumPatch()) {
                        loadFlasterEntries(context);
                    }

                    String prefPremiumConfig = PreferenceStore.getInstanceWithContext(context).getPremiumConfig();
                    if (TextUtils.isEmpty(prefPremiumConfig)) {
                        prefPremiumConfig = readRawConfig(context);
                    }
                    // Only the interstitial, label and tab settings are taken here, so the
                    // restored lists are not overwritten.
                    parseInterstitials(prefPremiumConfig);
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Replaces the list with the Gson-decoded stored JSON. The FlasterEntry field names are the
     * keys in that JSON, so renaming them stops saved lists from being read. A null stored string
     * leaves the list as it is.
     */
    public final void loadFlasterEntries(Context context) {
        String flasterString = PreferenceStore.getInstanceWithContext(context).getPremiumPatchList();
        if (flasterString != null) {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<ArrayList<FlasterEntry>>(){}.getType();
            flasterEntries = gson.fromJson(flasterString, collectionType);
        }
    }

    /**
     * Same restore as loadFlasterEntries, for the reminder list, using the ReminderEntry field
     * names as keys.
     */
    public final void loadReminders(Context context) {
        String remindersString = PreferenceStore.getInstanceWithContext(context).getPremiumReminderList();
        if (remindersString != null) {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<ArrayList<ReminderEntry>>(){}.getType();
            fullscreenReminders = gson.fromJson(remindersString, collectionType);
        }
    }

    /**
     * Rebuilds both lists and all settings from one JSON object while holding the instance lock.
     * The keys fullscreenreminder, flaster, interstitials, inapplabels and premiumtabvisible are
     * read with get or getInt, which throw on a missing key. The exception is logged and every
     * later step is skipped, while the settings read before it stay applied. Empty input is logged
     * and changes nothing.
     */
    public final void parseConfig(Context context, String jsonString) {
        synchronized (this) {
            if (TextUtils.isEmpty(jsonString)) {
                Logger.warning("Premium config json empty!!!");
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // Each array element is a day number. Every new entry starts unshown, and the list
                // is saved at once.
                if (jsonObj.get("fullscreenreminder") instanceof JSONArray) {
                    JSONArray reminderArray = (JSONArray) jsonObj.get("fullscreenreminder");
                    fullscreenReminders.clear();
                    for (int i=0; i<reminderArray.length(); i++) {
                        ReminderEntry reminderEntry = new ReminderEntry();
                        reminderEntry.setDay(reminderArray.getInt(i));
                        reminderEntry.setShown(false);
                        fullscreenReminders.add(reminderEntry);
                    }
                    saveReminders(context);
                }
                // Flaster keys are day numbers written as strings, so "3" becomes day 3 with its
                // string value. A non-numeric key throws from parseInt and ends parsing. Patch
                // display is turned on only when at least one entry was added, and turned off when
                // flaster is not an object.
                if (jsonObj.get("flaster") instanceof JSONObject) {
                    JSONObject obj = (JSONObject) jsonObj.get("flaster");
                    Iterator<String> iter = obj.keys();
                    flasterEntries.clear();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (!TextUtils.isEmpty(key)) {
                            FlasterEntry flasterEntry = new FlasterEntry();
                            flasterEntry.setDay(Integer.parseInt(key));
                            flasterEntry.setValue(obj.getString(key));
                            flasterEntry.setShown(false);
                            flasterEntries.add(flasterEntry);
                        }
                    }
                    saveFlasterEntries(context);
                    PreferenceStore.getInstanceWithContext(context).setShowPremiumPatch(!flasterEntries.isEmpty());
                } else {
                    PreferenceStore.getInstanceWithContext(context).setShowPremiumPatch(false);
                }

                // enabled counts as on only when it equals 1. Any other number turns interstitials
                // off.
                if (jsonObj.get("interstitials") instanceof JSONObject) {
                    JSONObject obj = (JSONObject) jsonObj.get("interstitials");
                    int isOn = obj.getInt("enabled");
                    interstitialsEnabled = isOn == 1;
                    interstitialDelayDays = obj.getInt("delaydays");
                    interstitialDelaySeconds = obj.getInt("delayseconds");
                }

                // Like enabled, these integer flags are true only when they equal 1.
                int labelState = jsonObj.getInt("inapplabels");
                inAppLabels = labelState == 1;

                int tabVisibility = jsonObj.getInt("premiumtabvisible");
                premiumTabVisible = tabVisibility == 1;
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * Runs the same settings steps as the end of parseConfig but leaves both lists and the patch
     * flag untouched. It is used when the lists were restored from PreferenceStore.
     */
    public final void parseInterstitials(String jsonString) {
        synchronized (this) {
            if (TextUtils.isEmpty(jsonString)) {
                Logger.warning("Premium config json empty!!!");
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonString);

                if (jsonObj.get("interstitials") instanceof JSONObject) {
                    JSONObject obj = (JSONObject) jsonObj.get("interstitials");
                    int isOn = obj.getInt("enabled");
                    interstitialsEnabled = isOn == 1;
                    interstitialDelayDays = obj.getInt("delaydays");
                    interstitialDelaySeconds = obj.getInt("delayseconds");
                }

                int labelState = jsonObj.getInt("inapplabels");
                inAppLabels = labelState == 1;

                int tabVisibility = jsonObj.getInt("premiumtabvisible");
                premiumTabVisible = tabVisibility == 1;
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * Restarts the day count at the current time before parsing, so today becomes day 0 and the
     * freshly parsed, all-unshown entries are matched against the new count. A config saved in
     * PreferenceStore takes priority over the raw resource.
     */
    public final void refreshConfig(Context context) {
        PreferenceStore.getInstanceWithContext(context).setPremiumResetTimestamp(System.currentTimeMillis());
        String prefPremiumConfig = PreferenceStore.getInstanceWithContext(context).getPremiumConfig();
        if (TextUtils.isEmpty(prefPremiumConfig)) {
            prefPremiumConfig = readRawConfig(context);
        }
        parseConfig(context, prefPremiumConfig);
    }

    /**
     * Stores a non-empty config string, so later loads and refreshes use it instead of the raw
     * resource, and then applies it at once. The reset timestamp is not touched, so the day count
     * carries on.
     */
    public void saveConfig(Context context, String prefPremiumConfig) {
        try {
            if (!TextUtils.isEmpty(prefPremiumConfig)) {
                PreferenceStore.getInstanceWithContext(context).setPremiumConfig(prefPremiumConfig);
                parseConfig(context, prefPremiumConfig);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Saves the whole list, including the shown flags, as Gson JSON.
     */
    public final void saveFlasterEntries(Context context) {
        Gson gson = new Gson();
        String flasterJson = gson.toJson(flasterEntries);
        PreferenceStore.getInstanceWithContext(context).setPremiumPatchList(flasterJson);
    }

    public final void saveReminders(Context context) {
        Gson gson = new Gson();
        String reminderJson = gson.toJson(fullscreenReminders);
        PreferenceStore.getInstanceWithContext(context).setPremiumReminderList(reminderJson);
    }

    /**
     * Returns true when an unshown reminder has exactly today's day count. Shown entries are
     * skipped, and the scan stops at the first unshown entry with a later day. Example: with days
     * 0, 3 and 7, and day 0 already shown, 3 elapsed days returns true. At 5 elapsed days the scan
     * passes 3, stops at 7 and returns false.
     */
    public boolean hasReminderToday(Context context) {
        long premiumResetTime = PreferenceStore.getInstanceWithContext(context).getPremiumResetTimestamp();
        long days = (System.currentTimeMillis() - premiumResetTime) / (1000 * 60 * 60 * 24);

        for (ReminderEntry reminder : fullscreenReminders) {
            if (reminder.isShown()) {
                continue;
            }
            long day = reminder.getDay();
            if (day == days) {
                return true;
            } else if (day > days) {
                break;
            }
        }
        return false;
    }

    /**
     * Runs the same scan over the flaster entries and returns the value for today's day, or null.
     * Nothing in this class marks a flaster entry as shown, so a matching value keeps being
     * returned all day.
     */
    public String getFlasterTextToday(Context context) {
        long premiumResetTime = PreferenceStore.getInstanceWithContext(context).getPremiumResetTimestamp();
        long days = (System.currentTimeMillis() - premiumResetTime) / (1000 * 60 * 60 * 24);

        for (FlasterEntry flaster : flasterEntries) {
            if (flaster.isShown()) {
                continue;
            }
            long day = flaster.getDay();
            if (day == days) {
                String value =  flaster.getValue();
                return value;
            } else if (day > days) {
                break;
            }
        }
        return null;
    }

    /**
     * True when interstitials are enabled, or when any flaster entry has the value "ad", whatever
     * its day and whether or not it was shown.
     */
    public boolean shouldShowInterstitial() {
        return interstitialsEnabled || hasAdFlaster();
    }

    public final boolean hasAdFlaster() {
        for (FlasterEntry flaster : flasterEntries) {
            if (flaster.getValue() != null && flaster.getValue().equals("ad")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the first unshown reminder for today as shown. The list is saved only when an entry
     * changed. After that, hasReminderToday reports false for today unless a second entry has the
     * same day.
     */
    public void markReminderShown(Context context) {
        long premiumResetTime = PreferenceStore.getInstanceWithContext(context).getPremiumResetTimestamp();
        long days = (System.currentTimeMillis() - premiumResetTime) / (1000 * 60 * 60 * 24);

        boolean found = false;
        for (ReminderEntry reminder : fullscreenReminders) {
            if (reminder.isShown()) {
                continue;
            }
            long day = reminder.getDay();
            if (day == days) {
                reminder.setShown(true);
                found = true;
                break;
            } else if (day > days) {
                break;
            }
        }
        if (found) {
            saveReminders(context);
        }
    }
}

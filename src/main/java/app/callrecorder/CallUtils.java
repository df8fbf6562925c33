/*
 * Static helpers for phone numbers and the device call log. They clean and reformat number
 * strings, and start call or dial screens with fallbacks. They also look up contact names and read
 * the newest call log row with a three-step query fallback. libphonenumber is used to derive a
 * number's region, national form and international form, falling back to the region in
 * RegionStore. matchCallLogEntry combines sanitizeNumber and getNationalNumber to decide whether
 * the newest call log row belongs to a given number. The only shared state is the lazily cached
 * PhoneNumberUtil.
 */
package app.callrecorder;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import java.util.Locale;

import app.audio.PreferenceStore;
import app.audio2.AnalyticsLogger;
import app.calllog.CallInfo;
import app.logging.Logger;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public class CallUtils {

    /**
     * Cached by getPhoneUtil on first use and shared by every parsing helper here.
     */
    public static PhoneNumberUtil phoneUtil;

    /**
     * Adds "+" only when it is missing: "4155550123" becomes "+4155550123", and null stays null.
     */
    public static String addPlusPrefix(String number) {
        if (number != null) {
            if (!number.startsWith("+")) {
                number = "+" + number;
            }
        }
        return number;
    }

    /**
     * Tries ACTION_CALL first. A SecurityException, thrown when the CALL_PHONE permission is
     * missing, falls back to ACTION_DIAL, which needs no permission. A missing handler falls back
     * to a chooser for the same call intent. FLAG_ACTIVITY_NEW_TASK lets this work from a
     * non-Activity context.
     */
    public static void callNumber(Context context, String phoneNumber) {

        try {
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.fromParts("tel", phoneNumber, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (SecurityException se) {
            // CALL_PHONE permission is missing
            dialNumber(context, phoneNumber);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.fromParts("tel", phoneNumber, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startChooser(context, intent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Keeps only digits, "+", "*" and "#": "(415) 555-0123" becomes "4155550123". A string with
     * none of these, such as "Unknown", becomes "".
     */
    public static String sanitizeNumber(String number) {
        String sanitized = null;
        if (number != null) {
            sanitized = number.replaceAll("[^\\d\\+\\*\\#]", "");
        }
        return sanitized;
    }

    /**
     * Same as callNumber but with ACTION_DIAL, which only fills in the dialer. A missing handler
     * falls back to a chooser, and other failures are only logged.
     */
    public static void dialNumber(Context context, String phoneNumber) {

        try {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.fromParts("tel", phoneNumber, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.fromParts("tel", phoneNumber, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startChooser(context, intent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns the first matching contact's display name, or "" when there is no match, no cursor
     * or an error. The number is URI-encoded because it becomes a path segment of the lookup URI.
     */
    public static String lookupContactName(Context context, String phoneNumber) {

        String name = "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (SecurityException s) {
            Logger.logException(s);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return name;
    }

    /**
     * Takes a region code, not a dialing code, and upper-cases it for libphonenumber: "us" gives
     * 1. An empty or null input gives 0 without parsing.
     */
    public static int getCountryCode(Context context, String countryCode) {
        int result = 0;
        if (!TextUtils.isEmpty(countryCode)) {
            PhoneNumberUtil phoneUtil = CallUtils.getPhoneUtil(context);
            result = phoneUtil.getCountryCodeForRegion(countryCode.toUpperCase(Locale.ENGLISH));
        }
        return result;
    }

    /**
     * Returns the NUMBER of the newest call log row, or null when there is none or the query
     * fails.
     */
    public static String getLastCallNumber(Context context) {

        Cursor c = null;
        String number = null;
        try {
            Uri callLogUri = android.provider.CallLog.Calls.CONTENT_URI;
            String[] projection = new String[]{
                    CallLog.Calls.NUMBER
            };
            try {
                // Some providers reject "limit" inside the sort order with
                // IllegalArgumentException. Only that exception starts the fallbacks; any other
                // failure goes to the outer catch and returns null.
                c = context.getContentResolver().query(callLogUri,
                        projection, null, null,
                        android.provider.CallLog.Calls.DATE + " desc limit 1");
            } catch (IllegalArgumentException i) {
                // retry with the limit passed as a query parameter
                try {
                    c = context.getContentResolver().query(callLogUri.buildUpon().appendQueryParameter("limit", "1").build(),
                            projection, null, null,
                            android.provider.CallLog.Calls.DATE + " desc");
                } catch (Exception fe) {
                    try {
                        Logger.logException(fe);
                        // last resort: query without any limit
                        c = context.getContentResolver().query(callLogUri,
                                projection, null, null,
                                android.provider.CallLog.Calls.DATE + " desc");
                    } catch (SecurityException s) {
                        Logger.logException(s);
                        return number;
                    } catch (Exception e) {
                        Logger.logException(e);
                        return number;
                    }
                }
            }

            if (c != null) {
                if (c.moveToFirst()) {
                    // Only the first row is read, so the unlimited last-resort query still yields
                    // the newest call.
                    number = c.getString(0);
                }

                c.close();
            }
        } catch (SecurityException s) {
            Logger.logException(s);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return number;
    }

    /**
     * Returns the DATE of the newest call log row in milliseconds, or 0 when there is no row, the
     * date is not positive, or the query fails. Each of these cases is also reported.
     */
    public static long getLastCallTime(Context context) {
        Cursor c = null;
        long timestamp = 0L;
        try {
            Uri callLogUri = CallLog.Calls.CONTENT_URI;
            String[] projection = new String[]{
                    CallLog.Calls.DATE
            };
            try {
                // Same three-step query fallback as getLastCallNumber.
                c = context.getContentResolver().query(callLogUri,
                        projection, null, null,
                        CallLog.Calls.DATE + " desc limit 1");
            } catch (IllegalArgumentException i) {
                // retry with the limit passed as a query parameter
                try {
                    c = context.getContentResolver().query(callLogUri.buildUpon().appendQueryParameter("limit", "1").build(),
                            projection, null, null,
                            CallLog.Calls.DATE + " desc");
                } catch (Exception fe) {
                    try {
                        Logger.logException(fe);
                        // last resort: query without any limit
                        c = context.getContentResolver().query(callLogUri,
                                projection, null, null,
                                CallLog.Calls.DATE + " desc");
                    } catch (SecurityException s) {
                        Logger.logException(s);
                        return timestamp;
                    } catch (Exception e) {
                        Logger.logException(e);
                        return timestamp;
                    }
                }
            }

            if (c != null) {
                if (c.moveToFirst()) {
                    long time = c.getLong(0);
                    // A zero or negative date is treated as unset, so the result stays 0.
                    if (time > 0) {
                        timestamp = time;
                    } else {
                        AnalyticsLogger.recordException(new RuntimeException(
                                "Call log timestamp not set; timestamp: " + time));
                    }
                } else {
                    AnalyticsLogger.recordException(new RuntimeException(
                            "cursor.moveToFirst() returned false"));
                }

                c.close();
            }
            else {
                AnalyticsLogger.recordException(new NullPointerException("Cursor is null"));
            }
        } catch (SecurityException s) {
            Logger.logException(s);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return timestamp;
    }

    /**
     * Always returns a non-null record. timestamp starts at 0, so a failed lookup reads as no
     * match. Number, duration and type are filled only when the newest row has a positive DATE.
     */
    public static CallRecord getLastCallInfo(Context context, String phoneNumber) {
        Cursor c = null;
        // Starts at timestamp 0, which is also the value returned on every failure path below.
        CallRecord callRecord = new CallRecord();
        callRecord.setTimestamp(0L);
        try {
            Uri callLogUri = CallLog.Calls.CONTENT_URI;
            String[] projection = new String[]{
                    CallLog.Calls.DATE,
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.DURATION,
                    CallLog.Calls.TYPE
            };
            try {
                c = context.getContentResolver().query(callLogUri,
                        projection, null, null,
                        CallLog.Calls.DATE + " desc limit 1");
            } catch (IllegalArgumentException i) {
                // retry with the limit passed as a query parameter
                try {
                    c = context.getContentResolver().query(callLogUri.buildUpon().appendQueryParameter("limit", "1").build(),
                            projection, null, null,
                            CallLog.Calls.DATE + " desc");
                } catch (Exception fe) {
                    try {
                        Logger.logException(fe);
                        // last resort: query without any limit
                        c = context.getContentResolver().query(callLogUri,
                                projection, null, null,
                                CallLog.Calls.DATE + " desc");
                    } catch (SecurityException s) {
                        Logger.logException(s);
                        return callRecord;
                    } catch (Exception e) {
                        Logger.logException(e);
                        return callRecord;
                    }
                }
            }

            if (c != null) {
                if (c.moveToFirst()) {
                    long time = c.getLong(0);
                    if (time > 0) {
                        // matchCallLogEntry reads column 1 of the same row and sets start time,
                        // timestamp and the match fields. The raw number, duration and type are
                        // copied afterwards whether or not the numbers matched.
                        matchCallLogEntry(context, phoneNumber, c, time, callRecord);
                        callRecord.setPhoneNumber(c.getString(1));
                        callRecord.setDuration(c.getLong(2));
                        callRecord.setType(c.getInt(3));
                    } else {
                        AnalyticsLogger.recordException(new RuntimeException(
                                "Call log timestamp not set; timestamp: " + time));
                    }
                } else {
                    AnalyticsLogger.recordException(new RuntimeException(
                            "cursor.moveToFirst() returned false"));
                }

                c.close();
            }
            else {
                AnalyticsLogger.recordException(new NullPointerException("Cursor is null"));
            }
        } catch (SecurityException s) {
            Logger.logException(s);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return callRecord;
    }

    /**
     * Like getLastCallTime, but the newest call that is not missed, rejected or blocked. With rows
     * of a missed call at 10:05 and an answered call at 10:00, it returns the 10:00 date.
     */
    public static long getLastFilteredCallTime(Context context) {
        Cursor c = null;
        long timestamp = 0L;
        try {
            Uri callLogUri = CallLog.Calls.CONTENT_URI;
            String[] projection = new String[]{
                    CallLog.Calls.DATE
            };

            // The three types are bound through whereArgs instead of being written into the SQL
            // text.
            String where = CallLog.Calls.TYPE + " <> ? AND "
                    + CallLog.Calls.TYPE + " <> ? AND "
                    + CallLog.Calls.TYPE + " <> ?";

            String[] whereArgs = new String[] {
                    String.valueOf(CallLog.Calls.MISSED_TYPE),
                    String.valueOf(CallLog.Calls.REJECTED_TYPE),
                    String.valueOf(CallLog.Calls.BLOCKED_TYPE)
            };

            String orderBy = CallLog.Calls.DATE + " desc";

            try {
                c = context.getContentResolver().query(callLogUri, projection,
                        where, whereArgs,
                        orderBy + " limit 1");
            } catch (IllegalArgumentException i) {
                // retry with the limit passed as a query parameter
                try {
                    c = context.getContentResolver().query(callLogUri.buildUpon()
                                    .appendQueryParameter("limit", "1")
                                    .build(), projection, where, whereArgs, orderBy);
                } catch (Exception fe) {
                    try {
                        Logger.logException(fe);
                        // last resort: query without any limit
                        c = context.getContentResolver().query(callLogUri, projection,
                                where, whereArgs, orderBy);
                    } catch (SecurityException s) {
                        Logger.logException(s);
                        return timestamp;
                    } catch (Exception e) {
                        Logger.logException(e);
                        return timestamp;
                    }
                }
            }

            if (c != null) {
                if (c.moveToFirst()) {
                    long time = c.getLong(0);
                    if (time > 0) {
                        timestamp = time;
                    } else {
                        AnalyticsLogger.recordException(new RuntimeException(
                                "Call log timestamp not set; timestamp: " + time));
                    }
                } else {
                    AnalyticsLogger.recordException(new RuntimeException(
                            "cursor.moveToFirst() returned false"));
                }

                c.close();
            }
            else {
                AnalyticsLogger.recordException(new NullPointerException("Cursor is null"));
            }
        } catch (SecurityException s) {
            Logger.logException(s);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return timestamp;
    }

    /**
     * The context is not used. The library singleton is fetched once and kept in the static field.
     */
    public static PhoneNumberUtil getPhoneUtil(Context context) {

        if (phoneUtil == null) {
            phoneUtil = PhoneNumberUtil.getInstance();
        }

        return phoneUtil;
    }

    /**
     * Only a fixed message is reported; neither argument is included.
     */
    public static void reportInvalidNumber(String phoneNumber, PhoneNumber pn) {
        AnalyticsLogger.recordException(new RuntimeException("No country code or national number"));
    }

    /**
     * Removes one leading "+" only: "++1" becomes "+1".
     */
    public static String removePlusPrefix(String number) {
        if (number != null) {
            if (number.startsWith("+")) {
                number = number.substring(1);
            }
        }
        return number;
    }

    /**
     * Removes one leading zero only: "0044" becomes "044".
     */
    public static String removeLeadingZero(String number) {
        if (number != null) {
            if (number.startsWith("0")) {
                number = number.substring(1);
            }
        }
        return number;
    }

    /**
     * Despite the name, returns a lower-case region code, not a number. "16465550123" is parsed as
     * "+16465550123" and gives "us". An invalid or unparsable number gives the region from
     * RegionStore.
     */
    public static String getNormalizedNumber(Context context, String phoneNumber) {
        String normalizedNumber = null;
        String numberWithPlus = addPlusPrefix(phoneNumber);

        PhoneNumberUtil phoneUtil = CallUtils.getPhoneUtil(context);
        try {
            // The "+" prefix with a null default region means the input is always read as
            // international.
            PhoneNumber pn = phoneUtil.parse(numberWithPlus, null);
            if (phoneUtil.isValidNumber(pn)) {
                normalizedNumber = phoneUtil.getRegionCodeForNumber(pn).toLowerCase(Locale.ENGLISH);
            }
        } catch (Exception e) {
            Logger.debug("Invalid number: %s", numberWithPlus);
        }

        if (normalizedNumber == null) {
            normalizedNumber = RegionStore.getInstance(context).getRegionOrDefault();
        }
        return normalizedNumber;
    }

    /**
     * Returns the national significant number as digits: "+447700900123" gives "7700900123". A
     * valid number lacking its parts is returned with "+". Otherwise a leading zero is removed
     * from the raw digits, and input without one gives null. For example, "07700900123" fails to
     * parse and becomes "7700900123", while "12345" gives null.
     */
    public static String getNationalNumber(Context context, String phoneNumber) {
        String normalizedNumber = null;
        String numberWithPlus = addPlusPrefix(phoneNumber);

        PhoneNumberUtil phoneUtil = CallUtils.getPhoneUtil(context);
        try {
            PhoneNumber pn = phoneUtil.parse(numberWithPlus, null);
            if (phoneUtil.isValidNumber(pn)) {
                if (pn.hasCountryCode() && pn.hasNationalNumber()) {
                    normalizedNumber = String.valueOf(pn.getNationalNumber());
                } else {
                    reportInvalidNumber(numberWithPlus, pn);
                    normalizedNumber = numberWithPlus;
                }
            }
        } catch (Exception e) {
            Logger.debug("Invalid number: %s", numberWithPlus);
        }

        if (normalizedNumber == null) {
            String number = removePlusPrefix(numberWithPlus);
            // Only input starting with "0" after the "+" is removed produces a result here; other
            // input leaves the value null.
            if (number.startsWith("0")) {
                normalizedNumber = number.substring(1);
            }
        }

        return normalizedNumber;
    }

    /**
     * A number without "+" is first read as a national number of the user's region, so
     * "6465550123" in the US stays +16465550123 instead of becoming +65 6555 0123. Otherwise, or
     * when that reading is not valid, numberWithPlus is parsed as an international number.
     */
    private static PhoneNumber parseNumber(Context context, PhoneNumberUtil phoneUtil,
                                           String phoneNumber, String numberWithPlus) throws Exception {
        if (!phoneNumber.startsWith("+")) {
            try {
                PhoneNumber local = phoneUtil.parse(phoneNumber, RegionStore.getInstance(context)
                        .getRegionOrDefault().toUpperCase(Locale.ENGLISH));
                if (phoneUtil.isValidNumber(local)) {
                    return local;
                }
            } catch (Exception e) {
                Logger.debug("Not a national number: %s", phoneNumber);
            }
        }
        return phoneUtil.parse(numberWithPlus, null);
    }

    /**
     * Returns "+" with the country code and national number. With region "gb", "07700900123" is
     * valid as a national number and gives "+447700900123". When nothing valid parses, one "+" and
     * one leading zero are removed, and the dialing code of the stored region is put in front:
     * "0123" in "us" becomes "+1123".
     */
    public static String getInternationalNumber(Context context, String phoneNumber) {
        String normalizedNumber = null;
        String numberWithPlus = addPlusPrefix(phoneNumber);

        PhoneNumberUtil phoneUtil = CallUtils.getPhoneUtil(context);
        try {
            PhoneNumber pn = parseNumber(context, phoneUtil, phoneNumber, numberWithPlus);
            if (phoneUtil.isValidNumber(pn)) {
                if (pn.hasCountryCode() && pn.hasNationalNumber()) {
                    normalizedNumber = "+" + pn.getCountryCode() + pn.getNationalNumber();
                } else {
                    reportInvalidNumber(numberWithPlus, pn);
                    normalizedNumber = numberWithPlus;
                }
            }
        } catch (Exception e) {
            Logger.debug("Invalid number: %s", numberWithPlus);
        }

        if (normalizedNumber == null) {
            String number = removePlusPrefix(numberWithPlus);
            number = removeLeadingZero(number);
            // Dialing code of the user's region, derived from the same RegionStore value that
            // parseNumber uses.
            int code = phoneUtil.getCountryCodeForRegion(RegionStore.getInstance(context)
                    .getRegionOrDefault().toUpperCase(Locale.ENGLISH));
            normalizedNumber = "+" + code + number;
        }

        return normalizedNumber;
    }

    /**
     * Builds a CallInfo whose display name holds the international form and whose number field
     * holds the lower-case region code. In region "us", "6465550123" gives "+16465550123" and
     * "us". The fallback is the same as in getInternationalNumber, with the stored region as the
     * code.
     */
    public static CallInfo getNumberInfo(Context context, String phoneNumber) {
        String normalizedNumber = null;
        String numberWithPlus = addPlusPrefix(phoneNumber);

        PhoneNumberUtil phoneUtil = CallUtils.getPhoneUtil(context);
        try {
            PhoneNumber pn = parseNumber(context, phoneUtil, phoneNumber, numberWithPlus);
            if (phoneUtil.isValidNumber(pn)) {
                if (pn.hasCountryCode() && pn.hasNationalNumber()) {
                    numberWithPlus = "+" + pn.getCountryCode() + pn.getNationalNumber();
                } else {
                    // The number is valid but lacks its parts, so the "+" form of the input is
                    // kept as the display name while the region is still derived.
                    reportInvalidNumber(numberWithPlus, pn);
                }
                normalizedNumber = phoneUtil.getRegionCodeForNumber(pn).toLowerCase(Locale.ENGLISH);
            }
        } catch (Exception e) {
            Logger.debug("Invalid number: %s", numberWithPlus);
        }

        if (normalizedNumber == null) {
            String number = removePlusPrefix(numberWithPlus);
            number = removeLeadingZero(number);

            String country = RegionStore.getInstance(context).getRegionOrDefault();

            int code = phoneUtil.getCountryCodeForRegion(country.toUpperCase(Locale.ENGLISH));
            numberWithPlus = "+" + code + number;
            normalizedNumber = country;
        }

        CallInfo result = new CallInfo();
        result.setDisplayName(numberWithPlus);
        result.setNumber(normalizedNumber);

        return result;
    }

    /**
     * Decides whether the newest call log row at c belongs to phoneNumber. Start time is always
     * set. timestamp is set to time on any match and also when there is nothing to compare, and
     * stays 0 when the numbers differ. Checks run from strictest to loosest: exact match after
     * sanitizing, national forms, raw suffixes, then the last ten digits. Column 1 of c must be
     * NUMBER, as in the getLastCallInfo projection.
     */
    public static void matchCallLogEntry(Context context, String phoneNumber, Cursor c, long time,
                                          CallRecord callRecord) {
        // Start time is set before any comparison, so it holds even when matching throws.
        callRecord.setStartTime(time);
        callRecord.setTimestamp(0L);

        try {
            // With no number to compare, any newest entry is accepted. timestamp gets the time but
            // recorded is left untouched.
            if (TextUtils.isEmpty(phoneNumber)) {
                // nothing to compare against: take the latest call log entry as is
                callRecord.setTimestamp(time);
            } else {
                // Column 1 is NUMBER in the projection of getLastCallInfo.
                String cursorNumber = c.getString(1);

                if (TextUtils.isEmpty(cursorNumber)) {
                    AnalyticsLogger.recordException(new RuntimeException("Call log number empty"));
                    // A row without a number is accepted as a match for timing, as with an empty
                    // phoneNumber, but recorded is left unchanged.
                    callRecord.setTimestamp(time);
                } else {
                    // Both sides are sanitized first, so "+1 (415) 555-0123" and "+14155550123"
                    // are equal at the first check.
                    phoneNumber = CallUtils.sanitizeNumber(phoneNumber);
                    cursorNumber = CallUtils.sanitizeNumber(cursorNumber);

                    if (phoneNumber.equals(cursorNumber)) {
                        callRecord.setRecorded(true);
                        callRecord.setTimestamp(time);
                    } else {
                        String normalizedStoredNumber = CallUtils.getNationalNumber(context, phoneNumber);
                        String normalizedLoggedNumber = CallUtils.getNationalNumber(context, cursorNumber);
                        // The name and location fields are filled with the two national forms, the
                        // stored side and the logged side, before the checks below.
                        callRecord.setName(normalizedStoredNumber);
                        callRecord.setLocation(normalizedLoggedNumber);

                        if (normalizedStoredNumber != null && (normalizedStoredNumber.equals(normalizedLoggedNumber) ||
                                (!cursorNumber.isEmpty() && normalizedStoredNumber.endsWith(cursorNumber)))) {
                            callRecord.setRecorded(true);
                            callRecord.setTimestamp(time);

                            AnalyticsLogger.recordException(new RuntimeException("Numbers are equal 1"));
                        } else if (normalizedLoggedNumber != null && (normalizedLoggedNumber.equals(phoneNumber) ||
                                normalizedLoggedNumber.endsWith(phoneNumber))) {
                            callRecord.setRecorded(true);
                            callRecord.setTimestamp(time);

                            AnalyticsLogger.recordException(new RuntimeException("Numbers are equal 2"));
                        } else if (normalizedStoredNumber != null && normalizedLoggedNumber != null &&
                                (normalizedStoredNumber.endsWith(normalizedLoggedNumber) ||
                                        normalizedLoggedNumber.endsWith(normalizedStoredNumber))) {
                            callRecord.setRecorded(true);
                            callRecord.setTimestamp(time);

                            AnalyticsLogger.recordException(new RuntimeException("Numbers are equal 3"));
                        } else if (!cursorNumber.isEmpty() && (phoneNumber.endsWith(cursorNumber) || cursorNumber.endsWith(phoneNumber))) {
                            callRecord.setRecorded(true);
                            callRecord.setTimestamp(time);

                            AnalyticsLogger.recordException(new RuntimeException("Numbers are equal 4"));
                        } else if (phoneNumber.length() >= 10 && cursorNumber.length() >= 10) {
                            String storedNumber10 = phoneNumber.substring(phoneNumber.length() - 10);
                            String loggedNumber10 = cursorNumber.substring(cursorNumber.length() - 10);
                            if (storedNumber10.equals(loggedNumber10)) {
                                callRecord.setRecorded(true);
                                callRecord.setTimestamp(time);

                                AnalyticsLogger.recordException(new RuntimeException("Numbers are equal 5"));
                            } else {
                                // A mismatch sets recorded to false and leaves timestamp at 0,
                                // which getLastCallInfo callers read as no match.
                                callRecord.setRecorded(false);
                                AnalyticsLogger.recordException(new RuntimeException("Numbers are NOT equal"));
                            }
                        } else {
                            callRecord.setRecorded(false);
                            AnalyticsLogger.recordException(new RuntimeException("Numbers are NOT equal"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception keeps whatever was set before it; timestamp is still 0 unless a match
            // had already been written.
            Logger.logException(e);
        }
    }

    /**
     * Wraps the intent in a chooser titled with R.string.call. NEW_TASK is needed because callers
     * may pass a non-Activity context. When even the chooser has no handler, the failure is only
     * logged.
     */
    public static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getResources().getString(R.string.call));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns the global record-calls setting; the number argument does not affect the result.
     */
    public static boolean isRecordingEnabled(Context context, String number) {
        PreferenceStore preferenceStore = PreferenceStore.getInstanceWithContext(context);

        return preferenceStore.isRecordCallsEnabled();
    }
}

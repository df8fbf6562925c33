package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.content.Context;
import android.content.SharedPreferences;

import app.calllog.TrackerProvider;

/**
 * The call-blocking settings, kept in the "settings_pref" store. Names that the screens and the
 * blocking code use for the same setting read and write the same key.
 */
public final class BlockSettings {

    /**
     * The lists a number can be on: blocked, always allowed, and the private list that rings
     * during do not disturb.
     */
    public enum ListType {
        BLACKLIST, WHITELIST, PRIVATE
    }

    private static final String STORE = "settings_pref";

    private static final String BLOCKING_ENABLED = "block_enabled";
    private static final String BLOCK_SPAM = "block_spam";
    private static final String BLOCK_UNKNOWN = "block_unknown";
    private static final String BLOCK_INTERNATIONAL = "block_international";
    private static final String NOTIFY_BLOCKED_CALL = "block_notify_blocked_call";
    private static final String BLOCK_HOTKEY = "block_hotkey";
    private static final String DND_ENABLED = "dnd_enabled";
    private static final String DND_SCHEDULED = "dnd_scheduled";
    private static final String DND_START_HOUR = "dnd_start_hour";
    private static final String DND_START_MINUTE = "dnd_start_minute";
    private static final String DND_END_HOUR = "dnd_end_hour";
    private static final String DND_END_MINUTE = "dnd_end_minute";
    private static final String DND_RING = "dnd_ring";
    private static final String DND_RING_MY_CONTACTS = "dnd_ring_my_contacts";
    private static final String DND_RING_PRIVATE_LIST = "dnd_ring_private_list";
    private static final String DND_RING_WHITELIST = "dnd_ring_whitelist";
    private static final String BLACKLIST_ASCENDING = "blacklist_sort_ascending";
    private static final String WHITELIST_ASCENDING = "whitelist_sort_ascending";
    private static final String PRIVATE_LIST_ASCENDING = "private_list_sort_ascending";
    private static final String ROLE_REQUESTED = "call_screening_role_requested";
    private static final String ROLE_WARNING_SHOWN = "call_screening_role_warning_shown";

    private BlockSettings() {
    }

    private static SharedPreferences store(Context context) {
        return TrackerProvider.getTracker(context, STORE);
    }

    private static boolean get(Context context, String key, boolean defValue) {
        return store(context).getBoolean(key, defValue);
    }

    private static void put(Context context, String key, boolean value) {
        store(context).edit().putBoolean(key, value).apply();
    }

    private static int get(Context context, String key, int defValue) {
        return store(context).getInt(key, defValue);
    }

    private static void put(Context context, String key, int value) {
        store(context).edit().putInt(key, value).apply();
    }

    // Global blocking

    public static boolean isBlockingEnabled(Context context) {
        return get(context, BLOCKING_ENABLED, false);
    }

    public static boolean isGlobalBlockingEnabled(Context context) {
        return isBlockingEnabled(context);
    }

    public static void setBlockingEnabled(Context context, boolean enabled) {
        put(context, BLOCKING_ENABLED, enabled);
    }

    // Blocking options

    public static boolean isBlockSpamEnabled(Context context) {
        return get(context, BLOCK_SPAM, false);
    }

    public static void setBlockSpamEnabled(Context context, boolean enabled) {
        put(context, BLOCK_SPAM, enabled);
    }

    public static boolean isSpamBlockingEnabled(Context context) {
        return isBlockSpamEnabled(context);
    }

    public static void setSpamBlockingEnabled(Context context, boolean enabled) {
        setBlockSpamEnabled(context, enabled);
    }

    public static boolean isBlockUnknownEnabled(Context context) {
        return get(context, BLOCK_UNKNOWN, false);
    }

    public static void setBlockUnknownEnabled(Context context, boolean enabled) {
        put(context, BLOCK_UNKNOWN, enabled);
    }

    public static boolean isUnknownBlockingEnabled(Context context) {
        return isBlockUnknownEnabled(context);
    }

    public static void setUnknownBlockingEnabled(Context context, boolean enabled) {
        setBlockUnknownEnabled(context, enabled);
    }

    public static boolean isBlockInternationalEnabled(Context context) {
        return get(context, BLOCK_INTERNATIONAL, false);
    }

    public static void setBlockInternationalEnabled(Context context, boolean enabled) {
        put(context, BLOCK_INTERNATIONAL, enabled);
    }

    public static boolean isInternationalBlockingEnabled(Context context) {
        return isBlockInternationalEnabled(context);
    }

    public static void setInternationalBlockingEnabled(Context context, boolean enabled) {
        setBlockInternationalEnabled(context, enabled);
    }

    public static boolean isNotifyBlockedCallEnabled(Context context) {
        return get(context, NOTIFY_BLOCKED_CALL, true);
    }

    public static void setNotifyBlockedCallEnabled(Context context, boolean enabled) {
        put(context, NOTIFY_BLOCKED_CALL, enabled);
    }

    public static boolean isBlockHotkeyEnabled(Context context) {
        return get(context, BLOCK_HOTKEY, false);
    }

    public static void setBlockHotkeyEnabled(Context context, boolean enabled) {
        put(context, BLOCK_HOTKEY, enabled);
    }

    // Do not disturb

    public static boolean isDoNotDisturbEnabled(Context context) {
        return get(context, DND_ENABLED, false);
    }

    public static void setDoNotDisturbEnabled(Context context, boolean enabled) {
        put(context, DND_ENABLED, enabled);
    }

    public static boolean isDndEnabled(Context context) {
        return isDoNotDisturbEnabled(context);
    }

    public static boolean isActivated(Context context) {
        return isDoNotDisturbEnabled(context);
    }

    public static void setActivated(Context context, boolean activated) {
        setDoNotDisturbEnabled(context, activated);
    }

    public static boolean isScheduled(Context context) {
        return get(context, DND_SCHEDULED, false);
    }

    public static void setScheduled(Context context, boolean scheduled) {
        put(context, DND_SCHEDULED, scheduled);
    }

    public static boolean isScheduleEnabled(Context context) {
        return isScheduled(context);
    }

    public static boolean isDndScheduleEnabled(Context context) {
        return isScheduled(context);
    }

    /**
     * The schedule runs from 22:00 to 07:00 until the user picks other times.
     */
    public static int getStartHour(Context context) {
        return get(context, DND_START_HOUR, 22);
    }

    public static void setStartHour(Context context, int hour) {
        put(context, DND_START_HOUR, hour);
    }

    public static int getStartMinute(Context context) {
        return get(context, DND_START_MINUTE, 0);
    }

    public static void setStartMinute(Context context, int minute) {
        put(context, DND_START_MINUTE, minute);
    }

    public static int getEndHour(Context context) {
        return get(context, DND_END_HOUR, 7);
    }

    public static void setEndHour(Context context, int hour) {
        put(context, DND_END_HOUR, hour);
    }

    public static int getEndMinute(Context context) {
        return get(context, DND_END_MINUTE, 0);
    }

    public static void setEndMinute(Context context, int minute) {
        put(context, DND_END_MINUTE, minute);
    }

    public static int getDndStartHour(Context context) {
        return getStartHour(context);
    }

    public static int getDndStartMinute(Context context) {
        return getStartMinute(context);
    }

    public static int getDndEndHour(Context context) {
        return getEndHour(context);
    }

    public static int getDndEndMinute(Context context) {
        return getEndMinute(context);
    }

    /**
     * Ringing in certain conditions; my contacts is the exception source that is on at first, so
     * ringing never starts without one.
     */
    public static boolean isRingEnabled(Context context) {
        return get(context, DND_RING, false);
    }

    public static void setRing(Context context, boolean ring) {
        put(context, DND_RING, ring);
    }

    public static boolean isRingInCertainConditionEnabled(Context context) {
        return isRingEnabled(context);
    }

    public static boolean isMyContactsEnabled(Context context) {
        return get(context, DND_RING_MY_CONTACTS, true);
    }

    public static void setMyContacts(Context context, boolean enabled) {
        put(context, DND_RING_MY_CONTACTS, enabled);
    }

    public static boolean isRingMyContactsEnabled(Context context) {
        return isMyContactsEnabled(context);
    }

    public static boolean isPrivateListEnabled(Context context) {
        return get(context, DND_RING_PRIVATE_LIST, false);
    }

    public static void setPrivateList(Context context, boolean enabled) {
        put(context, DND_RING_PRIVATE_LIST, enabled);
    }

    public static boolean isRingPrivateListEnabled(Context context) {
        return isPrivateListEnabled(context);
    }

    public static boolean isWhitelistEnabled(Context context) {
        return get(context, DND_RING_WHITELIST, false);
    }

    public static void setWhitelist(Context context, boolean enabled) {
        put(context, DND_RING_WHITELIST, enabled);
    }

    public static boolean isRingWhitelistEnabled(Context context) {
        return isWhitelistEnabled(context);
    }

    // Sort order of the lists

    public static boolean loadSortOrder(Context context) {
        return get(context, BLACKLIST_ASCENDING, true);
    }

    public static void saveSortOrder(Context context, boolean ascending) {
        put(context, BLACKLIST_ASCENDING, ascending);
    }

    public static boolean isWhitelistAscending(Context context) {
        return get(context, WHITELIST_ASCENDING, true);
    }

    public static void setWhitelistAscending(Context context, boolean ascending) {
        put(context, WHITELIST_ASCENDING, ascending);
    }

    public static boolean isPrivateListAscending(Context context) {
        return get(context, PRIVATE_LIST_ASCENDING, true);
    }

    public static void setPrivateListAscending(Context context, boolean ascending) {
        put(context, PRIVATE_LIST_ASCENDING, ascending);
    }

    // Call screening role request

    public static void markRoleRequested(Context context) {
        put(context, ROLE_REQUESTED, true);
    }

    /**
     * The warning about a refused role is shown once, after the role was asked for.
     */
    public static boolean shouldShowRoleWarning(Context context) {
        return get(context, ROLE_REQUESTED, false) && !get(context, ROLE_WARNING_SHOWN, false);
    }

    public static void markRoleWarningShown(Context context) {
        put(context, ROLE_WARNING_SHOWN, true);
    }
}

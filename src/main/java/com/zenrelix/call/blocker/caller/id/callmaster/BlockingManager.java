/*
 * Decides whether an incoming call should be blocked and records why. shouldBlock is the entry
 * point: with global blocking on, it sends the call either down the Do Not Disturb path or through
 * applyBlockingRules. Both paths read the persisted BlockSettings on every call and check
 * in-memory white, black and private lists. loadSettings fills those lists from stored
 * ContactSettings rows, and addToList and removeFromList keep them current, all under the instance
 * lock. Spam verdicts arrive separately through putSpamResult into a map with its own lock, which
 * isSpam polls; the reason for the latest decision sits in one shared field read by
 * getBlockReason.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;

import app.callrecorder.CallUtils;

import app.audio2.BlockingLoadTask;

import app.callblock.CountryCodeResolver;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import app.logging.Logger;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import com.orm.SugarRecord;

public class BlockingManager {

    public final String tag = "BlockingManager";
    /**
     * Created lazily by getInstance, so the first caller also starts the background load in the
     * constructor.
     */
    public static BlockingManager instance = null;
    public CallHistory.BlockReason blockReason;

    public PhoneNumberUtil phoneUtils;
    /**
     * Lookups use plain string equality, so "+15551234567" and "5551234567" are different entries.
     * Guarded by the instance lock.
     */
    public HashSet<String> blacklist = new HashSet<>(5);
    public HashSet<String> whitelist = new HashSet<>(5);
    public HashSet<String> privateList = new HashSet<>(5);
    /**
     * Holds a spam verdict per number. It is guarded by synchronizing on the map itself rather
     * than on the manager, so polling it never waits on list updates.
     */
    public HashMap<String, Boolean> spamResults = new HashMap<>(5);
    /**
     * Lower-case default, replaced by loadSettings; isInternational upper-cases it for parsing and
     * compares it case-insensitively.
     */
    public String countryCode = "us";

    public BlockingManager() {
        // Runs a BlockingLoadTask on a new thread, so the constructor returns before that work has
        // finished.
        startInitThread();
    }

    public static BlockingManager getInstance() {
        if (instance == null) {
            instance = new BlockingManager();
        }
        return instance;
    }

    public static void loadSettingsFrom(BlockingManager instance) {
        instance.loadSettings();
    }

    /**
     * Locks the same monitor as inList and the loop in loadSettings. An unhandled list type is
     * ignored, and adding a number already present changes nothing.
     */
    public synchronized void addToList(String phoneNumber, BlockSettings.ListType type) {
        Logger.d("addToList phone number: %s", phoneNumber);
        try {
            switch(type) {
                case WHITELIST:
                    whitelist.add(phoneNumber);
                    break;
                case BLACKLIST:
                    blacklist.add(phoneNumber);
                    break;
                case PRIVATE:
                    privateList.add(phoneNumber);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Removing a number that is not in the chosen list is a no-op.
     */
    public synchronized void removeFromList(String phoneNumber, BlockSettings.ListType type) {
        Logger.d("removeFromList phone number: %s", phoneNumber);
        try {
            switch(type) {
                case WHITELIST:
                    whitelist.remove(phoneNumber);
                    break;
                case BLACKLIST:
                    blacklist.remove(phoneNumber);
                    break;
                case PRIVATE:
                    privateList.remove(phoneNumber);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * A later call for the same number replaces the earlier verdict. A waiting isSpam sees it on
     * its next 30 ms poll.
     */
    public void putSpamResult(String phoneNumber, boolean spamResult) {

        try {
            Logger.d("Adding to Spam list: %s %s", phoneNumber, spamResult);
            synchronized (spamResults) {
                spamResults.put(phoneNumber, spamResult);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Resets blockReason so each decision starts from NOT_SET. With DND on, the reason becomes DND
     * before the DND check and stays DND even when that check lets the call ring; the normal rules
     * are then skipped entirely. Any exception yields false, so the call rings.
     */
    public boolean shouldBlock(String phoneNumber, Context ctx, SpamCategory spamCategory) {
        Logger.d("blockNumber %s", phoneNumber);
        blockReason = CallHistory.BlockReason.NOT_SET;
        try {
            if(BlockSettings.isGlobalBlockingEnabled(ctx)) { // Global blocking ON/OFF
                if(BlockSettings.isDndEnabled(ctx) == true) { // DND(Do Not Disturb) ON/OFF
                    Logger.d("DND ENABLED");
                    blockReason = CallHistory.BlockReason.DND;
                    return shouldBlockDnd(ctx, phoneNumber);
                }
                return applyBlockingRules(ctx, phoneNumber, spamCategory);
            }
            Logger.d("Global Blocking NOT ENABLED");
            return false;
        } catch (Exception ex) {
            Logger.logException(ex);
            Logger.d("Something went wrong - returning FALSE");
            return false;
        }
    }

    /**
     * The first rule that matches wins. The whitelist lets the call through ahead of everything;
     * after it come the blacklist, a spam verdict the caller already has, unknown caller,
     * international caller, and last the slow spam poll. Each blocking rule sets blockReason
     * before returning true.
     */
    public final boolean applyBlockingRules(Context ctx, String phoneNumber, SpamCategory spamCategory) {
        // The WhiteList condition is ALWAYS ON.
        Logger.d("WhiteList check ENABLED");
        if (inList(whitelist, phoneNumber)) {// phone number is WhiteListed, so the call is UNBLOCKED, won't get in the applyBlockingRules conditions
            Logger.d("WhiteList UNBLOCKED  - Let the call Ring");
            return false;
        }
        Logger.d("BlackList check ENABLED");
        if (inList(blacklist, phoneNumber)) { // phone number is BlackListed
            Logger.d("BlackList BLOCKED");
            blockReason = CallHistory.BlockReason.BLACKLIST;
            return true;
        }
        if (BlockSettings.isBlockSpamEnabled(ctx) && spamCategory == SpamCategory.SPAM_CALL) { // Block Spam is ON and NOT UNBLOCKED yet
            Logger.d("Block Spam ENABLED");
            blockReason = CallHistory.BlockReason.SPAMCALL;
            return true;
        }
        if (BlockSettings.isBlockUnknownEnabled(ctx)) { // blocking unknown numbers is ON and NOT UNBLOCKED yet
            Logger.d("BlockUnknown ENABLED");
            if (isUnknownNumber(ctx, phoneNumber)) {
                blockReason = CallHistory.BlockReason.UNKNOWNNR;
                return true;
            }
        }
        if (BlockSettings.isBlockInternationalEnabled(ctx)) { // blocking international numbers is ON and NOT UNBLOCKED yet
            Logger.d("BlockInternational ENABLED");
            if (isInternational(ctx, phoneNumber)) {
                blockReason = CallHistory.BlockReason.INTERNATIONAL;
                return true;
            }
        }
        // Placed last because isSpam can wait about three seconds. NOT_SPAM skips both spam
        // checks.
        if (BlockSettings.isBlockSpamEnabled(ctx) && spamCategory == SpamCategory.UNKNOWN) { // Block Spam is ON and the Spam state is unknow yet (need to keep checking)
            Logger.d("Block Spam ENABLED - Unknown spam state");
            if (isSpam(ctx, phoneNumber)) {
                blockReason = CallHistory.BlockReason.SPAMCALL;
                return true;
            }
        }
        // The phone number sounds good, so let this Phone Ringing !
        Logger.d("Blocking conditions not met - Let the call Ring");
        return false;
    }

    /**
     * With countryCode "us", "+44 20 7946 0000" parses to code 44 and region "GB", which differs,
     * so the result is true. "2025550123" parses in region US to code 1 and region "US", so the
     * result is false. A parse failure, or phoneUtils still null before loadSettings runs, is
     * caught and gives false.
     */
    public final boolean isInternational(Context ctx, String phoneNumber) {
        try {
            // Numbers starting with + are parsed as INTERNATIONAL, other numbers in the user's region
            PhoneNumber phoneNumberInstance = phoneUtils.parse(phoneNumber, countryCode.toUpperCase(Locale.ROOT));
            String incomingCallCountryCode =  phoneUtils.getRegionCodeForCountryCode(phoneNumberInstance.getCountryCode());
            Logger.d("Detected country %s for Phone nr %s", incomingCallCountryCode, phoneNumber);
            Logger.d("User country %s incomming country %s", countryCode, incomingCallCountryCode);
            if (!countryCode.equalsIgnoreCase(incomingCallCountryCode)) {
                Logger.d("This is international Number!");
                return true;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return false;
    }

    /**
     * Polls every 30 ms while no verdict exists. i advances by 30 below 3000, so there are at most
     * 100 checks, blocking the calling thread about three seconds. The lock is held only per
     * lookup, so putSpamResult can write during the sleep. No verdict in time, or an interrupt,
     * yields false.
     */
    public final boolean isSpam(Context ctx, String phoneNumber) {
        boolean spam = false;
        try {
            Logger.d("Checking phone number for Spam");
            Boolean _spamRaiting = null;
            for(int i = 0; _spamRaiting == null && i < 3000; i += 30) { // searching for PhoneNumber key for maximum 3 seconds, but checking every 30 miliseconds
                synchronized (spamResults) {
                    _spamRaiting = spamResults.get(phoneNumber);
                }
                if(_spamRaiting == null) {
                    Logger.d("Thread Sleeping 30ms - Spam");
                    Thread.sleep(30);
                }
            }
            if(_spamRaiting != null) {
                spam = _spamRaiting;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return spam;
    }

    // Checking if the current incoming number is saved in user contact list
    public final boolean isUnknownNumber(Context ctx, String phoneNumber) {
        Logger.d("Contact lookup %s", phoneNumber);
        // A null or empty number cannot match a contact, so it counts as unknown.
        if(TextUtils.isEmpty(phoneNumber))
            return true;

        boolean isUnknown = true;
        String name = null;
        try {
            ContentResolver cr = ctx.getContentResolver();
            // PhoneLookup matches the encoded number against stored contact numbers. Only the
            // first match's display name is read.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) { // Number saved in Contacts
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                cursor.close();
            }
            if(name != null) {
                Logger.d("Contact lookup success %s", name);
                isUnknown = false;
            }
        } catch (Exception ex) {
            // On a failed query, for example without contact-read permission, the number is
            // treated as known. The unknown-caller rule then does not block it, and the
            // RingMyContacts exception accepts it.
            Logger.logException(ex);
            return false;
        }
        return isUnknown;
    }

    /**
     * Sets phoneUtils and countryCode before reading contacts, so number parsing works once this
     * returns. Every ContactSettings row is read, and one contact may land in several lists. This
     * method only adds, so a repeated load merges with what the lists already hold.
     */
    public final void loadSettings() {
        try {
            CallMasterApp app = CallMasterApp.getInstance();
            Logger.d("Initializing phone utils");
            phoneUtils = CallUtils.getPhoneUtil(app);

            Logger.d("Reading Country code");
            countryCode = CountryCodeResolver.getCountryCode(app, true);

            Logger.d("Init Load started");
            List<ContactSettings> contacts = (List<ContactSettings>) SugarRecord.find(ContactSettings.class, null, null, null, null, null);
            if (contacts != null && contacts.size() > 0) {
                synchronized (this) {
                    for (ContactSettings settings : contacts) {
                        if (settings.isBlocked()) {
                            blacklist.add(settings.getPhoneNumber());
                        }
                        if (settings.isInWhitelist()) {
                            whitelist.add(settings.getPhoneNumber());
                        }
                        if (settings.isAlwaysRing()) {
                            privateList.add(settings.getPhoneNumber());
                        }
                    }
                }
            }
            Logger.d("Init Load FINISHED");
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Times are encoded as hour*100+minute, so 22:30 becomes 2230, which keeps their order within
     * a day. If from < to, the window is same-day and inclusive. Otherwise it wraps midnight: with
     * from 2200 and to 0700, 2330 and 0630 match but 1200 does not. Equal start and end match all
     * day.
     */
    public final boolean isWithinDndSchedule(Context ctx, String phoneNumber) {

        int from = BlockSettings.getDndStartHour(ctx) * 100 + BlockSettings.getDndStartMinute(ctx);
        int to = BlockSettings.getDndEndHour(ctx) * 100 + BlockSettings.getDndEndMinute(ctx);
        Calendar calendar = new GregorianCalendar();
        int now = (calendar.get(Calendar.HOUR_OF_DAY) * 100) + calendar.get(Calendar.MINUTE);
        calendar.get(Calendar.DAY_OF_MONTH);
        Logger.d("Schedule times start %s, end %s, now %s", from, to, now);

        boolean matchDndSchedule = false;
        if (from < to) {
            if (from <= now && now <= to) {
                Logger.d("DND schedule MATCHED - should be blocked");
                matchDndSchedule = true;
            }// Don't block
        } else { // from >= to
            if (from <= now) {
                Logger.d("DND schedule MATCHED - should be blocked");
                matchDndSchedule = true;
            } else if (now > to) {
                // don't block
            } else {
                Logger.d("DND schedule MATCHED - should be blocked");
                matchDndSchedule = true;
            }
        }
        // Inside the window, a matching exception still lets the call ring. Outside the window the
        // result is false either way.
        if (matchDndSchedule == true && BlockSettings.isRingInCertainConditionEnabled(ctx) == true) {
            // We have a match with DND schedule and sub option RingInCertainConditionOn is TRUE
            Logger.d("DND RingInCertainCondition ENABLED");
            if(matchesDndExceptions(ctx, phoneNumber)) {
                return false; // Let this phone RING
            }
        }
        return matchDndSchedule;
    }

    /**
     * Checks contacts, then whitelist, then private list, returning true on the first enabled
     * option that matches and false if none do. The contacts check runs a content query, so it
     * costs more than the set lookups.
     */
    public final boolean matchesDndExceptions(Context ctx, String phoneNumber) {
        boolean matchRingCondition = false;

        // Sub Option RingMyContacts
        if (BlockSettings.isRingMyContactsEnabled(ctx) == true) {
            Logger.d("DND RingMyContacts ENABLED");
            if (isUnknownNumber(ctx, phoneNumber) == false) {
                return true;
            }
        }
        // Sub Option RingWhitelist
        if (BlockSettings.isRingWhitelistEnabled(ctx) == true) {
            Logger.d("DND RingWhitelist ENABLED");
            if (inList(whitelist, phoneNumber)) {
                Logger.d("Phone is Whitelisted");
                return true;
            }
        }
        // Sub Option RingPrivateList
        if (BlockSettings.isRingPrivateListEnabled(ctx) == true) {
            Logger.d("DND RingPrivateList ENABLED");
            if (inList(privateList, phoneNumber)) {
                Logger.d("Phone is in PrivateList");
                return true;
            }
        }
        return matchRingCondition;
    }

    /**
     * With a schedule on, only the schedule and its exceptions decide, so outside the window even
     * blacklisted numbers ring. Without a schedule, DND blocks every call except those matching
     * enabled exceptions.
     */
    public final boolean shouldBlockDnd(Context ctx, String phonenumber) {
        if(BlockSettings.isDndScheduleEnabled(ctx) == true) { // DND Schedule ON/OFF
            Logger.d("Do Not Disturb Schedule ENABLED");
            return isWithinDndSchedule(ctx, phonenumber);
        }
        else if(BlockSettings.isRingInCertainConditionEnabled(ctx) == true) {
            Logger.d("RingInCertainConditionOn ENABLED");
            if (matchesDndExceptions(ctx, phonenumber))
            {
                Logger.d("Let the call Ring");
                return false; // exception is match, so the call is Unblocked
            }
        }
        Logger.d("DND returning TRUE");
        return true;
    }

    public CallHistory.BlockReason getBlockReason() {
        return blockReason;
    }

    /**
     * Synchronized on the instance to match addToList, removeFromList and loadSettings.
     */
    private synchronized boolean inList(HashSet<String> list, String phoneNumber) {
        return list.contains(phoneNumber);
    }

    /**
     * If thread creation fails with OutOfMemoryError, the error is logged and construction still
     * completes, but no background load runs.
     */
    public final void startInitThread() {
        try {
            Logger.d("Init starting thread");
            Thread thread = new Thread(new BlockingLoadTask(this));
            thread.start();
        } catch (OutOfMemoryError ex) {
            Logger.logException(ex);
        }
    }

    /**
     * How much the caller already knows about spam. SPAM_CALL blocks at once when spam blocking is
     * on, UNKNOWN makes applyBlockingRules wait on putSpamResult, and NOT_SPAM skips spam checks.
     */
    public enum SpamCategory {
        UNKNOWN(0),
        SPAM_CALL(1),
        NOT_SPAM(2);

        public final int value;
        SpamCategory(int value) {
            this.value = value;
        }
    }
}

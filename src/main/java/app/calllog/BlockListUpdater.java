/*
 * Applies blacklist, whitelist, always-ring and always-record changes for phone numbers to the
 * ContactSettings table through SugarRecord, mirrors list changes into BlockingManager through
 * addToList and removeFromList, and tells the UI through local broadcasts. The constructor used
 * decides the mode. A number list selects the bulk path in run. A single number with one Boolean
 * flag selects the single path, and the flag that is non-null picks which setting changes. For
 * non-premium users, isBlockListLimited is checked before each bulk insert and before any single
 * change that turns a flag on. When it reports the cap, the UI is told through a broadcast or
 * MainActivity instead.
 */
package app.calllog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.audio.PreferenceStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.orm.SugarRecord;
import app.logging.Logger;
import com.zenrelix.call.blocker.caller.id.callmaster.AfterCallCustomView;
import com.zenrelix.call.blocker.caller.id.callmaster.BlockingManager;
import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One instance carries one request; the nullable Boolean fields act as the request's selector,
 * with null meaning that setting is not being changed.
 */
public class BlockListUpdater implements Runnable {

    public Context context;
    public String origin;
    public String phoneNumber;
    /**
     * Each Boolean below stays null unless its constructor sets it; run checks them in the order
     * alwaysRecordCall, blocked, inWhitelist, alwaysRing and acts on the first non-null one only.
     */
    public Boolean alwaysRecordCall = null;
    public Boolean blocked = null;
    public Boolean inWhitelist = null;
    /**
     * Non-null only via the bulk constructor; a non-null list makes run ignore phoneNumber and all
     * single-number flags.
     */
    public ArrayList<String> phoneNumbers = null;
    /**
     * List the bulk numbers are added to; a value not matched by run's three checks, including
     * null, sets no flag but still reaches addToList.
     */
    public BlockSettings.ListType blockType;
    public Boolean alwaysRing = null;

    /**
     * Whitelist request: inWhitelist true adds the number, false removes it.
     */
    public BlockListUpdater(Context context, String phoneNumber, String origin, boolean inWhitelist) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.origin = origin;
        this.inWhitelist = inWhitelist;
    }

    /**
     * Blacklist request; the boolean comes before origin here and after it in the whitelist
     * constructor, so the argument order alone selects which flag is set.
     */
    public BlockListUpdater(Context context, String phoneNumber, boolean blocked, String origin) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.blocked = blocked;
        this.origin = origin;
    }

    /**
     * Bulk request: every number is added to blockType's list, and nothing can be removed on this
     * path.
     */
    public BlockListUpdater(Context context, ArrayList<String> phoneNumbers, BlockSettings.ListType blockType) {
        this.context = context;
        this.phoneNumbers = phoneNumbers;
        this.blockType = blockType;
    }

    /**
     * Always-ring (PRIVATE list) request; origin stays null, so if the cap is hit the main limit
     * broadcast is sent.
     */
    public BlockListUpdater(Context context, boolean alwaysRing, String phoneNumber) {
        this.context = context;
        this.alwaysRing = alwaysRing;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Always-record request with no context: run never calls isBlockListLimited for it because
     * blocked, inWhitelist and alwaysRing stay null, and the context != null guard skips all
     * broadcasts.
     */
    public BlockListUpdater(boolean alwaysRecordCall, String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.alwaysRecordCall = alwaysRecordCall;
    }

    /**
     * Premium users are never limited. Otherwise every ContactSettings row is loaded and counted
     * if it is blocked, whitelisted or always-ring, and more than 100 such rows means limited.
     * Example: with 100 counted rows this returns false, so one more number may be added; at 101
     * it returns true.
     */
    public final boolean isBlockListLimited(Context context) {
        boolean blockListLimited = false;
        boolean isPremium = PreferenceStore.getInstanceWithContext(context).isPremiumSubscribed();
        if (!isPremium) {
            int blockedNumbers = 0;
            Iterator<ContactSettings> contactsIterator = SugarRecord.findAll(ContactSettings.class);
            while (contactsIterator.hasNext()) {
                ContactSettings contactSettings = contactsIterator.next();
                if (contactSettings != null && (contactSettings.isBlocked() || contactSettings.isInWhitelist() || contactSettings.isAlwaysRing())) {
                    blockedNumbers++;
                }
            }
            if (blockedNumbers > 100) {
                blockListLimited = true;
            }
        }
        return blockListLimited;
    }

    public final void broadcastBlockListLimitedMain(Context context) {
        Logger.debug("Broadcasting block list limited main message");
        Intent intent = new Intent("block_list_limited_main_broadcast");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    public final void broadcastBlockListLimitedPrivate(Context context) {
        Logger.debug("Broadcasting block list limited private list message");
        Intent intent = new Intent("block_list_limited_private_broadcast");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    public final void broadcastBlockListLimitedMoreInfo(Context context) {
        Logger.debug("Broadcasting block list limited more info message");
        Intent intent = new Intent("block_list_limited_more_info_broadcast");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    public final void broadcastRefreshBlacklist(Context context) {
        Logger.debug("Broadcasting refresh blacklist message");
        Intent intent = new Intent("refresh_blacklist_broadcast");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    public final void broadcastRefreshWhitelist(Context context) {
        Logger.debug("Broadcasting refresh whitelist message");
        Intent intent = new Intent("refresh_whitelist_broadcast");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    public final void broadcastRefreshContacts(Context context) {
        Logger.debug("Broadcasting refresh contacts message");
        Intent intent = new Intent("refresh_contacts_broadcast");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    public final void broadcastRefreshPrivateList(Context context) {
        Logger.debug("Broadcasting refresh private list message");
        Intent intent = new Intent("refresh_private_list_broadcast");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Used when the cap is hit from AfterCallCustomView: MainActivity is started with the extra
     * that asks it to show the limit dialog; a failed start is logged and swallowed.
     */
    public final void openMainActivityWithLimitedDialog(Context context) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("SHOW_BLOCK_LIST_LIMITED_DIALOG", true);
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(335544320);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(e);
        }
    }


    @Override
    public void run() {
        // Bulk path: takes precedence over everything else whenever phoneNumbers is set.
        if (phoneNumbers != null) {
            int size = phoneNumbers.size();
            boolean blockListLimited = false;
            for (int i = 0; i < size; i++) {
                try {
                    // Re-counted before each number, so the cap can be reached mid-list; numbers
                    // already processed stay saved and the rest are skipped. Example: with 99
                    // counted rows and three new numbers, the first two bring the count to 101,
                    // and the check before the third stops the loop.
                    if (isBlockListLimited(context)) {
                        blockListLimited = true;
                        break;
                    }
                    // Only the first row matching the number is updated; any further matches are
                    // left as they are.
                    List<ContactSettings> contactToUpdate = SugarRecord.find(ContactSettings.class, "phone_number = ?", phoneNumbers.get(i));
                    if (contactToUpdate != null && contactToUpdate.size() != 0) {
                        ContactSettings settings = contactToUpdate.get(0);
                        if (settings != null) {
                            // Existing rows only gain the list's flag; their other flags are left
                            // unchanged.
                            if (blockType == BlockSettings.ListType.BLACKLIST) {
                                settings.setBlocked(true);
                            } else if (blockType == BlockSettings.ListType.WHITELIST) {
                                settings.setInWhitelist(true);
                            } else if (blockType == BlockSettings.ListType.PRIVATE) {
                                settings.setAlwaysRing(true);
                            }
                            settings.save();
                            BlockingManager.getInstance().addToList(phoneNumbers.get(i), blockType);
                        }
                    } else {
                        if (blockType == BlockSettings.ListType.BLACKLIST) {
                            // The boolean positions after the number, as used throughout this
                            // class, are alwaysRing, alwaysRecordCall, blocked, inWhitelist; new
                            // rows get only the list's flag.
                            ContactSettings settings = new ContactSettings(phoneNumbers.get(i), false, false, true, false);
                            settings.save();
                        } else if (blockType == BlockSettings.ListType.WHITELIST) {
                            ContactSettings settings = new ContactSettings(phoneNumbers.get(i), false, false, false, true);
                            settings.save();
                        } else if (blockType == BlockSettings.ListType.PRIVATE) {
                            ContactSettings settings = new ContactSettings(phoneNumbers.get(i), true, false, false, false);
                            settings.save();
                        }
                        BlockingManager.getInstance().addToList(phoneNumbers.get(i), blockType);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            // The cap message goes out once per run, after the loop. PRIVATE gets its own message.
            if (blockListLimited) {
                if (blockType == BlockSettings.ListType.PRIVATE) {
                    broadcastBlockListLimitedPrivate(context);
                } else {
                    broadcastBlockListLimitedMain(context);
                }
            }
            // Refresh broadcasts are sent even when the cap stopped the loop, since earlier
            // numbers may have been saved; blacklist changes also refresh the contacts screen.
            if (blockType == BlockSettings.ListType.BLACKLIST) {
                broadcastRefreshBlacklist(context);
                broadcastRefreshContacts(context);
            } else if (blockType == BlockSettings.ListType.WHITELIST) {
                broadcastRefreshWhitelist(context);
            } else if (blockType == BlockSettings.ListType.PRIVATE) {
                broadcastRefreshPrivateList(context);
            }
        } else if (!TextUtils.isEmpty(phoneNumber)) {
            try {
                // The cap only guards turning a flag on; removals and always-record changes are
                // never held back. When limited, nothing is saved and the message is routed by
                // origin.
                if (((blocked != null && blocked) ||
                        (inWhitelist != null && inWhitelist) ||
                        (alwaysRing != null && alwaysRing)) && isBlockListLimited(context)) {
                    if (origin != null) {
                        if (origin.equals("CallHistoryForNumberActivity")) {
                            broadcastBlockListLimitedMoreInfo(context);
                        } else if (origin.equals(AfterCallCustomView.TAG)) {
                            openMainActivityWithLimitedDialog(context);
                        } else {
                            broadcastBlockListLimitedMain(context);
                        }
                    } else {
                        broadcastBlockListLimitedMain(context);
                    }
                } else {
                    // Not limited: update the first matching row, or create one if the number has
                    // no row yet.
                    List<ContactSettings> contactToUpdate = SugarRecord.find(ContactSettings.class, "phone_number = ?", phoneNumber);
                    if (contactToUpdate != null && contactToUpdate.size() != 0) {
                        ContactSettings settings = contactToUpdate.get(0);
                        if (settings != null) {
                            // Only the first non-null request field is applied; always-record
                            // changes touch no BlockingManager list.
                            if (alwaysRecordCall != null) {
                                settings.setAlwaysRecordCall(alwaysRecordCall);
                            } else if (blocked != null) {
                                settings.setBlocked(blocked);
                                if (blocked) {
                                    BlockingManager.getInstance().addToList(phoneNumber, BlockSettings.ListType.BLACKLIST);
                                } else {
                                    BlockingManager.getInstance().removeFromList(phoneNumber, BlockSettings.ListType.BLACKLIST);
                                }
                            } else if (inWhitelist != null) {
                                settings.setInWhitelist(inWhitelist);
                                if (inWhitelist) {
                                    BlockingManager.getInstance().addToList(phoneNumber, BlockSettings.ListType.WHITELIST);
                                } else {
                                    BlockingManager.getInstance().removeFromList(phoneNumber, BlockSettings.ListType.WHITELIST);
                                }
                            } else if (alwaysRing != null) {
                                settings.setAlwaysRing(alwaysRing);
                                if (alwaysRing) {
                                    BlockingManager.getInstance().addToList(phoneNumber, BlockSettings.ListType.PRIVATE);
                                } else {
                                    BlockingManager.getInstance().removeFromList(phoneNumber, BlockSettings.ListType.PRIVATE);
                                }
                            }
                            settings.save();
                        }
                    } else {
                        // New rows start with every other flag false; even a false request creates
                        // a row and still calls removeFromList.
                        if (alwaysRecordCall != null) {
                            ContactSettings settings = new ContactSettings(phoneNumber, false, alwaysRecordCall, false, false);
                            settings.save();
                        } else if (blocked != null) {
                            ContactSettings settings = new ContactSettings(phoneNumber, false, false, blocked, false);
                            settings.save();
                            if (blocked) {
                                BlockingManager.getInstance().addToList(phoneNumber, BlockSettings.ListType.BLACKLIST);
                            } else {
                                BlockingManager.getInstance().removeFromList(phoneNumber, BlockSettings.ListType.BLACKLIST);
                            }
                        } else if (inWhitelist != null) {
                            ContactSettings settings = new ContactSettings(phoneNumber, false, false, false, inWhitelist);
                            settings.save();
                            if (inWhitelist) {
                                BlockingManager.getInstance().addToList(phoneNumber, BlockSettings.ListType.WHITELIST);
                            } else {
                                BlockingManager.getInstance().removeFromList(phoneNumber, BlockSettings.ListType.WHITELIST);
                            }
                        } else if (alwaysRing != null) {
                            ContactSettings settings = new ContactSettings(phoneNumber, alwaysRing, false, false, false);
                            settings.save();
                            if (alwaysRing) {
                                BlockingManager.getInstance().addToList(phoneNumber, BlockSettings.ListType.PRIVATE);
                            } else {
                                BlockingManager.getInstance().removeFromList(phoneNumber, BlockSettings.ListType.PRIVATE);
                            }
                        }
                    }
                    // Context is null only for the always-record constructor, which also has no
                    // list to refresh.
                    if (context != null) {
                        if (blocked != null) {
                            // The contacts screen is refreshed for blacklist changes unless origin
                            // is null or ContactsListFragment; the blacklist screen is always
                            // refreshed.
                            if (origin != null && !origin.equals("ContactsListFragment")) {
                                broadcastRefreshContacts(context);
                            }
                            broadcastRefreshBlacklist(context);
                        } else if (inWhitelist != null) {
                            broadcastRefreshWhitelist(context);
                        } else if (alwaysRing != null) {
                            broadcastRefreshPrivateList(context);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the single path, including one inside isBlockListLimited, is
                // logged and swallowed.
                Logger.error(e);
            }
        }
    }
}

/*
 * Loads the phone numbers flagged for one list type (blocked, whitelisted or always ring) from the
 * SugarRecord ContactSettings table on a background thread and returns them as a three-column
 * MatrixCursor. Each number gets a contact name from CallUtils and is kept only if it matches the
 * text filter. The kept entries are sorted by compare before they become rows. deliverResult
 * caches the delivered cursor, and onStartLoading hands that cursor back instead of querying
 * again. onReset closes and drops the cached cursor, so the next start reloads.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.content.Context;
import android.database.MatrixCursor;
import android.text.TextUtils;

import app.logging.Logger;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;

import app.callrecorder.CallUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.callblock.BlockedEntry;
import app.callblock.ContactOrderComparator;

public class ContactSettingsLoader extends androidx.loader.content.AsyncTaskLoader<MatrixCursor> {

    public MatrixCursor cursor;

    /**
     * Column order of every row added in loadInBackground: the row's position after sorting, the
     * stored number, then the looked-up name.
     */
    public final static String[] PROJECTION = {
            "_id", "phone_number", "name"
    };

    /**
     * Matched as a case-insensitive substring of both number and name; an empty filter keeps every
     * entry.
     */
    public String filter;
    /**
     * Chooses which flag column must equal 1; any other value leaves the returned cursor empty.
     */
    public BlockSettings.ListType mode;
    /**
     * Flips every ordering decision in compare, including whether unnamed entries go last or
     * first.
     */
    public boolean ascending;
    /**
     * Built once with this loader and used by Collections.sort in loadInBackground.
     */
    public final Comparator<BlockedEntry> comparator = new ContactOrderComparator(this);

    public ContactSettingsLoader(Context context, String filter,
                                 BlockSettings.ListType mode, boolean ascending) {

        super(context);
        this.filter = filter;
        this.mode = mode;
        this.ascending = ascending;

    }

    // Entry point used by the comparator
    public static int compareEntries(ContactSettingsLoader loader, BlockedEntry entry1, BlockedEntry entry2) {
        return loader.compare(entry1, entry2);
    }

    /**
     * When ascending, named entries sort before unnamed ones; when descending, they sort after.
     * Two unnamed entries compare by number string. Named entries compare on a key made by
     * NFKD-normalizing the name, keeping only letters and digits and folding a few letters,
     * ignoring case; the number breaks ties. For example "Élodie" decomposes into E, a combining
     * accent and "lodie", and the accent is dropped as neither letter nor digit, giving "Elodie".
     * "Anne-Marie" becomes "AnneMarie".
     */
    private int compare(BlockedEntry entry1, BlockedEntry entry2) {
        int result;
        if (TextUtils.isEmpty(entry1.getName())) {
            if  (TextUtils.isEmpty(entry2.getName())) {
                if (ascending) {
                    result = entry1.getNumber().compareTo(entry2.getNumber());
                } else {
                    result = entry2.getNumber().compareTo(entry1.getNumber());
                }
                return result;
            } else {
                if (ascending) {
                    return 1;
                } else {
                    return -1;
                }
            }
        } else {
            if  (TextUtils.isEmpty(entry2.getName())) {
                if (ascending) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                String sort_key_1 = Normalizer.normalize(entry1.getName(), Normalizer.Form.NFKD);
                char[] sortKeyChars1 = sort_key_1.toCharArray();
                StringBuilder builder1 = new StringBuilder();
                for (char sortKeyChar : sortKeyChars1) {
                    if (Character.isLetterOrDigit(sortKeyChar)) {
                        builder1.append(foldChar(sortKeyChar));
                    }
                }
                sort_key_1 = builder1.toString();

                String sort_key_2 = Normalizer.normalize(entry2.getName(), Normalizer.Form.NFKD);
                char[] sortKeyChars2 = sort_key_2.toCharArray();
                StringBuilder builder2 = new StringBuilder();
                for (char sortKeyChar : sortKeyChars2) {
                    if (Character.isLetterOrDigit(sortKeyChar)) {
                        builder2.append(foldChar(sortKeyChar));
                    }
                }
                sort_key_2 = builder2.toString();

                if (ascending) {
                    result = sort_key_1.compareToIgnoreCase(sort_key_2);
                } else {
                    result = sort_key_2.compareToIgnoreCase(sort_key_1);
                }
                if (result == 0) {
                    if (ascending) {
                        result = entry1.getNumber().compareTo(entry2.getNumber());
                    } else {
                        result = entry2.getNumber().compareTo(entry1.getNumber());
                    }
                }
                return result;
            }
        }
    }

    /**
     * Maps letters that NFKD leaves whole, such as Ł, to a plain base letter so they sort beside
     * it. "Łukasz" keys as "lukasz", which compareToIgnoreCase treats like "Lukasz".
     */
    public final char foldChar(char c) {
        if (c == 'Ð' || c == 'Đ' || c == 'đ' || c == 'Ɖ') {
            return 'd';
        }
        if (c == 'Ł' || c == 'ł') {
            return 'l';
        }
        if (c == 'Ø' || c == 'ø') {
            return 'o';
        }
        return c;
    }

    @Override
    public void deliverResult(MatrixCursor cursor) {
        // Kept so onStartLoading can hand the same cursor back and onReset can close it.
        this.cursor = cursor;
        super.deliverResult(cursor);
    }

    public final int indexOfFilter(String string) {
        if (!TextUtils.isEmpty(this.filter)) {
            // Both sides are lowercased with the default locale, so a filter of "ANN" is found at
            // index 0 of "Anna".
            return string.toLowerCase(Locale.getDefault()).indexOf(filter.toLowerCase(Locale.getDefault()));
        } else {
            return -1;
        }
    }

    @Override
    public MatrixCursor loadInBackground() {
        // Create an empty cursor
        MatrixCursor cursor = new MatrixCursor(PROJECTION);

        Context context = getContext();
        try {
            List<ContactSettings> block_settings = null;
            switch (this.mode) {
                case BLACKLIST:
                    block_settings = com.orm.SugarRecord.find(ContactSettings.class, "blocked = ?", new String[]{"1"});
                    break;
                case WHITELIST:
                    block_settings = com.orm.SugarRecord.find(ContactSettings.class, "in_whitelist = ?", new String[]{"1"});
                    break;
                case PRIVATE:
                    block_settings = com.orm.SugarRecord.find(ContactSettings.class, "always_ring = ?", new String[]{"1"});
                    break;
                default:
                    break;
            }
            if (block_settings != null && block_settings.size() > 0) {
                List<BlockedEntry> entries = new ArrayList<>(block_settings.size());
                for (ContactSettings setting : block_settings) {
                    BlockedEntry entry = new BlockedEntry();
                    entry.setNumber(setting.getPhoneNumber());
                    // The name is looked up per number at load time rather than read from the
                    // stored setting.
                    entry.setName(CallUtils.lookupContactName(context, entry.getNumber()));
                    if (!filter.isEmpty()) {
                        if (indexOfFilter(entry.getNumber()) != -1 || indexOfFilter(entry.getName()) != -1) {
                            entries.add(entry);
                        }
                    } else {
                        entries.add(entry);
                    }
                }


                // Sorting before rows are added makes each row's _id equal its position in the
                // sorted list, starting at 0.
                Collections.sort(entries, comparator);

                for (int i = 0; i < entries.size(); i++) {
                    if (cursor != null) {
                        cursor.addRow(new String[]{String.valueOf(i), entries.get(i).getNumber(), entries.get(i).getName()});
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A failure is only logged; the cursor is still returned with whatever rows were added
            // before it.
            Logger.logException(e);
        }

        return cursor;
    }

    @Override
    public void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        try {
            // Closing and clearing the cached cursor makes the next onStartLoading run a fresh
            // query.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor = null;
    }

    @Override
    public void onStartLoading() {
        // A cached result is delivered again without querying; a load is forced only when nothing
        // is cached.
        if (cursor != null) {
            super.deliverResult(cursor);
        }
        if (cursor == null) {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible
        cancelLoad();
    }
}

/*
 * Loads the device's phone contacts off the main thread into a MatrixCursor for the contact list.
 * loadInBackground queries phone rows sorted by the primary sort key and drops repeated numbers
 * within a run of rows that share a name. With an empty query it adds alphabet header rows;
 * otherwise it keeps only rows whose name or number contains the query. deliverResult,
 * onStartLoading and onReset manage one cached cursor in the result field, closing each cursor
 * that is replaced or reset.
 */
package app.contactlist;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import app.callrecorder.CallUtils;
import app.logging.Logger;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactSearchLoader extends AsyncTaskLoader<MatrixCursor> {
    /**
     * Number of contact rows, headers excluded, added by the most recent load; static, so every
     * loader instance shares it, and it is reset to zero whenever any load starts.
     */
    public static int rowCount = 0;
    /**
     * Cursor last delivered; onStartLoading redelivers it, and it is closed when replaced or
     * reset.
     */
    public MatrixCursor result;
    /**
     * Search text; an empty string selects the full list with section headers.
     */
    public String query;

    public ContactSearchLoader(Context context, String queryString) {
        super(context);
        query = queryString;
    }

    @Override
    public void deliverResult(MatrixCursor cursor) {
        // Swaps in the new cursor before delivering it, and closes the old one only after delivery
        // so the consumer has already moved to the new cursor; the identity check keeps a
        // redelivered cursor from being closed.
        MatrixCursor oldResult = result;
        result = cursor;
        super.deliverResult(cursor);
        if (oldResult != null && oldResult != cursor && !oldResult.isClosed()) {
            oldResult.close();
        }
    }

    /**
     * Lowercase substring position of the query in value using the default locale, or -1 when the
     * query is empty; for query "an", "Joanna" gives 2.
     */
    public final int queryIndex(String value) {
        if (!TextUtils.isEmpty(query)){
            return value.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }
    /**
     * Same lowercase substring search, applied to the sanitized number.
     */
    public final int queryIndexIgnoringCase(String value) {
        if (!TextUtils.isEmpty(query)){
            return value.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    @Override
    public MatrixCursor loadInBackground() {
        // Local cursor shadows the field; rows added below carry six values in the order id,
        // column 1, name, label, sanitized number, photo URI.
        MatrixCursor result = new MatrixCursor(ContactsQuery.PROJECTION_ALT);
        rowCount = 0;
        final Context context = getContext();
        try {
            // Only phone rows with a non-empty display name in a visible group, sorted so that
            // rows sharing a name arrive next to each other, which the duplicate check relies on.
            Cursor phoneCursor = context.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsQuery.PROJECTION, "display_name<>'' AND in_visible_group=1", /*selectionArgs*/ null, ContactsContract.RawContacts.SORT_KEY_PRIMARY);
            if (phoneCursor != null) {
                try {
                    // Sanitized numbers already emitted for the current run of rows sharing
                    // previousName; cleared whenever the name changes.
                    List<String> names = new ArrayList<String>();
                    String previousName = "";

                    // Empty query builds the full list with a header row before each new first
                    // letter.
                    if (query.isEmpty()){
                        previousName = "";
                        boolean mFirstLetter = true;
                        char lastLetter = 0;
                        while (phoneCursor.moveToNext()) {
                            try {
                                String number = phoneCursor.getString(4);
                                // Rows without a number are skipped before they can touch the
                                // duplicate or header tracking.
                                if (number == null) {
                                    continue;
                                }

                                String sanitizedNumber = CallUtils.sanitizeNumber(number);

                                String rName = phoneCursor.getString(2);
                                boolean resultOk = false;

                                // The duplicate check only spans consecutive rows: for Ann 111,
                                // Ann 111, Ann 222, Bob 111, the second Ann 111 is dropped and the
                                // rest are kept, since the list restarts at Bob.
                                if (previousName.equals(rName)) {
                                    if (!names.contains(sanitizedNumber)) {
                                        resultOk = true;
                                        names.add(sanitizedNumber);
                                    }
                                } else {
                                    names.clear();
                                    names.add(sanitizedNumber);
                                    previousName = rName;
                                    resultOk = true;
                                }

                                if (resultOk) {
                                    String id = phoneCursor.getString(0);
                                    String name1 = phoneCursor.getString(1);
                                    String label = phoneCursor.getString(3);
                                    String photoUri = phoneCursor.getString(5);

                                    // A section header row is inserted whenever the first letter of the name changes
                                    char letter;
                                    boolean newSection;
                                    if (mFirstLetter) {
                                        mFirstLetter = false;
                                        // NFKD splits accented letters so the first char is the
                                        // base letter, e.g. "Élise" starts with E; toBaseLetter
                                        // then upper-cases it and maps letters that do not
                                        // decompose.
                                        letter = toBaseLetter(Normalizer.normalize(rName, Normalizer.Form.NFKD).toCharArray()[0]);
                                        newSection = true;
                                    } else {
                                        // Compares with the first letter of the last row that was
                                        // added.
                                        letter = toBaseLetter(Normalizer.normalize(rName, Normalizer.Form.NFKD).toCharArray()[0]);
                                        newSection = letter != lastLetter;
                                    }
                                    // Updated only for rows actually added, so headers follow
                                    // added rows: Adam, Anna, Bob gives A, Adam, Anna, B, Bob.
                                    lastLetter = letter;
                                    if (newSection) {
                                        if (result == null) {
                                            break;
                                        }
                                        // Header row: the name column holds the letter and the
                                        // photo column holds the URI of the row that triggered it;
                                        // all other columns stay null.
                                        result.addRow(new String[]{null, null, String.valueOf(letter), null, null, photoUri});
                                    }

                                    String[] resultItem = {id, name1, rName, label, sanitizedNumber, photoUri};
                                    if (result != null) {
                                        result.addRow(resultItem);
                                        // Counts contact rows only, never headers.
                                        rowCount++;
                                    } else {
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // A failing row is logged and skipped; the loop continues with the
                                // next row.
                                Logger.logException(e);
                            }
                        }


                    }else{
                        // Non-empty query adds no headers; a row is kept when its name or
                        // sanitized number contains the query, ignoring case.
                        while (phoneCursor.moveToNext()) {
                            try {
                                String number = phoneCursor.getString(4);
                                if (number == null) {
                                    continue;
                                }

                                String sanitizedNumber = CallUtils.sanitizeNumber(number);

                                String rName = phoneCursor.getString(2);
                                boolean resultOk = false;

                                if (previousName.equals(rName)) {
                                    if (!names.contains(sanitizedNumber)) {
                                        resultOk = true;
                                        names.add(sanitizedNumber);
                                    }
                                } else {
                                    names.clear();
                                    names.add(sanitizedNumber);
                                    previousName = rName;
                                    resultOk = true;
                                }
                                // Duplicate tracking runs before the filter, and a name match
                                // keeps every distinct number of that contact, e.g. query "ann"
                                // keeps all of Anna's numbers.
                                if (resultOk && (queryIndex(rName)!=-1 || queryIndexIgnoringCase(sanitizedNumber)!=-1)){
                                    String id = phoneCursor.getString(0);
                                    String name1 = phoneCursor.getString(1);
                                    String label = phoneCursor.getString(3);
                                    String photoUri = phoneCursor.getString(5);

                                    String[] resultItem = {id, name1, rName, label, sanitizedNumber, photoUri};
                                    if (result != null) {
                                        result.addRow(resultItem);
                                        rowCount++;
                                    } else {
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }

                } finally {
                    // Closed in finally so the provider cursor is released even when the loop
                    // throws.
                    phoneCursor.close();
                }
            }
        } catch (SecurityException s) {
            // A missing contacts permission surfaces as a SecurityException from the resolver; it
            // is logged and the empty cursor is returned.
            Logger.logException(s);
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Never null: on any failure the rows added so far are returned.
        return result;
    }

    /**
     * Upper-cases the char and maps Ð, Đ and Ɖ to D, Ł to L and Ø to O, letters that NFKD leaves
     * whole; any other char comes back upper-cased, e.g. 'ł' gives 'L'.
     */
    public final char toBaseLetter(char letter) {
        letter = Character.toUpperCase(letter);
        char baseLetter = letter;
        switch (letter) {
            case 'Ð':
            case 'Đ':
            case 'Ɖ':
                baseLetter = 'D';
                break;

            case 'Ł':
                baseLetter = 'L';
                break;

            case 'Ø':
                baseLetter = 'O';
                break;
        }

        return baseLetter;
    }

    /**
     * Must be called from the main thread. Closes the cursor held by this loader.
     */
    @Override
    public void onReset() {
        // Stops any running load and closes the cached cursor, so a later onStartLoading triggers
        // a fresh query.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        try {
            if (result != null && !result.isClosed()) {
                result.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = null;
    }

    /**
     * Starts an asynchronous load of the contacts list data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     *
     * Must be called from the UI thread
     */
    @Override
    public void onStartLoading() {
        // Redelivers the cached cursor at once; a new background load is forced only when there is
        // none.
        if (result != null) {
            super.deliverResult(result);
        }

        if (result == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread by Loader Manager
     */
    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

}

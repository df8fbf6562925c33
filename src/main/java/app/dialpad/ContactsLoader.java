/*
 * Loads phone numbers from the Contacts provider on a background thread into a MatrixCursor,
 * keeping each number once per contact and only numbers that contain the filter text. The loader
 * caches the last delivered cursor. onStartLoading hands the cached cursor back at once, or starts
 * a load when none exists. onReset cancels loading, closes the cursor and clears it, so the next
 * start queries again.
 */
package app.dialpad;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import app.callrecorder.CallUtils;
import app.contactlist.ContactsQuery;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContactsLoader extends AsyncTaskLoader<MatrixCursor> {


    public String filterText;
    /**
     * Last result passed to deliverResult; null means nothing is cached, which makes
     * onStartLoading force a new load.
     */
    public MatrixCursor cursor;

    @Override
    public void deliverResult(MatrixCursor c) {
        cursor = c;
        super.deliverResult(c);
    }

    /**
     * Returns where filterText occurs in number, or -1 when it does not occur or the filter is
     * null or empty; for example, filter "55" in "15550" gives 1.
     */
    public final int indexOfFilter(String number) {
        if (!TextUtils.isEmpty(filterText)) {
            int idx = number.indexOf(filterText);
            return idx;
        } else {
            return -1;
        }

    }

    public ContactsLoader(Context context, String filterText) {
        super(context);
        this.filterText = filterText;
    }

    @Override
    public void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Skips a cursor that is already closed; an error while closing is only printed, and the
        // field is still cleared afterwards.
        try {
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
        // A cached cursor is delivered again without a new query.
        if (cursor != null) {
            super.deliverResult(cursor);
        }

        if ((cursor == null)) {
            try {
                forceLoad();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }


    @Override
    public MatrixCursor loadInBackground() {
        MatrixCursor cursor = new MatrixCursor(ContactsQuery.PROJECTION_ALT);

        Context ctx = getContext();
        Cursor phoneCursor = null;
        try {

            phoneCursor = ctx.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsQuery.PROJECTION, "display_name<>'' AND in_visible_group=1",
                    null, "sort_key");
            if (phoneCursor == null) {
                // Something went wrong reading the Contacts ContentProvider
                return cursor;
            }
            List<String> currentId = new ArrayList<String>();
            String oldId = "";
            while (phoneCursor.moveToNext()) {
                try {
                    String number_raw = phoneCursor.getString(4);
                    // Rows without a number are dropped before they can affect duplicate tracking.
                    if (number_raw == null) {
                        continue;
                    }

                    String number = CallUtils.sanitizeNumber(number_raw);
                    String id = phoneCursor.getString(2);
                    // Column 3 is the contact id.
                    String contactId = phoneCursor.getString(3);
                    boolean added = false;
                    // Duplicates are caught only within a run of consecutive rows that share a
                    // contact id: currentId holds the numbers already seen in that run and is
                    // reset when the id changes. For example, rows A:555, A:555, A:777 add 555 and
                    // 777, while A:555, B:1, A:555 add all three.
                    if (oldId.equals(contactId)) {
                        if (!currentId.contains(number)) {
                            currentId.add(number);
                            added = true;
                        }
                    } else {
                        currentId.clear();
                        currentId.add(number);
                        oldId = contactId;
                        added = true;
                    }

                    // A row is emitted only if its number is new for the contact and contains the
                    // filter.
                    if (!added || indexOfFilter(number) == -1) {
                        continue;
                    }

                    String contact = phoneCursor.getString(0);
                    String name = phoneCursor.getString(1);
                    String type = phoneCursor.getString(3);

                    String photo = phoneCursor.getString(5);

                    if (cursor != null) {
                        cursor.addRow(new String[] {contact, name, id, type, number, photo});
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            phoneCursor.close();
        } catch (SecurityException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // Closes the provider cursor when an exception left it open; the isClosed check avoids
            // a second close after the normal path.
            if (phoneCursor != null && !phoneCursor.isClosed()) {
                phoneCursor.close();
            }
        }
        // On a query failure, the rows added so far, possibly none, are returned instead of null.
        return cursor;
    }
}

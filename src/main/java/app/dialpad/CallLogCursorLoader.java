/*
 * Loads the device call log on a background thread into a MatrixCursor whose rows mix date header
 * rows with call rows, each call joined with a stored CallHistory record found by matching
 * timestamp. queryCalls builds the content-provider selection from query, number and callType.
 * loadInBackground then walks the rows newest first, and appendRow filters each one and inserts a
 * header whenever the calendar day changes. The cursor field is shared state: loadInBackground
 * replaces it, appendRow writes into it, deliverResult and onStartLoading reuse it, and onReset
 * closes and clears it.
 */
package app.dialpad;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.loader.content.AsyncTaskLoader;

import app.callrecorder.CallUtils;
import app.logging.Logger;

import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.orm.SugarRecord;

public class CallLogCursorLoader extends AsyncTaskLoader<MatrixCursor> {

    /**
     * appendRow reads these columns by index (0 id, 1 date, 2 number, 3 cached name, 4 cached
     * number type, 5 label, 6 type), so reordering this array changes what each row receives.
     */
    public static final String[] CALL_PROJECTION = {
            CallLog.Calls._ID,
            CallLog.Calls.DATE,
            CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.CACHED_NUMBER_TYPE,
            CallLog.Calls.CACHED_NUMBER_LABEL,
            CallLog.Calls.TYPE
    };

    /**
     * Every addRow in appendRow supplies exactly these eleven values in this order; is_header is 1
     * for date header rows and 0 for call rows.
     */
    public static final String[] HEADER_PROJECTION = new String[] {
            "_id",
            "timestamp",
            "phone_number",
            "NAME",
            "phone_type",
            "phone_label",
            "call_log_type",
            "is_header",
            "header_title",
            "file_name",
            "block_reason"
    };

    /**
     * The cursor being filled by the current load, or the last one delivered; null after onReset.
     */
    public MatrixCursor cursor;
    /**
     * Timestamp of the call that started the most recent header; 0 means no header has been
     * written yet in this load.
     */
    public long lastDate = 0;
    /**
     * A non-empty query takes precedence in queryCalls over number and callType; callType 0 means
     * calls of every type.
     */
    public final String query;
    public final String number;
    public final int callType;

    public CallLogCursorLoader(Context context, String query, String number, int callType) {
        super(context);
        this.query = query;
        this.number = number;
        this.callType = callType;
    }

    @Override
    public MatrixCursor loadInBackground() {
        // Create an empty MatrixCursor. We add data while we loop over the
        // call cursor.
        MatrixCursor result = new MatrixCursor(HEADER_PROJECTION);
        // Stored before the loop so that appendRow, which writes through the field, fills this
        // same result.
        cursor = result;
        // Reset so the first row of every load gets a header.
        lastDate = 0;

        Context context = getContext();

        Cursor c = null;
        try {
            // ContentResolver.query can return null, which leaves the result with no rows.
            c = queryCalls(context);

            if (c != null) {
                while (c.moveToNext()) {
                    // appendRow returns false only when the cursor field has become null, which
                    // stops the loop early.
                    if (!appendRow(context, c)) break;
                }
                c.close();
            }
        } catch (SecurityException ex) {
            // A SecurityException, as thrown when the call-log permission is missing, and any
            // other failure are logged, and the rows added so far are still returned.
            Logger.logException(ex);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        return result;
    }

    /**
     * Adds one call row, preceded by a header row when its day differs from lastDate; returns
     * false only when cursor is null, and true otherwise, including for filtered rows and after a
     * caught exception.
     */
    public final boolean appendRow(Context context, Cursor c)
    {
        try {
            long timestamp = c.getLong(1);
            int callTypeLocal = c.getInt(6);
            // The first CallHistory record with exactly this timestamp supplies the file name and
            // block reason; without a record they stay null and -1.
            List<CallHistory> callList = SugarRecord.find(CallHistory.class, "timestamp = ?", String.valueOf(timestamp));
            CallHistory callHistory = null;
            String fileName = null;
            int blockReason = -1;
            if (callList != null && callList.size() != 0) {
                callHistory = callList.get(0);
            }
            if (callHistory != null) {
                fileName = callHistory.getFileName();
                blockReason = callHistory.getBlockReason();
            }
            boolean userBlocked = false;
            // A stored block reason turns any call that is not already blocked into BLOCKED_TYPE
            // and marks it userBlocked, so the record overrides the system call type.
            if (blockReason != -1 && callTypeLocal != CallLog.Calls.BLOCKED_TYPE) {
                callTypeLocal = CallLog.Calls.BLOCKED_TYPE;
                userBlocked = true;
            }
            // Filtering happens here. When blocked calls are requested, unblocked rows are dropped.
            // Under other type filters, rows marked blocked only by a record are dropped. Returning
            // true skips the row but continues the loop.
            if (callType == CallLog.Calls.BLOCKED_TYPE && callTypeLocal != CallLog.Calls.BLOCKED_TYPE) {
                return true;
            } else if (callType != 0 && callType != CallLog.Calls.BLOCKED_TYPE && userBlocked) {
                return true;
            }
            boolean shouldAddHeader = false;
            String dateLabel = "";
            // Because rows arrive newest first, each day's header precedes its calls; for example,
            // calls at 10:00 and 08:00 on one day share a header, and a call on the previous day
            // starts a new one.
            if (lastDate == 0 || !isSameDay(lastDate, timestamp)) {
                shouldAddHeader = true;
                lastDate = timestamp;
                if (DateUtils.isToday(timestamp)) {
                    dateLabel = context.getResources().getString(R.string.today);
                } else if (isYesterday(lastDate)) {
                    dateLabel = context.getResources().getString(R.string.yesterday);
                } else {
                    dateLabel = DateUtils.formatDateTime(context, lastDate,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
                }

            }
            if (shouldAddHeader) {
                MatrixCursor target = cursor;
                if (target == null) return false;
                target.addRow(new Object[]{
                        null, - 0L, "",
                        "", 0, "", 0, 1, dateLabel, "", -1
                });
            }
            // Cached number type and label of the entry
            int calls_type = c.getInt(4);
            String phone_label = c.getString(5);
            String phone_number = c.getString(2);
            String name = c.getString(3);
            MatrixCursor target = cursor;
            if (target == null) return false;
            // Call row: is_header 0, callTypeLocal possibly overridden to BLOCKED_TYPE by the
            // record, and fileName null when no record matched.
            target.addRow(new Object[]{
                    c.getString(0), timestamp, phone_number,
                    name, calls_type, phone_label, callTypeLocal, 0, "", fileName, blockReason
            });
        }
        catch (Exception ex) {
            // A failure while reading one row is logged and that row is skipped; the return below
            // keeps the loop going.
            Logger.logException(ex, "checkForHeader");
        }
        return true;
    }

    /**
     * Compares year and day of year in the default time zone, so 23:59 and 00:01 on the next day
     * count as different days.
     */
    public static boolean isSameDay(long first, long second) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        Date firstDate = new Date(first);
        Date secondDate = new Date(second);
        cal1.setTime(firstDate);
        cal2.setTime(secondDate);
        return cal1.get(1) == cal2.get(1) && cal1.get(6) == cal2.get(6);
    }

    /**
     * True when target falls on the calendar day just before today. For example,
     * today is day 100 and target is day 99.
     */
    public static boolean isYesterday(long target)
    {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        Date nowDate = new Date(System.currentTimeMillis());
        Date targetDate = new Date(target);
        cal1.setTime(nowDate);
        cal2.setTime(targetDate);
        // Calendar.add rolls across years, so on 1 January the comparison is against 31 December
        // of the previous year.
        cal1.add(Calendar.DAY_OF_YEAR, -1);
        return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                && (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)));
    }

    /**
     * Builds the selection with a non-empty query taking precedence over number and callType, and
     * sorts newest first, which the day grouping in appendRow depends on.
     */
    public final Cursor queryCalls(Context context) {
        String[] selectionValues;
        String selection;
        if (!TextUtils.isEmpty(query)) {
            // When CallUtils.getNationalNumber yields text, any stored number ending in it
            // matches; otherwise only an exact match on the raw query does.
            String nationalSignificantNumber = CallUtils.getNationalNumber(context, query);
            if (!TextUtils.isEmpty(nationalSignificantNumber)) {
                selection = CallLog.Calls.NUMBER + " LIKE ?";
                selectionValues = new String[]{
                        "%" + nationalSignificantNumber};
            }
            else {
                selection = CallLog.Calls.NUMBER + " = ?";
                selectionValues = new String[]{
                        query};
            }
        }
        else {
            // No TYPE condition here: appendRow keeps only rows that are blocked either in the
            // call log or by a stored CallHistory block reason.
            if (callType == CallLog.Calls.BLOCKED_TYPE) {
                if (!TextUtils.isEmpty(number)) {
                    selection = CallLog.Calls.CACHED_NAME + " LIKE ? OR " + CallLog.Calls.NUMBER + " LIKE ?";
                    selectionValues = new String[]{
                            "%" + number + "%",
                            "%" + number + "%"
                    };
                }
                else {
                    selection = null;
                    selectionValues = null;
                }
            } else if (!TextUtils.isEmpty(number) || callType != 0) {
                if (!TextUtils.isEmpty(number) && callType == 0) {
                    selection = CallLog.Calls.CACHED_NAME + " LIKE ? OR " + CallLog.Calls.NUMBER + " LIKE ?";
                    selectionValues = new String[]{
                            "%" + number + "%",
                            "%" + number + "%"
                    };
                } else if (TextUtils.isEmpty(number) && callType != 0) {
                    selection = CallLog.Calls.TYPE + " = ?";
                    selectionValues = new String[]{String.valueOf(callType)};
                } else {
                    // Parentheses are needed because AND binds tighter than OR; without them the
                    // type filter would apply only to the number match.
                    selection = "(" + CallLog.Calls.CACHED_NAME + " LIKE ? OR " + CallLog.Calls.NUMBER + " LIKE ?) AND " + CallLog.Calls.TYPE + " = ?";
                    selectionValues = new String[]{
                            "%" + number + "%",
                            "%" + number + "%",
                            String.valueOf(callType)};
                }
            }
            else {
                // With no query, number or type, the whole call log is returned.
                selection = null;
                selectionValues = null;
            }
        }

        return context.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_PROJECTION,
                selection, selectionValues, "date desc");
    }

    @Override
    public void deliverResult(final MatrixCursor cursor) {

        // Keeping the delivered cursor lets onStartLoading hand it back without querying again.
        this.cursor = cursor;
        super.deliverResult(cursor);
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    public void onStartLoading() {
        if (cursor != null) {
            // If we currently have a result available, deliver it
            // immediately.
            super.deliverResult(cursor);
        }

        // A load runs only when nothing is cached, so once a cursor exists, restarting redelivers
        // it without re-reading the call log.
        if (cursor == null) {
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    public void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'cursor'
        // if needed.
        try {
            if (cursor != null && !cursor.isClosed()) {
                // Closing frees the rows held by the cursor; setting the field to null afterwards
                // makes the next start run a fresh load.
                cursor.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        cursor = null;
    }

}

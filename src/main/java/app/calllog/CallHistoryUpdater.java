/*
 * Keeps CallHistory rows in step with deleted call recordings: it deletes recording files through
 * StorageCleaner, blanks the rows' file names, and broadcasts refreshes to the history, capacity
 * and recordings screens. The constructor picks the mode. clearAll wipes the storage directory and
 * every row's file name. A timestamp list deletes those calls' recordings. A single timestamp with
 * file name and source deletes one recording and routes the refresh by source. run treats the
 * request as bulk when timestamp, fileName and source are all unset.
 */
package app.calllog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callrecorder.StorageCleaner;
import com.orm.SugarRecord;
import app.logging.Logger;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallHistoryUpdater implements Runnable {

    public Context context;
    /**
     * These defaults are what run tests to choose the bulk path, so the single-recording
     * constructor must set at least one of timestamp, fileName or source to take the single path.
     */
    public long timestamp = 0;
    public String fileName = null;
    public String source = null;
    public ArrayList<Long> timestamps = null;
    public boolean clearAll = false;

    /**
     * Single-recording request; fileName is the file deleted, regardless of the name stored on the
     * row.
     */
    public CallHistoryUpdater(Context context, long timestamp, String fileName, String source) {
        this.context = context;
        this.timestamp = timestamp;
        this.fileName = fileName;
        this.source = source;
    }

    public CallHistoryUpdater(Context context, ArrayList<Long> timestamps) {
        this.context = context;
        this.timestamps = timestamps;
    }

    /**
     * With clearAll false this constructor leaves run with nothing to delete, yet the two
     * broadcasts are still sent.
     */
    public CallHistoryUpdater(Context context, boolean clearAll) {
        this.context = context;
        this.clearAll = clearAll;
    }

    public final void broadcastHistoryRefresh(Context context, boolean clearExpandedItem) {
        Logger.debug("Broadcasting history refresh message");
        Intent intent = new Intent("refresh_call_history_broadcast");
        intent.putExtra("clear_expanded_item_extra", clearExpandedItem);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    public final void broadcastHistoryForNumberRefresh(Context context) {
        Logger.debug("Broadcasting history for number refresh message");
        Intent intent = new Intent("refresh_call_history_for_number_broadcast");
        intent.putExtra("clear_expanded_item_extra", false);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    public final void broadcastCapacityRefresh(Context context) {
        Logger.debug("Broadcasting capacity info refresh message");
        Intent intent = new Intent("refresh_capacity_info_broadcast");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    public final void broadcastRecordingsDeleted(Context context) {
        Logger.debug("Broadcasting recordings deleted message");
        Intent intent = new Intent("recordings_deleted_broadcast");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void run() {
        // A first-constructor call with timestamp 0 and both strings null also lands here.
        if (timestamp == 0 && fileName == null && source == null) {
            if (clearAll) {
                // Files are removed first, then every row's file name is set to empty so no row
                // points at a deleted recording.
                StorageCleaner.clearStorageDir(context);
                Iterator<CallHistory> callHistoryIterator = SugarRecord.findAll(CallHistory.class);
                while (callHistoryIterator.hasNext()) {
                    CallHistory callHistory = callHistoryIterator.next();
                    if (callHistory != null) {
                        callHistory.setFileName("");
                        callHistory.save();
                    }
                }
            } else {
                if (timestamps != null) {
                    int timeLen = timestamps.size();
                    for (int i = 0; i < timeLen; i++) {
                        try {
                            // Only the first row per timestamp is touched; a failure for one
                            // timestamp is logged and the rest continue.
                            List<CallHistory> callHistoryToUpdate = SugarRecord.find(CallHistory.class, "timestamp = ?", String.valueOf(timestamps.get(i)));
                            if (callHistoryToUpdate != null && callHistoryToUpdate.size() != 0) {
                                CallHistory callHistory = callHistoryToUpdate.get(0);
                                if (callHistory != null) {
                                    String callFile = callHistory.getFileName();
                                    // Rows without a recording skip the delete but are still saved
                                    // with an empty name.
                                    if (!TextUtils.isEmpty(callFile)) {
                                        StorageCleaner.deleteFile(callFile);
                                    }
                                    callHistory.setFileName("");
                                    callHistory.save();
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }
            }
            // Sent after both bulk modes, even if some deletions failed.
            broadcastRecordingsDeleted(context);
            broadcastCapacityRefresh(context);
        } else {
            // A non-positive timestamp returns here without any broadcast.
            if (timestamp <= 0) {
                Logger.warn("Timestamp ID sent as zero value!");
                return;
            }
            try {
                List<CallHistory> callHistoryToUpdate = SugarRecord.find(CallHistory.class, "timestamp = ?", String.valueOf(timestamp));
                if (callHistoryToUpdate != null && callHistoryToUpdate.size() != 0) {
                    CallHistory callHistory = callHistoryToUpdate.get(0);
                    if (callHistory != null) {
                        // The file is deleted only when a matching row exists; with no row nothing
                        // is deleted, yet the broadcasts below still go out.
                        StorageCleaner.deleteFile(fileName);
                        callHistory.setFileName("");
                        callHistory.save();
                    }
                }
                if (source != null) {
                    // The dialpad source refreshes history but keeps the expanded item; other
                    // sources collapse it, and the per-number screen gets its own refresh too; a
                    // null source sends no history refresh.
                    if (source.equals("CmDialpadFragment")) {
                        broadcastHistoryRefresh(context, false);
                    } else {
                        if (source.equals("CallHistoryForNumberActivity")) {
                            broadcastHistoryForNumberRefresh(context);
                        }
                        broadcastHistoryRefresh(context, true);
                    }
                }
                // Capacity is refreshed whatever the source, unless an exception skipped this
                // line.
                broadcastCapacityRefresh(context);
                Logger.debug("Call history updated! - recorded file name: %s", fileName);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}

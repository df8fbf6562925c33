package app.calllog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.audio2.AnalyticsLogger;
import app.audio2.NotificationHelper;
import app.callrecorder.CallUtils;
import com.orm.SugarRecord;
import app.logging.Logger;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;

import java.io.File;
import java.util.List;

/**
 * Waits for a recorded call to appear in the call log, then stores the recording's path on the
 * call's history row and posts the new-recording notification. lastCallTime is the newest
 * call-log time before the call; contentObserver is registered by the recording service and
 * unregistered here.
 */
public class CallLogTask implements Runnable {

    public static long lastCallTime = 0;
    public static ContentChangeObserver contentObserver;

    public Context context;
    public String number;
    public String outputPath;
    public long startTime;

    public CallLogTask(Context context, String number, String outputPath, long startTime) {
        this.context = context;
        this.number = number;
        this.outputPath = outputPath;
        this.startTime = startTime;
    }

    public final void saveRecording(long timestamp) {
        // The call-log timestamp is the key into CallHistory; an existing row gets the file,
        // otherwise a new row is inserted.
        List<CallHistory> callHistoryToUpdate = SugarRecord.find(CallHistory.class, "timestamp = ?", String.valueOf(timestamp));
        if (callHistoryToUpdate != null && callHistoryToUpdate.size() != 0) {
            CallHistory callHistory = callHistoryToUpdate.get(0);
            if (callHistory != null) {
                callHistory.setFileName(outputPath);
                callHistory.save();
            }
        } else {
            CallHistory callHistory = new CallHistory(timestamp, outputPath);
            callHistory.save();
        }
        Logger.debug("Call history updated! - recorded file name: %s", outputPath);
        broadcastRefresh(context);
        // id 3 is the one a new recording's foreground notification cancels
        NotificationHelper.showRecordingNotification(context, 3, new File(outputPath).getName());
    }

    public final void broadcastRefresh(Context context) {
        Logger.debug("Broadcasting history and capacity refresh messages");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("refresh_call_history_broadcast");
        intent.putExtra("clear_expanded_item_extra", true);
        broadcastManager.sendBroadcast(intent);
        broadcastManager.sendBroadcast(new Intent("refresh_capacity_info_broadcast"));
    }

    @Override
    public void run() {
        try {
            long timestamp = 0;
            int i = 0;
            // poll the call log for up to six seconds until a call newer than lastCallTime shows up
            while (timestamp <= 0 && i < 6) {
                Thread.sleep(1000);
                if (CallUtils.getLastCallTime(context) > lastCallTime) {
                    timestamp = CallUtils.getLastCallInfo(context, number).getTimestamp();
                }
                i++;
            }

            if (timestamp > 0) {
                saveRecording(timestamp);
            } else {
                // Only whether the number was empty is reported, never the number itself.
                AnalyticsLogger.recordException(new RuntimeException("No call log entry for recording started at "
                        + startTime + ", number: " + (TextUtils.isEmpty(number) ? "empty" : "not empty")));
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (contentObserver != null) {
                context.getContentResolver().unregisterContentObserver(contentObserver);
                contentObserver = null;
            }
        }
    }
}

/*
 * Records a call that was blocked. It polls for the number's latest call timestamp, then stores
 * the block reason on the CallHistory row with that timestamp, creating the row if none exists.
 * Afterwards it asks the call history screen to refresh and may show the blocked-call
 * notification. run blocks its thread for up to about six seconds while polling.
 */
package app.calllog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.audio2.AnalyticsLogger;
import app.audio2.NotificationHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callrecorder.CallUtils;
import com.orm.SugarRecord;
import app.logging.Logger;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;

import java.util.List;

public class BlockedCallRecorder implements Runnable {

    public String number;
    public CallHistory.BlockReason blockReason;
    public Context context;

    public BlockedCallRecorder(Context context, String number, CallHistory.BlockReason blockReason) {
        this.context = context;
        this.number = number;
        this.blockReason = blockReason;
    }

    /**
     * CallHistory rows are matched by timestamp here: an existing row keeps its other fields and
     * only gains the block reason id.
     */
    public final void recordBlockedCall(long timestamp) {
        List<CallHistory> callHistoryToUpdate = SugarRecord.find(CallHistory.class, "timestamp = ?", String.valueOf(timestamp));
        if (callHistoryToUpdate != null && callHistoryToUpdate.size() != 0) {
            CallHistory callHistory = callHistoryToUpdate.get(0);
            if (callHistory != null) {
                callHistory.setBlockReason(blockReason.id);
                callHistory.save();
            }
        } else {
            CallHistory callHistory = new CallHistory(timestamp, blockReason.id);
            callHistory.save();
            Logger.debug("Call history blocked row inserted!");
        }
        broadcastHistoryRefresh(context);
        // The blocked-call notification is shown only when the user has it enabled.
        if (BlockSettings.isNotifyBlockedCallEnabled(context)) {
            NotificationHelper.showBlockedNotification(context);
        }
    }

    public final void broadcastHistoryRefresh(Context context) {
        Logger.debug("Broadcasting history refresh message");
        Intent intent = new Intent("refresh_call_history_broadcast");
        // Always true here, while CallHistoryUpdater sends false for some sources.
        intent.putExtra("clear_expanded_item_extra", true);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void run() {
        try {
            long timestamp = 0;
            int i = 0;
            // poll the call log for up to six seconds until the call shows up
            while (timestamp <= 0 && i < 6) {
                Thread.sleep(1000);
                timestamp = CallUtils.getLastCallInfo(context, number).getTimestamp();
                i++;
            }

            // A timestamp still at zero or below after six tries is reported as an exception whose
            // message says only whether the number was empty, never the number itself.
            if (timestamp > 0) {
                recordBlockedCall(timestamp);
            } else {
                AnalyticsLogger.recordException(new RuntimeException("No timestamp for number: " + (TextUtils.isEmpty(number) ? "empty" : "not empty")));
            }
        } catch (Exception e) {
            // An interrupted sleep also ends here, and nothing is recorded.
            Logger.error(e);
        }
    }
}

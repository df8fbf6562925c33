/*
 * Makes one block decision for a single number as a Runnable. An empty number is logged and
 * skipped; otherwise BlockingManager judges it under the UNKNOWN spam category, and if it should
 * be blocked, CallBlocker receives the reason that manager reports.
 */
package app.callblock;

import android.content.Context;
import android.text.TextUtils;

import com.zenrelix.call.blocker.caller.id.callmaster.BlockingManager;
import app.main.core.shared.base.common.support.util.CallBlocker;
import app.logging.Logger;

/**
 * Checks one number against the blocking rules and blocks the call (CallBlocker) when it should be.
 */
public class BlockCheckTask implements Runnable {

    public String phoneNumber;

    public Context context;

    public BlockCheckTask(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void run() {
        // Catches both null and empty numbers before any lookup is made.
        if (TextUtils.isEmpty(phoneNumber)) {
            Logger.warn("PhoneNumber is null - returning!");
        } else {
            // Any exception from the check or from the block is logged and swallowed, so run never
            // throws to whoever executes it.
            try {
                if (BlockingManager.getInstance().shouldBlock(phoneNumber, context, BlockingManager.SpamCategory.UNKNOWN)) {
                    CallBlocker.blockCall(context, phoneNumber, BlockingManager.getInstance().getBlockReason());
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

}

/*
 * Task callback that completes a deferred bind: when the task finishes, its result is cast to
 * String and passed to bindPlayer as the third argument, after the holder and value kept from
 * construction.
 */
package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter.CallHistoryViewHolder;

import app.tasks.TaskRunner.TaskCallback;

/**
 * Passes the task result to bindPlayer together with the adapter, holder and value fixed at
 * construction.
 */
public final class ContactNameCallback implements TaskCallback {
    public final CallHistoryAdapter dialpad;
    public final CallHistoryViewHolder item;
    public final String value;

    public ContactNameCallback(CallHistoryAdapter dialpadAdapter, CallHistoryViewHolder viewHolder, String string) {
        this.dialpad = dialpadAdapter;
        this.item = viewHolder;
        this.value = string;
    }

    @Override
    public final void onResult(Object object) {
        // A result that is not a String fails the cast with a ClassCastException, while a null
        // result is passed on as null.
        this.dialpad.bindPlayer(this.item, this.value, (String) object);
    }
}

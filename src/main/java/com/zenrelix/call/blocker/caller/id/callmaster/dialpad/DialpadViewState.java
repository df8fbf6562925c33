/*
 * Per-row state for the dialpad call history list, adding the row's containers, its view holder, a
 * row id and a marked flag to RowState. ContactSettingsTask stores contact flags in the inherited
 * selected, expanded and checked fields and reaches the holder through getContactInfo.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.calllog.RowState;

public class DialpadViewState extends RowState {
    public LinearLayout linearContainer;
    public FrameLayout frameContainer;
    public CallHistoryAdapter.CallHistoryViewHolder contactInfo;
    public long rowId;
    /**
     * Starts false for every new row state.
     */
    public boolean marked = false;

    public FrameLayout getFrameContainer() {
        return frameContainer;
    }

    public CallHistoryAdapter.CallHistoryViewHolder getContactInfo() {
        return contactInfo;
    }

    public LinearLayout getLinearContainer() {
        return linearContainer;
    }

    public long getRowId() {
        return rowId;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setFrameContainer(FrameLayout frameContainer) {
        this.frameContainer = frameContainer;
    }

    public void setContactInfo(CallHistoryAdapter.CallHistoryViewHolder contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setLinearContainer(LinearLayout linearContainer) {
        this.linearContainer = linearContainer;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }
}

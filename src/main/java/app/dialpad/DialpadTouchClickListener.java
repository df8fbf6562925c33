/*
 * Click listener that passes each clicked view to onSearchBackClick on the CmDialpadFragment held
 * since construction, with no other logic.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

public final class DialpadTouchClickListener implements View.OnClickListener {
    public final CmDialpadFragment dialpad;

    public DialpadTouchClickListener(CmDialpadFragment dialpad) {
        this.dialpad = dialpad;
    }

    @Override
    public void onClick(View v) {
        dialpad.onSearchBackClick(v);
    }
 }

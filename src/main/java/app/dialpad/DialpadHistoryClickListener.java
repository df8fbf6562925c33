/*
 * Click listener that forwards each clicked view to clearSearchText on the CmDialpadFragment given
 * at construction, with no logic of its own.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

public final class DialpadHistoryClickListener implements View.OnClickListener {
    public final CmDialpadFragment dialpad;

    public DialpadHistoryClickListener(CmDialpadFragment dialpad) {
        this.dialpad = dialpad;
    }

    @Override
    public void onClick(View v) {
        dialpad.clearSearchText(v);
    }
 }

/*
 * Keeps a single final reference to the CmDialpadFragment, set once in the constructor, and holds
 * no other state beyond the forwarding call.
 */
package app.dialpad;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

/**
 * Click handler that forwards the clicked view to CmDialpadFragment.onLaterClick.
 */
public final class DialpadDigitClickListener implements View.OnClickListener {
    public final CmDialpadFragment dialpad;

    public DialpadDigitClickListener(CmDialpadFragment dialpad) {
        this.dialpad = dialpad;
    }

    @Override
    public void onClick(View v) {
        dialpad.onLaterClick(v);
    }
}

/*
 * Global-layout listener that calls hideCallHistoryToolbar on the held CmDialpadFragment whenever
 * the observed view tree reports a global layout while the listener is registered.
 */
package app.dialpad;

import android.view.ViewTreeObserver;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

public final class DialpadLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CmDialpadFragment dialpad;
    public DialpadLayoutListener(CmDialpadFragment dialpad) { this.dialpad = dialpad; }

    @Override
    public void onGlobalLayout() {
        dialpad.hideCallHistoryToolbar();
    }
}

package app.dialpad;

import android.content.Context;
import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

/**
 * Click handler that passes the context captured at construction, plus the clicked view, to
 * CmDialpadFragment.onTryPremiumClick.
 */
public final class DialpadContextClickListener implements View.OnClickListener {
    public final CmDialpadFragment dialpad;
    public final Context context;

    public DialpadContextClickListener(CmDialpadFragment dialpad, Context context) {
        this.dialpad = dialpad;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialpad.onTryPremiumClick(context, v);
    }
}

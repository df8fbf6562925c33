/*
 * Click listener that pairs a CmDialpadFragment with a Context fixed at construction and, on
 * click, passes both that context and the clicked view to onRemoveAdsClick.
 */
package app.dialpad;

import android.content.Context;
import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CmDialpadFragment;

public final class DialpadContextActionListener implements View.OnClickListener {
    public final CmDialpadFragment dialpad;
    public final Context context;

    public DialpadContextActionListener(CmDialpadFragment dialpad, Context context) {
        this.dialpad = dialpad;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialpad.onRemoveAdsClick(context, v);
    }
}

/*
 * Click listener that forwards clicks to PrivacyActivity.confirmClick with the activity captured
 * at construction, so the handling stays in the activity.
 */
package app.audio2;

import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.PrivacyActivity;

public final class PrivacyOptionListener implements View.OnClickListener {
    public final PrivacyActivity activity;

    public PrivacyOptionListener(PrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PrivacyActivity.confirmClick(this.activity, view);
    }
}

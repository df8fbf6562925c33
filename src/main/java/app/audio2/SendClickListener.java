/*
 * Click handler holding the report dialog and its activity. A click goes to
 * ReportDialogFragment.handleSendClick, which opens PrivacyActivity for a result before any report
 * is sent.
 */
package app.audio2;

import android.app.Activity;
import android.view.View;

public final class SendClickListener implements View.OnClickListener {
    public final ReportDialogFragment f;
    public final Activity activity;

    public SendClickListener(ReportDialogFragment f, Activity activity) {
        this.f = f;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ReportDialogFragment.handleSendClick(f, activity, view);
    }

}

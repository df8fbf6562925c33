/*
 * Click listener for the delete dialog's OK button; it passes the dialog and its activity to
 * onOkClicked, which reports the stored position to the activity and then dismisses.
 */
package app.audio2;

import android.app.Activity;
import android.view.View;

public final class DeleteDialogOkListener implements View.OnClickListener {
    public final DeleteRecordingsDialogFragment dialog;
    public final Activity activity;

    public DeleteDialogOkListener(DeleteRecordingsDialogFragment dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DeleteRecordingsDialogFragment.onOkClicked(this.dialog, activity, view);
    }
}

/*
 * Click listener for the delete dialog's cancel button; it forwards to onCancelClicked, which
 * dismisses the dialog without deleting anything.
 */
package app.audio2;

import android.view.View;

public final class DeleteDialogCancelListener implements View.OnClickListener {
    public final DeleteRecordingsDialogFragment dialog;

    public DeleteDialogCancelListener(DeleteRecordingsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        DeleteRecordingsDialogFragment.onCancelClicked(this.dialog, view);
    }
}

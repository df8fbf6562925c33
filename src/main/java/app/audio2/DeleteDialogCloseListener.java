/*
 * Click listener for the delete dialog's close frame; it forwards to onCloseClicked, which
 * dismisses the dialog just as cancel does.
 */
package app.audio2;

import android.view.View;

public final class DeleteDialogCloseListener implements View.OnClickListener {
    public final DeleteRecordingsDialogFragment dialog;

    public DeleteDialogCloseListener(DeleteRecordingsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        DeleteRecordingsDialogFragment.onCloseClicked(this.dialog, view);
    }
}

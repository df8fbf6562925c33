/*
 * Shows an indeterminate progress dialog whose title, message, cancelability and dimming come from
 * the fragment's arguments. newInstance puts these values in a Bundle, and onCreateDialog reads
 * them back when the dialog is built, also after the fragment is recreated. Create it only through
 * newInstance, because onCreateDialog expects those arguments to be present.
 */
package app.callrecorder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(int titleId, int messageId,
                                                     boolean isCancelable, boolean dimBehind) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("message", messageId);
        args.putBoolean("cancelable", isCancelable);
        args.putBoolean("dim_behind", dimBehind);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");
        boolean isCancelable = getArguments().getBoolean("cancelable");
        boolean dimBehind = getArguments().getBoolean("dim_behind");

        ProgressDialog dialog = new ProgressDialog(getActivity());
        // A title id of 0 or less means no title is set. The message id is always used.
        if (title > 0) {
            dialog.setTitle(title);
        }
        dialog.setMessage(getString(message));
        dialog.setIndeterminate(true);
        dialog.setCancelable(isCancelable);

        // Set on the fragment as well, because a DialogFragment controls whether the dialog it
        // shows can be cancelled.
        setCancelable(isCancelable);

        // no dimming behind the dialog unless requested
        Window window = dialog.getWindow();
        if (!dimBehind && window != null) {
            // Clearing the flag removes the dimmed background unless dimBehind was requested.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }
}

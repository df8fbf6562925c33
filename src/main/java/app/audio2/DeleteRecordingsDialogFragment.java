/*
 * Confirmation dialog for deleting recordings, built from a custom layout whose three controls
 * route back into this fragment through small listener classes. newInstance stores the cursor
 * position in the arguments, so onCreateDialog can read it again when the fragment is recreated.
 * OK reports that position to the hosting activity, which must implement ProgressListener, and
 * then dismisses. Cancel and close only dismiss, and no deletion happens in this class.
 */
package app.audio2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.dialpad.DialpadItemRegistry;

public class DeleteRecordingsDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Read from the arguments in onCreateDialog; a value of -1 makes the message use the
     * registry's total item count.
     */
    public int cursorPosition;

    private void dismissForClose(View view) {
        this.dismissAllowingStateLoss();
    }

    public static DeleteRecordingsDialogFragment newInstance(int cursorPosition) {
        DeleteRecordingsDialogFragment dialogFragment = new DeleteRecordingsDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("cursor_position", cursorPosition);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        cursorPosition = getArguments().getInt("cursor_position");
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_delete, null);
        TextView model = dialogView.findViewById(R.id.name);

        // For example, -1 with 5 registry items picks the plural text for 5, while position 3
        // picks the text for a count of 1.
        if (cursorPosition != -1) {
            String modelString = getResources().getQuantityString(R.plurals.delete_recordings, 1);
            model.setText(modelString);
        } else {
            int itemCount = DialpadItemRegistry.getInstance().getItems().size();
            String modelString = getResources().getQuantityString(R.plurals.delete_recordings,
                    itemCount
            );
            model.setText(modelString);
        }

        AppCompatButton btnOk = dialogView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new DeleteDialogOkListener(this, activity));

        AppCompatButton btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new DeleteDialogCancelListener(this));

        FrameLayout close = dialogView.findViewById(R.id.close_dlg);
        close.setOnClickListener(new DeleteDialogCloseListener(this));

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Removes the title bar and makes the window transparent, so only the inflated layout's
        // own background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Casts the activity, so a host that does not implement ProgressListener throws
     * ClassCastException here.
     */
    private void confirmDelete(Activity activity, View view) {
        ((ProgressListener) activity).onProgress(cursorPosition);
        // Unlike dismiss, dismissAllowingStateLoss does not throw when the host's state is already
        // saved.
        dismissAllowingStateLoss();
    }

    private void dismissForCancel(View view) {
        dismissAllowingStateLoss();
    }

    /**
     * Static entry points used by the listener classes; each one delegates to a private instance
     * method.
     */
    public static void onOkClicked(DeleteRecordingsDialogFragment dialog, Activity activity, View view) {
        dialog.confirmDelete(activity, view);
    }

    public static void onCancelClicked(DeleteRecordingsDialogFragment dialog, View view) {
        dialog.dismissForCancel(view);
    }

    public static void onCloseClicked(DeleteRecordingsDialogFragment dialog, View view) {
        dialog.dismissForClose(view);
    }
}

/*
 * Click handler that holds the report dialog, its activity and a caller class string, and passes
 * all three to ReportDialogFragment.handleUndoClick. That method calls the activity's
 * ReportCallback and then dismisses the dialog.
 */
package app.audio2;

import android.app.Activity;
import android.view.View;

public final class UndoClickListener implements View.OnClickListener {
    public final ReportDialogFragment f;
    public final Activity activity;
    public final String callerClass;


    public UndoClickListener(ReportDialogFragment f, Activity activity, String callerClass) {
        this.f = f;
        this.activity = activity;
        this.callerClass = callerClass;
    }


    @Override
    public final void onClick(View view) {
        ReportDialogFragment.handleUndoClick(f, activity, callerClass, view);
    }

}

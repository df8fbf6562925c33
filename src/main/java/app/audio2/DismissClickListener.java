package app.audio2;

import android.view.View;

/**
 * Click handler that forwards to ReportDialogFragment.handleDismissClick, which dismisses the held
 * dialog while allowing state loss.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final ReportDialogFragment f;

    public DismissClickListener(ReportDialogFragment f) {
        this.f = f;
    }

    @Override
    public final void onClick(View view) {
        ReportDialogFragment.handleDismissClick(f, view);
    }

}

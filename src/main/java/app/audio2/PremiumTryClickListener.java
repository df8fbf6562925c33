/*
 * Click listener for the dialog's try button. It holds the dialog and its host activity and passes
 * both, with the clicked view, to PremiumReminderDialog.handleTryClick.
 */
package app.audio2;

import android.app.Activity;
import android.view.View;

public final class PremiumTryClickListener implements View.OnClickListener {

    public final PremiumReminderDialog dialog;
    public final Activity activity;

    public PremiumTryClickListener(PremiumReminderDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PremiumReminderDialog.handleTryClick(dialog, activity, view);
    }
}

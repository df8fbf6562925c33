/*
 * Click listener for the dialog's later button. It forwards each click to
 * PremiumReminderDialog.handleLaterClick, which dismisses the held dialog.
 */
package app.audio2;

import android.view.View;

public final class PremiumLaterClickListener implements View.OnClickListener {

    public final PremiumReminderDialog premiumDialog;

    public PremiumLaterClickListener(PremiumReminderDialog dialog) {
        premiumDialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        PremiumReminderDialog.handleLaterClick(premiumDialog, view);
    }
}

/*
 * Passes the rating dialog's rating callback, together with the activity it was built for, to
 * AppRater.applyRating on the AppRater that created it.
 */
package app.callrecorder;

import androidx.fragment.app.FragmentActivity;

import ratingdialog.RatingDialog;

public final class RatingDialogListener implements RatingDialog.Builder.RatingListener {
    public final AppRater rater;
    public final FragmentActivity activity;

    public RatingDialogListener(AppRater rater, FragmentActivity activity) {
        this.rater = rater;
        this.activity = activity;
    }

    @Override
    public final void onRatingSelected(float rating, boolean thresholdCleared) {
        AppRater.applyRating(this.rater, this.activity, rating, thresholdCleared);
    }
}

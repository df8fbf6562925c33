/*
 * Decides when to ask the user for a rating and handles the answer. A launch counter and a
 * first-launch time in the app_rater_pref store gate maybeShowRatingDialog, while
 * maybeShowRatingDialogForced keeps its own counter; either path ends in showRatingDialog, which
 * builds the dialog and keeps it in ratingDialog. The dialog's rating callback reaches saveRating
 * through RatingDialogListener and applyRating. Its feedback callback reaches sendFeedbackEmail,
 * which reads the rating that saveRating stored. A rating of 4 or more stops further prompts, and
 * a lower one pushes both counters back so prompting resumes later.
 */
package app.callrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.audio2.AnalyticsLogger;
import app.audio.PreferenceStore;
import app.calllog.TrackerProvider;
import app.logging.Logger;
import app.prefs.Preferences;
import app.prefs.PreferencesEditor;
import ratingdialog.RatingDialog;
import androidx.core.content.res.ResourcesCompat;

public class AppRater
{
  /**
   * Shared instance, created by the first getInstance call and reused afterwards.
   */
  public static AppRater instance = null;
  public RatingDialog ratingDialog;
  /**
   * Last rating chosen in the dialog. 0 means none yet, and sendFeedbackEmail then leaves the
   * Rating line empty.
   */
  public float rating = 0.0F;
  
  /**
   * Static bridge so RatingDialogListener can reach the private saveRating.
   */
  public static void applyRating(AppRater rater, FragmentActivity activity, float rating, boolean thresholdCleared)
  {
    rater.saveRating(activity, rating, thresholdCleared);
  }
  
  public static void sendFeedback(AppRater rater, Activity activity, String feedback)
  {
    rater.sendFeedbackEmail(activity, feedback);
  }
  
  public static AppRater getInstance()
  {
    if (instance == null)
    {
      instance = new AppRater();
    }
    return instance;
  }
  
  /**
   * Returns true as soon as any installed package has one of the two listed market package names.
   * maybeShowRatingDialog uses this to skip the dialog when neither is present.
   */
  public final boolean hasMarketApp(Context context)
  {
    for (PackageInfo info : context.getApplicationContext().getPackageManager().getInstalledPackages(8192)) {
      if (info.packageName.equals("com.google.market") || info.packageName.equals("com.android.vending")) {
        return true;
      }
    }
    return false;
  }
  
  private void saveRating(final FragmentActivity activity, float rating, boolean thresholdCleared)
  {
    Preferences prefs = TrackerProvider.getTracker(activity, "app_rater_pref");
    if (prefs != null)
    {
      PreferencesEditor editor = prefs.edit();
      if (editor != null)
      {
        // Ratings of 4 or more, the same threshold set on the dialog, stop all further prompts.
        // Lower ratings set both counters to -15. maybeShowRatingDialog adds one per call and
        // needs 2, which takes 17 calls; the forced path needs 3, which takes 18 calls.
        if (rating >= 4.0F) {
          editor.putBoolean("dontshowagain_key", true);
        } else {
          editor.putLong("launch_count_key", -15L);
          editor.putLong("launch_count_force_key", -15L);
        }
        editor.apply();
      }
    }
    // A low rating hides the dialog title. If no dialog was built, the problem is recorded instead
    // of crashing.
    if (rating < 4.0F)
    {
      if (this.ratingDialog != null)
      {
        TextView title = this.ratingDialog.findViewById(R.id.my_title);
        if (title != null) {
          title.setVisibility(View.GONE);
        }
      }
      else
      {
        AnalyticsLogger.recordException(new NullPointerException("ratingDialog is null"));
      }
    }
    this.rating = rating;
  }
  
  /**
   * Builds a plain-text body of rating, device, OS and app version lines followed by the user's
   * feedback, then opens a chooser to send it by email. Any failure is logged and swallowed, so
   * the caller gets no signal.
   */
  public final void sendFeedbackEmail(Activity activity, String feedback)
  {
    try
    {
      PackageInfo packageInfo;
      try
      {
        Context application = activity.getApplication();
        packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
      }
      catch (PackageManager.NameNotFoundException e)
      {
        Logger.logException(e);
        packageInfo = null;
      }
      String text = "";
      text = text + "\nRating: " + (this.rating == 0.0F ? "" : Float.valueOf(this.rating));
      text = text + "\nDevice: " + Build.DEVICE;
      text = text + "\nModel: " + Build.MODEL;
      text = text + "\nSDK: " + Build.VERSION.SDK_INT;
      text = text + "\nOSVer: " + Build.VERSION.RELEASE;
      if (packageInfo != null) {
        text = text + "\nAppVer: " + packageInfo.versionName;
      }
      text = text + "\n\n";
      if (feedback != null) {
        text = text + feedback;
      }
      // The mailto selector limits the chooser to email apps, while the SEND intent carries the
      // address, subject and body as extras.
      Intent selector = new Intent("android.intent.action.SENDTO");
      selector.setData(Uri.parse("mailto:"));
      Intent intent = new Intent("android.intent.action.SEND");
      if (PreferenceStore.getInstanceWithContext(activity).isPremium()) {
        intent.putExtra("android.intent.extra.EMAIL", new String[] { "premium.support@mail.example" });
      } else {
        intent.putExtra("android.intent.extra.EMAIL", new String[] { "support@mail.example" });
      }
      intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.in_app_name));
      intent.putExtra("android.intent.extra.TEXT", text);
      intent.setSelector(selector);
      activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.rating_dialog_feedback)));
    }
    catch (Exception e)
    {
      Logger.logException(e);
    }
  }
  
  /**
   * Returns true only when the dialog was actually shown. Example: the first call stores count 1
   * and the current time, so nothing shows. A later call at least an hour after that first launch,
   * with count 2, resets the count to 0 and shows the dialog if a market app exists. Once
   * dontshowagain_key is set, the method returns false at once without touching the counters.
   */
  public boolean maybeShowRatingDialog(FragmentActivity activity)
  {
    boolean shown = false;
    try
    {
      Preferences prefs = TrackerProvider.getTracker(activity, "app_rater_pref");
      if (prefs.getBoolean("dontshowagain_key", false)) {
        return false;
      }
      PreferencesEditor editor = prefs.edit();
      long launchCount = prefs.getLong("launch_count_key", 0L) + 1L;
      editor.putLong("launch_count_key", launchCount);
      Long firstLaunch = Long.valueOf(prefs.getLong("date_firstlaunch_key", 0L));
      if (firstLaunch.longValue() == 0L)
      {
        firstLaunch = Long.valueOf(System.currentTimeMillis());
        editor.putLong("date_firstlaunch_key", firstLaunch.longValue());
      }
      // show at most once per hour after the second launch
      if (launchCount >= 2L && System.currentTimeMillis() >= firstLaunch.longValue() + 3600000L)
      {
        // The counter is reset even when no market app is found, so the count starts over either
        // way.
        editor.putLong("launch_count_key", 0L);
        if (hasMarketApp(activity)) {
          showRatingDialog(activity);
          shown = true;
        }
      }
      // Writes all edits together. The reset above replaces the incremented count that was put
      // earlier into the same editor.
      editor.apply();
    }
    catch (Exception e)
    {
      Logger.logException(e);
    }
    return shown;
  }
  
  /**
   * Shows the dialog on every third call without checking for a market app. The counter defaults
   * to 3, so on a fresh store the first call reads 4 and shows at once; after the reset to 0, the
   * next dialog comes on the third call after that.
   */
  public void maybeShowRatingDialogForced(FragmentActivity activity)
  {
    try
    {
      Preferences prefs = TrackerProvider.getTracker(activity, "app_rater_pref");
      if (prefs.getBoolean("dontshowagain_key", false)) {
        return;
      }
      PreferencesEditor editor = prefs.edit();
      long forcedCount = prefs.getLong("launch_count_force_key", 3L) + 1L;
      editor.putLong("launch_count_force_key", forcedCount);
      if (forcedCount >= 3L)
      {
        editor.putLong("launch_count_force_key", 0L);
        showRatingDialog(activity);
      }
      editor.apply();
    }
    catch (Exception e)
    {
      Logger.logException(e);
    }
  }
  
  /**
   * Builds and shows the rating dialog with a threshold of 4, matching the split in saveRating.
   * Rating and feedback callbacks both go back to this same instance. The dialog is kept in
   * ratingDialog so saveRating can change its title later.
   */
  public void showRatingDialog(final FragmentActivity activity)
  {
    try
    {
      Resources res = activity.getResources();
      Drawable icon = ResourcesCompat.getDrawable(res, R.mipmap.ic_launcher_new, null);
      this.ratingDialog = new RatingDialog.Builder(activity)
          .setIcon(icon)
          .setThreshold(4.0F)
          .setTitle(activity.getString(R.string.rate_description))
          .setNoThanksText(activity.getString(R.string.button_no_thanks))
          .setCancelText(activity.getString(R.string.cancel_button))
          .setTextColor(R.color.text_color_gray)
          .setRatingBarColor(R.color.material_amber_500)
          .setRatingBarBackgroundColor(R.color.grey_400)
          .setPlayStoreUrl("https://play.google.com/store/apps/details?id=com.zenrelix.call.blocker.caller.id.callmaster")
          .setOnRatingSelectedListener(new RatingDialogListener(this, activity))
          .setOnFeedbackSubmittedListener(new RatingDialog.Builder.FeedbackListener()
          {
            @Override
            public void onFeedbackSubmitted(String feedback)
            {
              AppRater.sendFeedback(AppRater.this, activity, feedback);
            }
          }).build();
      // Back presses and outside taps do not dismiss the dialog; the user must use its own
      // buttons.
      this.ratingDialog.setCancelable(false);
      this.ratingDialog.show();
    }
    catch (Exception e)
    {
      Logger.logException(e);
    }
  }
}

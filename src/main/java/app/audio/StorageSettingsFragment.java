/*
 * Settings screen that inflates its content from a ViewStub once the fragment has been resumed,
 * wires each button to a forwarding listener, and shows recording storage usage as a split
 * progress bar. Usage figures are cached in usedMemory and usedFiles. refreshStorageInfo either
 * redraws from that cache or runs StorageUsageTask through a TaskRunner, whose callback stores the
 * result via applyStorageInfo and redraws. The bar measures against free device space, a
 * file-count limit or a size limit, depending on preferences. MemorySettingsActivity is started
 * for a result and can hand back new figures, where -1 means unknown.
 */
package app.audio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Callable;

import app.ads.DeviceCheck;
import app.audio2.AnalyticsLogger;
import app.callrecorder.AppRater;
import app.callrecorder.CommonUtils;
import app.premium.PremiumConfig;
import app.tasks.TaskRunner;

import app.logging.Logger;

import com.calldorado.Calldorado;
import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.settings.MemorySettingsActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.settings.RecordingSettingsActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.ShadowLayout;

/**
 * The resumed and inflated flags together decide whether onCreateView or onResume inflates the
 * stub, so that it is inflated once per view.
 */
public class StorageSettingsFragment extends Fragment {

    /**
     * Set in onResume and never cleared, so a view recreated after the first resume is inflated
     * straight away in onCreateView.
     */
    public Boolean resumed = false;

    // view stub
    public ViewStub viewStub;

    /**
     * True once the stub has been inflated, so it is not inflated a second time, which a ViewStub
     * does not allow. Reset in onDestroyView and onDetach.
     */
    public Boolean inflated = false;

    // button click listeners
    public final View.OnClickListener recordingsClickListener = new OpenRecordingsClickListener(this);

    /**
     * Each listener is created once per fragment and attached again in bindViews whenever a new
     * content view is inflated.
     */
    public final View.OnClickListener storageClickListener = new OpenMemorySettingsClickListener(this);

    public final View.OnClickListener callerIdClickListener = new CallerIdClickListener(this);

    public final View.OnClickListener rateClickListener = new RateClickListener(this);

    public final View.OnClickListener shareClickListener = new ShareClickListener(this);

    public final View.OnClickListener contactClickListener = new ContactClickListener(this);

    /**
     * Attached only in updateAdLayout, and only when the ads button is shown.
     */
    public final View.OnClickListener adsPrivacyClickListener = new AdsPrivacyClickListener(this);

    // btn_ads-related views
    public LinearLayout adsButton;

    /**
     * Its layout weight is set in updateAdLayout: 1 when the ads button shares the row, 2 when the
     * ads button is hidden.
     */
    public ShadowLayout callerIdShadow;

    public ShadowLayout adsShadow;

    public View secondRowGap;

    /**
     * The two no-ad gaps are shown exactly when adsShadow and secondRowGap are hidden, and the
     * reverse.
     */
    public FrameLayout noAdGap1Layout;

    public FrameLayout noAdGap2Layout;

    // progress bar layouts
    public FrameLayout usedProgressLayout;

    public FrameLayout freeProgressLayout;

    /**
     * Shown alone, in place of the used and free parts, when usage is over the configured limit.
     */
    public FrameLayout fullProgressLayout;

    // progress info text views
    public TextView usedInfoText;

    public TextView freeInfoText;

    // stored used memory
    public long usedMemory;

    // stored file count
    public int usedFiles;

    void openRecordings(View view) {
        Intent intent = new Intent(getActivity(), RecordingSettingsActivity.class);
        startActivity(intent);
    }

    void openMemorySettings(View view) {
        Intent intent = new Intent(getActivity(), MemorySettingsActivity.class);
        intent.putExtra("USED_MEMORY", usedMemory);
        intent.putExtra("USED_FILES", usedFiles);

        // Request code 10131 is matched in onActivityResult, which reads updated USED_MEMORY and
        // USED_FILES extras back.
        startActivityForResult(intent, 10131);
    }

    /**
     * Opens the Calldorado settings only when the host activity exists and is not finishing;
     * otherwise records a NullPointerException to analytics without throwing.
     */
    void openCallerId(View view) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            Calldorado.openSettings(activity);
        } else {
            AnalyticsLogger.recordException(new NullPointerException("Activity is null or finishing"));
        }
    }

    /**
     * Uses the same activity guard as openCallerId; any exception raised while showing the rating
     * dialog is logged rather than propagated.
     */
    void rateApp(View view) {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                AppRater.getInstance().showRatingDialog(activity);
            } else {
                AnalyticsLogger.recordException(new NullPointerException("Activity is null or finishing"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    void shareApp(View view) {
        String link = "https://play.google.com/store/apps/details?id=com.zenrelix.call.blocker.caller.id.callmaster";
        // The share body comes from a string resource with the store link substituted in.
        String shareBody = getString(R.string.share_placeholder, link);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.in_app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        try {
            // Shown through a chooser; if no app accepts the text, the ActivityNotFoundException
            // is logged and nothing else happens.
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_app_selector)));
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds a diagnostic body with device, model, SDK level, OS release and, when the package
     * lookup succeeds, the app version name, then opens an email chooser. Every exception is
     * logged and swallowed.
     */
    void contactSupport(final View view) {
        try {
            // Uses the application instance for the package lookup rather than the fragment's
            // activity.
            final Context context = CallMasterApp.getInstance();
            final String sendTo = "contact@mail.example";
            String message;
            PackageInfo info = null;
            try {
                // A NameNotFoundException leaves info null, which only drops the AppVer line from
                // the message.
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logException(e);
            }
            message = "";
            message += "\nApp: CallMaster";
            message += "\ndevice:" + Build.DEVICE;
            message += "\nmodel :" + Build.MODEL;
            message += "\nSDK   :" + android.os.Build.VERSION.SDK_INT;
            message += "\nOSVer :" + Build.VERSION.RELEASE;
            if (info != null) {
                message += "\nAppVer:" + info.versionName;
            }
            message += "\n\n";
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:")); // only email apps should handle this

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // Premium subscribers get a different recipient address from everyone else.
            if (PreferenceStore.getInstance(getActivity()).isPremiumSubscribed()) {
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"premium-support@mail.example"});
            } else {
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{sendTo});
            }
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.in_app_name));
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            // The mailto selector limits the chooser to email apps, while the ACTION_SEND intent
            // still carries the recipients, subject and body.
            emailIntent.setSelector(intent);

            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Tries the ads privacy settings action directly. If nothing resolves it, retries through a
     * chooser in a new task, and records any second failure to analytics.
     */
    void openAdsPrivacy(View view) {
        Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent = Intent.createChooser(intent, "");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e2) {
                AnalyticsLogger.recordException(e2);
            }
        }
    }

    /**
     * Callback target for StorageFragmentCallback: caches the counted bytes and files, then
     * redraws the bar from them.
     */
    void applyStorageInfo(StorageInfo info) {
        usedMemory = info.getUsedBytes();
        usedFiles = info.getFileCount();

        updateStorageDisplay();
    }

    /**
     * Shows the ads button only for non-premium users when interstitials are enabled and
     * DeviceCheck accepts the device; otherwise the caller ID button takes its space. Returns
     * without changes until bindViews has found all six views involved.
     */
    public void updateAdLayout(Context context) {
        if (adsButton == null
                || noAdGap1Layout == null
                || noAdGap2Layout == null
                || adsShadow == null
                || secondRowGap == null
                || callerIdShadow == null) {
            return;
        }
        // adsItemWeight stays zero, so the sum tested below is zero exactly when the ads branch
        // was not taken.
        float adsItemWeight = 0.0f;
        float callerIdItemWeight = 0.0f;
        // display ad button if user is not premium and interstitial ads are set active
        if (!PreferenceStore.getInstance(context)
                .isPremiumSubscribed()
                && PremiumConfig.getInstance().shouldShowInterstitial()) {
            // check if the device supports ads
            if (DeviceCheck.isSupported(context)) {
                adsButton.setOnClickListener(adsPrivacyClickListener);
                noAdGap1Layout.setVisibility(View.GONE);
                noAdGap2Layout.setVisibility(View.GONE);
                adsShadow.setVisibility(View.VISIBLE);
                secondRowGap.setVisibility(View.VISIBLE);
                callerIdItemWeight = 1.0f;
            }
        }
        // Ads shown: 0 + 1 = 1, so this block is skipped and caller ID keeps weight 1. Ads hidden:
        // 0 + 0 = 0, so caller ID gets weight 2 and the gap spacers return.
        if (adsItemWeight + callerIdItemWeight == 0.0f) {
            callerIdItemWeight = 2.0f;
            adsShadow.setVisibility(View.GONE);
            secondRowGap.setVisibility(View.GONE);
            noAdGap1Layout.setVisibility(View.VISIBLE);
            noAdGap2Layout.setVisibility(View.VISIBLE);
        }
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, callerIdItemWeight);
        callerIdShadow.setLayoutParams(lp);
    }

    /**
     * Does nothing until bindViews has found both info texts. Rereads usage through
     * StorageUsageTask when asked to, or when either cached figure is -1 (unknown); otherwise it
     * redraws from the cache.
     */
    public void refreshStorageInfo(boolean invalidateCache) {
        if (usedInfoText == null || freeInfoText == null) {
            return;
        }

        try {
            // if cache is invalid or no cache exists get latest info from disk
            if (invalidateCache || usedMemory == -1 || usedFiles == -1) {
                TaskRunner usageTask = new TaskRunner();
                Callable worker = new StorageUsageTask(getActivity());
                // TaskRunner runs the worker and hands its StorageInfo to StorageFragmentCallback,
                // which calls applyStorageInfo.
                usageTask.execute(worker, new StorageFragmentCallback(this));
            } else {
                // otherwise update display with cached values
                updateStorageDisplay();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Splits the bar by layout weight: a usedPercentage of 0.3 gives the used part weight 0.3 and
     * the free part 0.7. When isFull is set, only the full layout shows and the percentage is
     * ignored.
     */
    public final void updateProgressBars(float usedPercentage, FrameLayout usedLayout, FrameLayout freeLayout, FrameLayout fullLayout, boolean isFull) {
        if (isFull) {
            usedLayout.setVisibility(View.GONE);
            freeLayout.setVisibility(View.GONE);
            fullLayout.setVisibility(View.VISIBLE);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, usedPercentage);
            usedLayout.setLayoutParams(lp);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f - usedPercentage);
            freeLayout.setLayoutParams(lp2);
            fullLayout.setVisibility(View.GONE);
            usedLayout.setVisibility(View.VISIBLE);
            freeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns unless the fragment is added and its activity is alive. Limits apply only when the
     * limit is enabled and the user is premium. Type 1 counts files, type 3 or no limit compares
     * against free device space, and any other type compares bytes against a size limit.
     */
    public final void updateStorageDisplay() {
        final Activity activity = getActivity();
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        try {
            // calculate display related values
            float progressPercentage = 0.0f;
            boolean used100Percent = false;

            boolean useLimit = PreferenceStore.getInstance(activity).isLimitEnabled() && PreferenceStore.getInstance(activity).isPremiumSubscribed();
            int limitType = PreferenceStore.getInstance(activity).getLimitType();
            // use file limit to display storage info when necessary
            if (!useLimit || limitType == 3) {
                long spaceTotalBytes = CommonUtils.getAvailableStorageBytes();
                usedInfoText.setText(CommonUtils.formatFileSize(usedMemory));
                freeInfoText.setText(CommonUtils.formatFileSize(spaceTotalBytes));
                // Share of used bytes in used plus available bytes: 200 MB used with 800 MB
                // available gives 0.2.
                progressPercentage = (float) usedMemory / (float) (spaceTotalBytes + usedMemory);
                // A small non-zero share is raised by 0.05 so it stays visible, turning 0.02 into
                // 0.07; zero usage stays at 0.
                if (usedMemory != 0 && progressPercentage < 0.1) {
                    progressPercentage = (float) (0.05 + progressPercentage);
                }
            } else if (limitType == 1) {
                Resources res = getResources();
                int index = PreferenceStore.getInstance(activity).getFileLimitIndex();
                int[] numbers = res.getIntArray(R.array.file_num_array);
                // The stored index picks the limit from file_num_array; an index outside the array
                // throws and is logged by the catch below.
                int value = numbers[index];
                usedInfoText.setText(res.getQuantityString(R.plurals.file_count, usedFiles, usedFiles));
                freeInfoText.setText(res.getQuantityString(R.plurals.file_count, value, value));
                // Only going over the limit shows the full bar. Exactly at the limit gives 1.0 and
                // the normal split, and 4 files against a limit of 20 give 0.2.
                if (usedFiles > value) {
                    used100Percent = true;
                } else {
                    progressPercentage = (float) usedFiles / (float) (value);
                    if (usedFiles != 0 && progressPercentage < 0.1) {
                        progressPercentage = (float) (0.05 + progressPercentage);
                    }
                }
            } else {
                Resources res = this.getResources();
                int index = PreferenceStore.getInstance(activity).getSpaceLimitIndex();
                String[] valuesMb = res.getStringArray(R.array.space_array_mb);
                String mbValue = valuesMb[index];
                // The byte limit is read as an int from an array parallel to the megabyte labels,
                // using the same index.
                int bytesValue = res.getIntArray(R.array.space_array_b)[index];
                usedInfoText.setText(CommonUtils.formatFileSize(usedMemory));
                freeInfoText.setText(getString(R.string.mb_limit, mbValue));
                // 5 MB used under a 10 MB limit gives 0.5; anything over the limit shows the full
                // bar.
                if (usedMemory > bytesValue) {
                    used100Percent = true;
                } else {
                    progressPercentage = (float) usedMemory / (float) bytesValue;
                    if (usedMemory != 0 && progressPercentage < 0.1) {
                        progressPercentage = (float) (0.05 + progressPercentage);
                    }
                }
            }
            updateProgressBars(progressPercentage, usedProgressLayout, freeProgressLayout, fullProgressLayout, used100Percent);
        } catch (Exception e) {
            // Any failure, such as a bad limit index, is logged, and the bar is left as it was.
            Logger.logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // received result from MemorySettingsActivity
        if (requestCode == 10131) {

            // if new values are provided then store them
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing extra yields -1 for that figure; without RESULT_OK the old cached
                // figures are kept.
                usedMemory = data.getLongExtra("USED_MEMORY", -1);
                usedFiles = data.getIntExtra("USED_FILES", -1);
            }

            // refresh display, reloading from disk if no values are cached
            refreshStorageInfo(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_stub, container, false);
        // Each view creation looks up a fresh stub, replacing the stub from any earlier view.
        this.viewStub = view.findViewById(R.id.fragmentViewStub);
        viewStub.setLayoutResource(R.layout.general_settings_fragment_new);
        if (resumed && !inflated) {
            //only inflate if the activity is already resumed, otherwise its done in onResume
            View inflated = viewStub.inflate();

            // bindViews runs before hideProgressBar, and hideProgressBar is what sets inflated to
            // true.
            bindViews(inflated);
            // Looks up the loading bar in the host layout rather than in the inflated content.
            hideProgressBar(view);

        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view has a new stub that has not been inflated yet.
        inflated = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing inflated here as well lets a fragment that is attached again inflate its next
        // stub.
        inflated = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Covers the first resume, when onCreateView skipped inflation because resumed was still
        // false.
        if (viewStub != null && !inflated) {
            View inflated = viewStub.inflate();

            bindViews(inflated);
            // getView may return null here; hideProgressBar still sets inflated in that case.
            hideProgressBar(getView());
        }
    }

    /**
     * Marks the stub as inflated, then hides the loading bar if the view contains one; the flag is
     * set even when view is null.
     */
    public void hideProgressBar(View view) {
        inflated = true;
        if(view != null) {
            ProgressBar progressBar = view.findViewById(R.id.inflateProgressbar);
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expects every looked-up button id to exist in the inflated content; a missing one makes
     * findViewById return null and setOnClickListener throw.
     */
    public final void bindViews(View contentView) {
        // bind view elements to their actions
        FrameLayout recordingsBtn = contentView.findViewById(R.id.btn_recordings);
        recordingsBtn.setOnClickListener(recordingsClickListener);
        FrameLayout storageBtn = contentView.findViewById(R.id.btn_storage);
        storageBtn.setOnClickListener( storageClickListener);
        LinearLayout callerIdBtn = contentView.findViewById(R.id.btn_caller_id);
        callerIdBtn.setOnClickListener( callerIdClickListener);
        LinearLayout rateBtn = contentView.findViewById(R.id.btn_rate);
        rateBtn.setOnClickListener( rateClickListener);
        LinearLayout shareBtn = contentView.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener( shareClickListener);
        LinearLayout contactBtn = contentView.findViewById(R.id.btn_contact);
        contactBtn.setOnClickListener( contactClickListener);

        // setup progress bar and storage-info layouts
        usedProgressLayout = contentView.findViewById(R.id.progress_used);
        freeProgressLayout = contentView.findViewById(R.id.progress_free);
        usedInfoText = contentView.findViewById(R.id.progress_used_info);
        freeInfoText = contentView.findViewById(R.id.progress_free_info);
        fullProgressLayout = contentView.findViewById(R.id.progress_full);
        // Runs only after both info texts are bound, because refreshStorageInfo returns early
        // without them; true forces a fresh count from disk.
        refreshStorageInfo(true);

        // setup ads button and layouts
        adsButton = contentView.findViewById(R.id.btn_ads);
        callerIdShadow = contentView.findViewById(R.id.btn_caller_id_sl);
        adsShadow = contentView.findViewById(R.id.btn_ads_sl);
        secondRowGap = contentView.findViewById(R.id.btns_second_row_gap);

        noAdGap1Layout = contentView.findViewById(R.id.no_ad_settings_gap_1);
        noAdGap2Layout = contentView.findViewById(R.id.no_ad_settings_gap_2);
        // Called after all six views it checks are bound; before that it would return without
        // changing the layout.
        updateAdLayout(this.getActivity());
    }


}

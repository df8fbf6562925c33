/*
 * Shows how much storage the recordings use and lets the user set an optional limit on them by
 * file count, total space or file age, saving each choice to PreferenceStore. onCreate takes the
 * usage passed in the intent extras (-1 means unknown), binds the views, then calls
 * loadResourceArrays, loadSettings, refreshUsage and updateUseLimitViews in that order, because
 * the later steps index the arrays with the saved option indices and read the usage fields. The
 * mode buttons, the seek bar and the step buttons all write through saveSetting and then redraw
 * through updateModeButtons and refreshProgressViews. A cleanup runs CleanupTask, and its callback
 * recounts usage and broadcasts a call-history refresh. Leaving by back or done returns the
 * current usage as the activity result.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumActivity;

import app.audio.FileCleaner;
import app.audio.MemorySettingsActionClickListener;
import app.audio.MemorySettingsOptionClickListener;
import app.audio.MemorySettingsToggleClickListener;
import app.audio.PreferenceStore;
import app.audio2.AnalyticsLogger;
import app.callrecorder.CommonUtils;
import app.callrecorder.ProgressDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.logging.Logger;

import java.io.File;

public class MemorySettingsActivity extends AppCompatActivity implements CleanupTask.CleanupCallback {

    /**
     * Set by loadSettings only when both the saved use-limit flag and the premium subscription are
     * true; after that, saveSetting(1, …) sets it from the checkbox alone.
     */
    public boolean limitEnabled;
    /**
     * Indices into fileCountLimits, spaceLimitBytes/spaceLimitLabelsMb and dayLimits. The one seek
     * bar's progress becomes whichever index belongs to the current mode.
     */
    public int fileLimitIndex, spaceLimitIndex, ageLimitIndex;
    /**
     * 1 = file count, 2 = space, 3 = age. Any other value leaves the mode buttons and step labels
     * untouched and, with the limit on, draws no progress state.
     */
    public int limitMode;
    /**
     * Display strings rebuilt by refreshUsage from usedMemory and usedFileCount.
     */
    public String usedMemoryText;
    public String fileCountText;
    /**
     * Both hold -1 when the caller passed no usage. refreshUsage treats -1 as a request to recount
     * the files.
     */
    public int usedFileCount;
    public long usedMemory;

    public TextView limitDesc, limitDescValue, limitDescSubtitle;
    public CheckBox useLimitCheck;
    public TextView useLimitTitle, useLimitSubtitle;
    public FrameLayout fileCountButton, spaceButton, ageButton;
    public TextView fileCountLabel, spaceLabel, ageLabel;
    public TextView stepLabel1, stepLabel2, stepLabel3, stepLabel4, stepLabel5, stepLabel6;
    public SeekBar limitSeekBar;
    public LinearLayout noLimitLayout;

    public FrameLayout progressUsed, progressGap, progressFree;
    public LinearLayout progressWithLimitLayout;
    public FrameLayout progressUsedLimit, progressFreeLimit, progressFullLimit;
    public FrameLayout progressUsedInfoCircle, progressFullInfoCircle;
    public TextView progressUsedInfoText;
    public FrameLayout progressNoLimitInfoCircle, progressLimitInfoCircle;
    public TextView progressLimitInfoText, progressFreeInfoText;
    public LinearLayout capacityError;
    public FrameLayout coverUseLimitLayout;
    public TextView upgradeHyperlink;

    /**
     * Loaded from resources. updateStepLabels reads entries 0 to 5 of each array, so each needs at
     * least six. spaceLimitBytes is matched index for index with spaceLimitLabelsMb, and because
     * it is an int array it is widened to long before being compared with usedMemory.
     */
    public int[] fileCountLimits;
    public String[] spaceLimitLabelsMb;
    public int[] spaceLimitBytes;
    public int[] dayLimits;

    public View.OnClickListener optionClickListener = this::onModeButtonClick;
    public View.OnClickListener stepClickListener = this::onStepButtonClick;
    public View.OnClickListener cleanupClickListener = new MemorySettingsOptionClickListener(this);
    /**
     * Registered in onCreate for "refresh_capacity_info_broadcast" and unregistered in onDestroy.
     */
    public BroadcastReceiver capacityRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("Capacity info refresh message received!");
            // Forces a recount, because the files may have changed while the cached usage stayed
            // the same.
            MemorySettingsActivity.this.refreshUsage(true);
            MemorySettingsActivity.this.refreshProgressViews();
        }
    };

    /**
     * Both upgrade entry points lead to the same place: openPremium.
     */
    public void onUpgradeButtonClick(View view) {
        this.openPremium();
    }

    public void onUpgradeLinkClick(View view) {
        this.openPremium();
    }

    /**
     * The mode is set before updateModeButtons runs, so if moving the seek bar fires its listener,
     * the listener sees the new mode. saveSetting(2, n) then saves the mode itself.
     */
    private void onModeButtonClick(View view) {
        if (view.getId() == R.id.btn1) {
            this.limitMode = 1;
            this.updateModeButtons();
            this.refreshProgressViews();
            this.saveSetting(2, 1);
        } else if (view.getId() == R.id.btn2) {
            this.limitMode = 2;
            this.updateModeButtons();
            this.refreshProgressViews();
            this.saveSetting(2, 2);
        } else if (view.getId() == R.id.btn3) {
            this.limitMode = 3;
            this.updateModeButtons();
            this.refreshProgressViews();
            this.saveSetting(2, 3);
        }
    }

    /**
     * Moves the seek bar by one step inside 0..max. For example, at max the plus button returns at
     * once. The saving is left to the seek bar listener, which fires on setProgress.
     */
    private void onStepButtonClick(View view) {
        int value = this.limitSeekBar.getProgress();
        if (view.getId() == R.id.btn_step_minus) {
            if (value == 0) {
                return;
            }

            value--;
            this.limitSeekBar.setProgress(value);
        } else if (view.getId() == R.id.btn_step_plus) {
            if (value == this.limitSeekBar.getMax()) {
                return;
            }

            value++;
            this.limitSeekBar.setProgress(value);
        }
    }

    /**
     * Shows a progress dialog and then starts CleanupTask on the default recording location. The
     * dialog's tag must match the one onCleanupFinished searches for, or the dialog is never
     * dismissed.
     */
    public void onCleanupClick(View view) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragmentManager != null) {
            try {
                ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(R.string.please_wait, R.string.cleanup_progress, true, false);
                progressDialog.show(fragmentManager, "cleanup_progress_dialog");
            } catch (IllegalStateException e) {

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        PreferenceStore prefs = PreferenceStore.getInstanceWithContext(this);
        String baseDir = prefs.getDefaultLocation();
        CleanupTask task = new CleanupTask(this, baseDir, this);
        Void[] cleanupParams = new Void[]{null, null};
        task.execute(cleanupParams);
    }

    /**
     * Returns RESULT_OK with the current usage, the same as onBackPressed, so the caller gets the
     * latest counts.
     */
    private void onDoneClick(View view) {
        Intent result = new Intent();
        result.putExtra("USED_MEMORY", this.usedMemory);
        result.putExtra("USED_FILES", this.usedFileCount);
        this.setResult(RESULT_OK, result);
        this.finish();
    }

    /**
     * saveSetting(1, …) reads the checkbox itself; its second argument plays no part in that
     * branch. The redraw then uses the new limitEnabled.
     */
    private void onUseLimitChecked(CompoundButton button, boolean checked) {
        this.saveSetting(1, 0);
        this.updateUseLimitViews();
    }

    public final void loadSettings() {
        // A non-premium user always sees the limit as off here, even when the saved flag is true.
        this.limitEnabled = PreferenceStore.getInstanceWithContext(this).isUseMemoryLimit() && PreferenceStore.getInstanceWithContext(this).isPremiumSubscribed();
        this.limitMode = PreferenceStore.getInstanceWithContext(this).getMemoryLimitType();
        this.fileLimitIndex = PreferenceStore.getInstanceWithContext(this).getFileNumberLimitOption();
        this.spaceLimitIndex = PreferenceStore.getInstanceWithContext(this).getFileSizeLimitOption();
        this.ageLimitIndex = PreferenceStore.getInstanceWithContext(this).getFileDateLimitOption();
    }

    /**
     * Must run before anything that indexes these arrays, which means before updateUseLimitViews
     * and refreshProgressViews.
     */
    public final void loadResourceArrays() {
        this.fileCountLimits = this.getResources().getIntArray(R.array.file_num_array);
        this.spaceLimitLabelsMb = this.getResources().getStringArray(R.array.space_array_mb);
        this.spaceLimitBytes = this.getResources().getIntArray(R.array.space_array_b);
        this.dayLimits = this.getResources().getIntArray(R.array.day_array);
    }

    public final void updateUseLimitViews() {
        // During onCreate this runs before the checked-change listener is attached, so setting the
        // initial state saves nothing. Later calls pass the value the checkbox already holds, so
        // no change event fires.
        this.useLimitCheck.setChecked(this.limitEnabled);

        int ye = ContextCompat.getColor(this, R.color.general_settings_yellow);
        int color_black = ContextCompat.getColor(this, R.color.settings_black);
        this.useLimitTitle.setTextColor(this.limitEnabled ? ye : color_black);

        int color_subtitle = ContextCompat.getColor(this, R.color.general_settings_details_subtitle);
        int color_blackTrans = ContextCompat.getColor(this,  R.color.settings_black_transparent);
        this.useLimitSubtitle.setTextColor(this.limitEnabled ? color_subtitle : color_blackTrans);
        if (PreferenceStore.getInstanceWithContext(this).isPremiumSubscribed()) {
            this.coverUseLimitLayout.setVisibility(View.GONE);
            this.upgradeHyperlink.setVisibility(View.GONE);
        } else {
            // Non-premium users: the cover layout takes the taps and leads to the upgrade screen
            this.coverUseLimitLayout.setOnClickListener(new MemorySettingsActionClickListener(this));
            this.coverUseLimitLayout.setVisibility(View.VISIBLE);
            // The underline flag is ORed into the existing paint flags, so the ones already set
            // are kept.
            this.upgradeHyperlink.setPaintFlags(this.upgradeHyperlink.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
            this.upgradeHyperlink.setClickable(true);
            this.upgradeHyperlink.setOnClickListener(new MemorySettingsToggleClickListener(this));
            this.upgradeHyperlink.setVisibility(View.VISIBLE);
        }

        this.updateModeButtons();
        this.refreshProgressViews();
    }

    public final void refreshUsage(boolean mandatory) {
        try {
            // Recount the recordings only when forced or when no usage was passed in
            if (mandatory || this.usedMemory == -1L || this.usedFileCount == -1) {
                PreferenceStore persist = PreferenceStore.getInstanceWithContext(this);
                String defaultLocation = persist.getDefaultLocation();
                FileCleaner fileCleaner = new FileCleaner(defaultLocation, this);
                File[] list;
                int count = 0;
                // Reset before summing so that a recount never adds to the old total.
                this.usedMemory = 0L;
                list = fileCleaner.listRecordingFiles();
                if (list != null) {
                    for (File f : list) {
                        this.usedMemory += f.length();
                    }
                }

                // The count stays 0 when the listing is null or empty.
                if (list != null && list.length > 0) {
                    count = list.length;
                }
                this.usedFileCount = count;
            }

            String itemString = CommonUtils.formatFileSize(usedMemory);
            this.usedMemoryText = this.getString(R.string.memory_used, itemString);

            Resources res = this.getResources();
            int id = R.plurals.file_count;
            int quantity = usedFileCount;
            // The quantity is passed twice: once to pick the plural form and once as the format
            // argument.
            this.fileCountText = res.getQuantityString(id, quantity, quantity);

            long available = CommonUtils.getAvailableStorageBytes();

            itemString = CommonUtils.formatFileSize(available);
            String freeSpaceText = this.getString(R.string.memory_free, itemString);
            this.progressFreeInfoText.setText(freeSpaceText);
            FrameLayout frameLayout = this.progressGap;
            // The gap segment is hidden when no space is used.
            int visibility = usedMemory == 0L ? View.GONE : View.VISIBLE;
            frameLayout.setVisibility(visibility);

            // The fraction is used / (free + used) of the device space. Example: 10 MB used with
            // 990 MB free gives 0.01, which the next step raises to 0.06; 100 MB used with 900 MB
            // free gives 0.1 and is left unchanged.
            float used = (float)usedMemory / (available + usedMemory);
            // Keep a small non-zero usage visible on the bar
            if ((usedMemory != 0L) && (used < 0.1)) {
                used = (float) (used + 0.05);
            }
            this.setProgressWeights(used, this.progressUsed, this.progressFree);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Highlights the selected mode button, greys out the other two, moves the seek bar to that
     * mode's saved index and shows its value in the large limit text. Example: in mode 2 with
     * spaceLimitIndex 3, the text reads spaceLimitLabelsMb[3] with "MB".
     */
    public final void updateModeButtons() {
        int color_black = ContextCompat.getColor(this, R.color.settings_black);

        int disabledTextColor =ContextCompat.getColor(this, R.color.storage_button_disabled_text);
        if (this.limitMode == 1) {
            this.fileCountButton.setBackground(ContextCompat.getDrawable(this, R.drawable.time_picker_button_default));
            this.fileCountLabel.setTextColor(color_black);
            // If the progress changes, the seek bar listener fires and saves this same index back,
            // along with the mode.
            this.limitSeekBar.setProgress(fileLimitIndex);
            String limitString = String.valueOf(this.fileCountLimits[fileLimitIndex]);
            this.setLimitText(limitString, "#", this.getString(R.string.memory_limit));
            this.spaceButton.setBackground(ContextCompat.getDrawable(this, R.drawable.storage_button_disabled_bg));
            this.spaceLabel.setTextColor(disabledTextColor);
            this.ageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.storage_button_disabled_bg));
            this.ageLabel.setTextColor(disabledTextColor);
        } else if (this.limitMode == 2) {
            this.spaceButton.setBackground(ContextCompat.getDrawable(this, R.drawable.time_picker_button_default));
            this.spaceLabel.setTextColor(color_black);
            this.limitSeekBar.setProgress(spaceLimitIndex);
            this.setLimitText(this.spaceLimitLabelsMb[spaceLimitIndex], "MB", this.getString(R.string.memory_limit));
            this.fileCountButton.setBackground(ContextCompat.getDrawable(this, R.drawable.storage_button_disabled_bg));
            this.fileCountLabel.setTextColor(disabledTextColor);
            this.ageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.storage_button_disabled_bg));
            this.ageLabel.setTextColor(disabledTextColor);
        } else if (this.limitMode == 3) {
            this.ageButton.setBackground(ContextCompat.getDrawable(this, R.drawable.time_picker_button_default));
            this.ageLabel.setTextColor(color_black);
            this.limitSeekBar.setProgress(ageLimitIndex);
            String limitString = String.valueOf(this.dayLimits[this.ageLimitIndex]);
            this.setLimitText(limitString, this.getString(R.string.days), this.getString(R.string.max_age));
            this.fileCountButton.setBackground(ContextCompat.getDrawable(this, R.drawable.storage_button_disabled_bg));
            this.fileCountLabel.setTextColor(disabledTextColor);
            this.spaceButton.setBackground(ContextCompat.getDrawable(this, R.drawable.storage_button_disabled_bg));
            this.spaceLabel.setTextColor(disabledTextColor);
        }

        // The step labels are refreshed for every mode, including a value none of the branches
        // handle.
        this.updateStepLabels(this.limitMode);
    }

    /**
     * Sent on the local broadcast bus only, so it reaches receivers in this app process.
     */
    public final void broadcastStartPurchase(Context context) {
        Logger.d("Broadcasting start purchase message");
        Intent intent = new Intent("start_purchase_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void broadcastRefreshCallHistory() {
        Logger.d("Broadcasting refresh call history message");
        Intent intent = new Intent("refresh_call_history_broadcast");
        // The extra asks listeners to clear any expanded item while they reload.
        intent.putExtra("clear_expanded_item_extra", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Picks one of three displays. With the limit off it shows the plain usage and "no limit". In
     * age mode it shows the same bar plus the maximum age, since age gives no capacity fraction.
     * In count or space mode it shows the bar against the limit.
     */
    public final void refreshProgressViews() {
        if (!this.limitEnabled) {
            this.progressWithLimitLayout.setVisibility(View.GONE);
            this.noLimitLayout.setVisibility(View.VISIBLE);
            this.progressFullInfoCircle.setVisibility(View.GONE);
            this.progressUsedInfoCircle.setVisibility(View.VISIBLE);
            this.progressUsedInfoText.setText(this.usedMemoryText);
            this.progressLimitInfoCircle.setVisibility(View.GONE);
            this.progressNoLimitInfoCircle.setVisibility(View.VISIBLE);
            this.progressLimitInfoText.setText(R.string.no_limit);
            this.capacityError.setVisibility(View.GONE);
        } else if (this.limitMode != 1 && this.limitMode != 2) {
            if (this.limitMode == 3) {
                this.progressWithLimitLayout.setVisibility(View.GONE);
                this.noLimitLayout.setVisibility(View.VISIBLE);
                this.progressUsedInfoText.setText(this.usedMemoryText);
                this.progressLimitInfoCircle.setVisibility(View.GONE);
                this.progressNoLimitInfoCircle.setVisibility(View.VISIBLE);
                // The day count is passed as the format argument of the max-file-age string.
                String maxLimit = this.getString(R.string.max_file_age, dayLimits[this.ageLimitIndex]);
                this.progressLimitInfoText.setText(maxLimit);
                this.progressFullInfoCircle.setVisibility(View.GONE);
                this.progressUsedInfoCircle.setVisibility(View.VISIBLE);
                this.capacityError.setVisibility(View.GONE);
            }
        } else {
            this.noLimitLayout.setVisibility(View.GONE);
            this.progressWithLimitLayout.setVisibility(View.VISIBLE);
            if (this.limitMode == 1) {
                this.progressUsedInfoText.setText(this.fileCountText);
            } else {
                this.progressUsedInfoText.setText(this.usedMemoryText);
            }
            this.progressNoLimitInfoCircle.setVisibility(View.GONE);
            this.progressLimitInfoCircle.setVisibility(View.VISIBLE);
            // Both limits are looked up whatever the mode, so both saved indices must be within
            // their arrays.
            int fileNumLimit = this.fileCountLimits[this.fileLimitIndex];
            int spaceLimit = this.spaceLimitBytes[this.spaceLimitIndex];

            if (this.limitMode == 1) {
                String filenumLimitStr = this.getString(R.string.limited_to_files, fileNumLimit);
                this.progressLimitInfoText.setText(filenumLimitStr);
            } else {
                String spaceLimitStr =this.getString(R.string.limited_to_space, this.spaceLimitLabelsMb[this.spaceLimitIndex]);
                this.progressLimitInfoText.setText(spaceLimitStr);
            }

            // Only strictly over the limit counts as full. Example: with a limit of 100 files, 120
            // files shows the full bar and the capacity error, while exactly 100 draws a complete
            // bar without the error.
            if ((this.limitMode == 1 && this.usedFileCount > fileNumLimit) || (this.limitMode == 2 && this.usedMemory > (long)spaceLimit)) {
                this.progressUsedLimit.setVisibility(View.GONE);
                this.progressFreeLimit.setVisibility(View.GONE);
                this.progressFullLimit.setVisibility(View.VISIBLE);
                this.progressUsedInfoCircle.setVisibility(View.GONE);
                this.progressFullInfoCircle.setVisibility(View.VISIBLE);
                this.capacityError.setVisibility(View.VISIBLE);
            } else {
                float used;
                if (this.limitMode == 1) {
                    // Example: 5 files against a limit of 100 gives 0.05, which becomes 0.10 so
                    // the segment stays visible. Because this branch runs only at or under the
                    // limit, the fraction starts at 1 or less.
                    used = (float)this.usedFileCount / (float)fileNumLimit;
                    if ((this.usedFileCount != 0) && (used < 0.1)) {
                        used = (float) (used + 0.05);
                    }
                } else {
                    used = (float)this.usedMemory / (float)spaceLimit;
                    if ((this.usedMemory != 0L) && (used < 0.1)) {
                        used = (float) (used + 0.05);
                    }
                }

                this.setProgressWeights(used, this.progressUsedLimit, this.progressFreeLimit);
                this.progressFullLimit.setVisibility(View.GONE);
                this.progressUsedLimit.setVisibility(View.VISIBLE);
                this.progressFreeLimit.setVisibility(View.VISIBLE);
                this.progressFullInfoCircle.setVisibility(View.GONE);
                this.progressUsedInfoCircle.setVisibility(View.VISIBLE);
                this.capacityError.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both segments get width 0 and a MATCH_PARENT height (-1), so their widths come only from
     * their weights, and the weights add up to 1.
     */
    public final void setProgressWeights(float used, FrameLayout progressItem1, FrameLayout progressItem2) {
        float free = 1.0F - used;
        progressItem1.setLayoutParams(new LinearLayout.LayoutParams(0, -1, used));
        progressItem2.setLayoutParams(new LinearLayout.LayoutParams(0, -1, free));
    }

    /**
     * Fills the large value, its unit and the caption below it.
     */
    public final void setLimitText(String value, String desc, String descSt) {
        this.limitDesc.setText(value);
        this.limitDescValue.setText(desc);
        this.limitDescSubtitle.setText(descSt);
    }

    /**
     * The six labels always show the first six entries of the array for the given mode, matching
     * seek bar positions 0 to 5.
     */
    public final void updateStepLabels(int limitMode) {
        if (limitMode == 1) {
            this.stepLabel1.setText(String.valueOf(this.fileCountLimits[0]));
            this.stepLabel2.setText(String.valueOf(this.fileCountLimits[1]));
            this.stepLabel3.setText(String.valueOf(this.fileCountLimits[2]));
            this.stepLabel4.setText(String.valueOf(this.fileCountLimits[3]));
            this.stepLabel5.setText(String.valueOf(this.fileCountLimits[4]));
            this.stepLabel6.setText(String.valueOf(this.fileCountLimits[5]));
        } else if (limitMode == 2) {
            this.stepLabel1.setText(this.spaceLimitLabelsMb[0]);
            this.stepLabel2.setText(this.spaceLimitLabelsMb[1]);
            this.stepLabel3.setText(this.spaceLimitLabelsMb[2]);
            this.stepLabel4.setText(this.spaceLimitLabelsMb[3]);
            this.stepLabel5.setText(this.spaceLimitLabelsMb[4]);
            this.stepLabel6.setText(this.spaceLimitLabelsMb[5]);
        } else if (limitMode == 3) {
            this.stepLabel1.setText(String.valueOf(this.dayLimits[0]));
            this.stepLabel2.setText(String.valueOf(this.dayLimits[1]));
            this.stepLabel3.setText(String.valueOf(this.dayLimits[2]));
            this.stepLabel4.setText(String.valueOf(this.dayLimits[3]));
            this.stepLabel5.setText(String.valueOf(this.dayLimits[4]));
            this.stepLabel6.setText(String.valueOf(this.dayLimits[5]));
        }

    }

    /**
     * union picks the setting: 1 the use-limit flag from the checkbox, 2 the mode from limitMode,
     * and 3 to 5 the file, space or age index from the seek bar's current progress. Each branch
     * updates the field as well as the store, so the redraws that follow read the new value. Any
     * other union value does nothing.
     */
    public final void saveSetting(int union, int limitMode) {
        int value = this.limitSeekBar.getProgress();
        if (union == 1) {
            PreferenceStore.getInstanceWithContext(this).setUseMemoryLimit(this.useLimitCheck.isChecked());
            this.limitEnabled = this.useLimitCheck.isChecked();
        } else if (union == 2) {
            PreferenceStore.getInstanceWithContext(this).setMemoryLimitType(limitMode);
            this.limitMode = limitMode;
        } else if (union == 3) {
            PreferenceStore.getInstanceWithContext(this).setFileNumberLimitOption(value);
            this.fileLimitIndex = value;
        } else if (union == 4) {
            PreferenceStore.getInstanceWithContext(this).setFileSizeLimitOption(value);
            this.spaceLimitIndex = value;
        } else if (union == 5) {
            PreferenceStore.getInstanceWithContext(this).setFileDateLimitOption(value);
            this.ageLimitIndex = value;
        }
    }

    /**
     * The request code 10151 is the one onActivityResult checks.
     */
    public final void openPremium() {
        AnalyticsLogger.logEvent(this.getApplicationContext(), "upgrade_memorysetting_clicked");
        String caller = "MemorySettingsActivity";
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("caller_class_key", caller);
        this.startActivityForResult(intent, 10151);
    }

    @Override
    public void onCleanupFinished(CleanupTask task) {
        this.refreshUsage(true);
        this.refreshProgressViews();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragmentManager != null) {
            Fragment progressDialog = fragmentManager.findFragmentByTag("cleanup_progress_dialog");
            if (progressDialog instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment)progressDialog).dismissAllowingStateLoss();
            }
        }

        broadcastRefreshCallHistory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the premium screen broadcasts the start-purchase message and
        // closes this screen. Any other result leaves it open.
        if(requestCode == 10151 && resultCode == RESULT_OK) {
            this.broadcastStartPurchase(this);
            this.finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Sets the result before the back handling goes ahead, so the caller always gets the
        // latest usage.
        Intent result = new Intent();
        result.putExtra("USED_MEMORY", this.usedMemory);
        result.putExtra("USED_FILES", this.usedFileCount);
        this.setResult(RESULT_OK, result);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default result stays RESULT_CANCELED until done or back replaces it.
        this.setResult(RESULT_CANCELED);
        this.setContentView(R.layout.memory_settings_activity);

        // -1 marks usage as unknown, which makes refreshUsage(false) count the files.
        long gaugeBase = -1L;
        int filesBase = -1;
        Bundle extras = this.getIntent().getExtras();
        if(extras != null) {
            this.usedMemory = extras.getLong("USED_MEMORY", gaugeBase);
            this.usedFileCount = extras.getInt("USED_FILES", filesBase);
        } else {
            this.usedMemory = gaugeBase;
            this.usedFileCount = filesBase;
        }

        LinearLayout backButton = this.findViewById(R.id.back);
        backButton.setOnClickListener(this::onDoneClick);

        this.useLimitCheck = this.findViewById(R.id.use_limit_check);

        this.useLimitCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings);

        this.useLimitTitle = this.findViewById(R.id.use_limit_check_title);
        this.useLimitSubtitle = this.findViewById(R.id.use_limit_check_subtitle);

        this.fileCountButton = this.findViewById(R.id.btn1);
        this.fileCountButton.setOnClickListener(this.optionClickListener);
        this.spaceButton = this.findViewById(R.id.btn2);
        this.spaceButton.setOnClickListener(this.optionClickListener);
        this.ageButton = this.findViewById(R.id.btn3);
        this.ageButton.setOnClickListener(this.optionClickListener);
        this.fileCountLabel = this.findViewById(R.id.tv1);
        this.spaceLabel = this.findViewById(R.id.tv2);
        this.ageLabel = this.findViewById(R.id.tv3);
        this.limitDesc = this.findViewById(R.id.limit_desc);
        this.limitDescValue = this.findViewById(R.id.limit_desc_pt2);
        this.limitDescSubtitle = this.findViewById(R.id.limit_desc_subtitle);
        this.limitSeekBar = this.findViewById(R.id.seek_bar);
        this.stepLabel1 = this.findViewById(R.id.tv_step1);
        this.stepLabel2 = this.findViewById(R.id.tv_step2);
        this.stepLabel3 = this.findViewById(R.id.tv_step3);
        this.stepLabel4 = this.findViewById(R.id.tv_step4);
        this.stepLabel5 = this.findViewById(R.id.tv_step5);
        this.stepLabel6 = this.findViewById(R.id.tv_step6);
        this.noLimitLayout = this.findViewById(R.id.progress_layout_no_limit);
        this.progressUsed = this.findViewById(R.id.progress_used);
        this.progressGap = this.findViewById(R.id.progress_gap);
        this.progressFree = this.findViewById(R.id.progress_free);
        this.progressWithLimitLayout = this.findViewById(R.id.progress_layout_with_limit);
        this.progressUsedLimit = this.findViewById(R.id.progress_used_limit);
        this.progressFreeLimit = this.findViewById(R.id.progress_free_limit);
        this.progressFullLimit = this.findViewById(R.id.progress_full_limit);
        this.progressUsedInfoCircle = this.findViewById(R.id.progress_used_info_circle);
        this.progressFullInfoCircle = this.findViewById(R.id.progress_full_info_circle);
        this.progressUsedInfoText = this.findViewById(R.id.progress_used_info_text);
        this.progressNoLimitInfoCircle = this.findViewById(R.id.progress_no_limit_info_circle);
        this.progressLimitInfoCircle = this.findViewById(R.id.progress_limit_info_circle);
        this.progressLimitInfoText = this.findViewById(R.id.progress_limit_info_text);
        this.progressFreeInfoText = this.findViewById(R.id.progress_free_info_text);
        this.capacityError = this.findViewById(R.id.capacity_error);
        this.coverUseLimitLayout = this.findViewById(R.id.cover_use_limit_layout);
        this.upgradeHyperlink = this.findViewById(R.id.upgrade_hyperlink);

        // The order matters: the arrays and settings must exist before the views index them, and
        // usage must be known before the progress views show it.
        this.loadResourceArrays();
        this.loadSettings();
        this.refreshUsage(false);
        this.updateUseLimitViews();
        // Attached only after updateUseLimitViews, so the initial setChecked writes nothing to
        // preferences.
        this.useLimitCheck.setOnCheckedChangeListener(this::onUseLimitChecked);
        this.limitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (MemorySettingsActivity.this.limitMode == 1) {
                    // The index is saved before refreshProgressViews, so the bar and the
                    // over-limit check use the new limit.
                    MemorySettingsActivity.this.saveSetting(3, 0);
                    MemorySettingsActivity.this.saveSetting(2, 1);
                    String limitString = String.valueOf(MemorySettingsActivity.this.fileCountLimits[progress]);
                    MemorySettingsActivity.this.setLimitText(limitString, "#", MemorySettingsActivity.this.getString(R.string.memory_limit));
                    MemorySettingsActivity.this.refreshProgressViews();
                } else if (MemorySettingsActivity.this.limitMode == 2) {
                    MemorySettingsActivity.this.saveSetting(4, 0);
                    MemorySettingsActivity.this.saveSetting(2, 2);
                    MemorySettingsActivity.this.setLimitText(MemorySettingsActivity.this.spaceLimitLabelsMb[progress], "MB", MemorySettingsActivity.this.getString(R.string.memory_limit));
                    MemorySettingsActivity.this.refreshProgressViews();
                } else if (MemorySettingsActivity.this.limitMode == 3) {
                    MemorySettingsActivity.this.saveSetting(5, 0);
                    MemorySettingsActivity.this.saveSetting(2, 3);
                    String limitString = String.valueOf(MemorySettingsActivity.this.dayLimits[progress]);
                    MemorySettingsActivity.this.setLimitText(limitString, MemorySettingsActivity.this.getString(R.string.days), MemorySettingsActivity.this.getString(R.string.max_age));
                    MemorySettingsActivity.this.refreshProgressViews();
                }

            }
        });

        // The minus and plus buttons share one listener, which tells them apart by view id.
        FrameLayout stepMinusButton = this.findViewById(R.id.btn_step_minus);
        stepMinusButton.setOnClickListener(this.stepClickListener);
        FrameLayout stepPlusButton = this.findViewById(R.id.btn_step_plus);
        stepPlusButton.setOnClickListener(this.stepClickListener);
        LinearLayout cleanupButton = this.findViewById(R.id.btn_cleanup);
        cleanupButton.setOnClickListener(this.cleanupClickListener);
        // Paired with the unregister in onDestroy. Refresh messages sent while this activity
        // exists trigger a forced recount.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.capacityRefreshReceiver, new IntentFilter("refresh_capacity_info_broadcast"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver so it no longer updates this activity's views once the activity is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.capacityRefreshReceiver);
    }
}

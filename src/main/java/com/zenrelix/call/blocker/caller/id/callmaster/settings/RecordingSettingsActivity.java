/*
 * Shows the call-recording settings and writes every user change straight to PreferenceStore.
 * onCreate inflates the layout and loads each stored value into its control before attaching that
 * control's listener: the record-calls, widget and gain checkboxes, the gain seek bar, the quality
 * circle, and the audio source and format spinners. Checkbox handlers save the flag and recolor
 * the matching labels through tintLabels. The spinner listeners depend on two static counters,
 * reset in onResume, to skip the selection callback that setup produces.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.audio.PreferenceStore;
import app.audio.RecordingAutoGainSwitchListener;
import app.audio.RecordingEnableSwitchListener;
import app.audio.RecordingOptionSwitchListener;
import app.audio.RecordingSeekBarListener;
import app.audio.RecordingSettingsClickListenerA;
import app.audio.RecordingSettingsClickListenerB;
import app.audio.RecordingSettingsClickListenerC;
import app.audio.RecordingSettingsClickListenerD;
import app.audio.RecordingSettingsClickListenerE;
import app.audio.RecordingSettingsClickListenerF;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import io.feeeei.circleseekbar.CircleSeekBar;

public class RecordingSettingsActivity extends AppCompatActivity {

    /**
     * Quality picker whose accepted positions are 0 to 3. Position 4 is not saved and is sent back
     * to 0 in onQualityChanged.
     */
    public CircleSeekBar qualitySeekBar;
    public TextView qualityDesc;
    /**
     * Overwritten by loadSettings before it is read, so the initial 3 is never shown. It is used
     * only to set the quality text once in onCreate.
     */
    public int currentQuality = 3;
    public Spinner audioSourceSpinner;
    public Spinner audioFormatSpinner;
    public TextView recordingCheckTitle;
    public TextView recordingCheckSubtitle;
    public TextView widgetTitle;
    public TextView widgetDesc;
    public TextView gainCheckTitle;
    public TextView gainCheckSubtitle;
    public SeekBar gainSeekBar;
    public TextView gainDesc;
    /**
     * Made visible over the gain level controls while audio gain is off, and set to GONE while it
     * is on.
     */
    public FrameLayout coverGainLevel;
    // The first selection callback after resume comes from the initial setup, not the user.
    public static int sourceSelectionCount = 0;
    /**
     * Same skip-first guard for the format spinner. Both counters are static, so every instance of
     * this activity shares them.
     */
    public static int formatSelectionCount = 0;

    public CompoundButton.OnCheckedChangeListener recordingCheckListener = new RecordingEnableSwitchListener(this);
    public CompoundButton.OnCheckedChangeListener widgetCheckListener = new RecordingAutoGainSwitchListener(this);
    public CompoundButton.OnCheckedChangeListener gainCheckListener = new RecordingOptionSwitchListener(this);
    /**
     * Saves every progress change as the gain level, including changes made by the step buttons
     * through setProgress. It shows the value times ten, so progress 7 reads "70".
     */
    public SeekBar.OnSeekBarChangeListener gainSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            PreferenceStore prefs = PreferenceStore.getInstanceWithContext(RecordingSettingsActivity.this);
            prefs.setAudioGainLevel(progress);

            gainDesc.setText(Integer.valueOf(progress * 10).toString());
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    public AdapterView.OnItemSelectedListener audioSourceListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            // The counter stops at 1, so the first callback is only counted and every later
            // callback is saved.
            if(sourceSelectionCount < 1) {
                ++sourceSelectionCount;
            }
            else {
                // Maps the selected row to its stored value through the parallel
                // audio_source_values array. For example, row 2 saves values[2], not 2.
                int pos = audioSourceSpinner.getSelectedItemPosition();
                int[] values = getResources().getIntArray(R.array.audio_source_values);
                int audioSourceValue = values[pos];
                PreferenceStore prefs = PreferenceStore.getInstanceWithContext(RecordingSettingsActivity.this);
                prefs.setAudioSource(audioSourceValue);
            }
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };
    public AdapterView.OnItemSelectedListener audioFormatListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            if(formatSelectionCount < 1) {
                ++formatSelectionCount;
            }
            else {
                // loadSettings selects the format row by using the stored value itself as the
                // index. So a saved value returns to the same row only while
                // audio_format_values[i] equals i.
                int pos = audioFormatSpinner.getSelectedItemPosition();
                int[] values = getResources().getIntArray(R.array.audio_format_values);
                int audioFormatValue = values[pos];
                PreferenceStore prefs = PreferenceStore.getInstanceWithContext(RecordingSettingsActivity.this);
                prefs.setAudioFormat(audioFormatValue);
            }
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };
    public CircleSeekBar.OnSeekBarChangeListener qualitySeekListener = new RecordingSeekBarListener(this);
    public View.OnClickListener stepClickListener = new RecordingSettingsClickListenerA(this);

    /**
     * Saves the record-calls flag and recolors its labels. The widget and gain handlers below
     * follow the same pattern for their own preference and labels.
     */
    public void onRecordingToggled(CompoundButton buttonView, boolean isChecked) {
        PreferenceStore prefs = PreferenceStore.getInstanceWithContext(this);
        prefs.setRecordCalls(isChecked);
        this.tintLabels(this.recordingCheckTitle, this.recordingCheckSubtitle, isChecked);
    }

    public void onWidgetToggled(CompoundButton buttonView, boolean isChecked) {
        PreferenceStore prefs = PreferenceStore.getInstanceWithContext(this);
        prefs.setRecordingWidget(isChecked);
        this.tintLabels(this.widgetTitle, this.widgetDesc, isChecked);
    }

    public void onGainToggled(CompoundButton buttonView, boolean isChecked) {
        PreferenceStore prefs = PreferenceStore.getInstanceWithContext(this);
        prefs.setUseAudioGain(isChecked);
        this.tintLabels(this.gainCheckTitle, this.gainCheckSubtitle, isChecked);
        // The cover appears when gain is turned off and disappears when it is turned on.
        this.coverGainLevel.setVisibility((isChecked ? View.GONE : View.VISIBLE));
    }

    /**
     * Positions 0 to 3 are saved and described. Choosing 1 also stores audio format 1 without
     * moving the format spinner. For example, a move to 1 saves quality 1 and format 1 and shows
     * the moderate text, while a move to 4 only resets the bar to 0.
     */
    public void onQualityChanged(CircleSeekBar seekBar, int nextProcess) {
        if(nextProcess == 4) {
            this.qualitySeekBar.setCurProcess(0);
        }
        else {
            PreferenceStore prefs = PreferenceStore.getInstanceWithContext(this);
            prefs.setQualityLevel(nextProcess);
            if(nextProcess == 1) {
                prefs.setAudioFormat(1);
            }

            this.updateQualityDesc(nextProcess);
        }
    }

    /**
     * Moves the gain bar one step within 0 to its max and does nothing at either bound, for
     * example minus at 0. gainSeekListener then saves the new value and updates the label.
     */
    public void onStepClick(View v) {
        int val = this.gainSeekBar.getProgress();
        if (v.getId() == R.id.btn_step_minus) {
            if (val == 0) {
                return;
            }
            --val;
            this.gainSeekBar.setProgress(val);
        }
        else if(v.getId() == R.id.btn_step_plus) {
            if (val == this.gainSeekBar.getMax()) {
                return;
            }
            ++val;
            this.gainSeekBar.setProgress(val);
        }
    }

    public void onBackClick(View v) {
        this.finish();
    }

    /**
     * These four selectors set the quality bar directly: low is position 0, the two moderate
     * options are 1 and 2, and high is 3.
     */
    public void selectLowQuality(View sender) {
        this.qualitySeekBar.setCurProcess(0);
    }

    public void selectModerateQuality(View sender) {
        this.qualitySeekBar.setCurProcess(1);
    }

    public void selectModerateQuality2(View sender) {
        this.qualitySeekBar.setCurProcess(2);
    }

    public void selectHighQuality(View sender) {
        this.qualitySeekBar.setCurProcess(3);
    }

    /**
     * Always searches audio_source_values, whatever spinner is passed. The loop does not stop at a
     * match, so with duplicate values the last matching row is selected. With no match, the
     * selection is left as it was.
     */
    public final void selectSpinnerByValue(Spinner spinner, int searchValue) {
        int[] values = getResources().getIntArray(R.array.audio_source_values);

        for(int i = 0; i < values.length; ++i) {
            if(getResources().getIntArray(R.array.audio_source_values)[i] == searchValue) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Called from onCreate before the quality and spinner listeners are attached, so its own
     * setCurProcess and setSelection calls happen with no listener registered.
     */
    public final void loadSettings() {
        PreferenceStore prefs = PreferenceStore.getInstanceWithContext(this);
        int quality = prefs.getQualityLevel();
        this.currentQuality = quality;
        this.qualitySeekBar.setCurProcess(quality);

        int audioFormat = prefs.getAudioFormat();
        // The stored format value is used directly as the row index.
        this.audioFormatSpinner.setSelection(audioFormat);

        int audioSource = prefs.getAudioSource();
        this.selectSpinnerByValue(this.audioSourceSpinner, audioSource);
    }

    public final void bindQualityButtons() {
        LinearLayout lowQuality = this.findViewById(R.id.audio_quality_low);
        lowQuality.setOnClickListener(new RecordingSettingsClickListenerC(this));
        LinearLayout moderateQuality1 = this.findViewById(R.id.audio_quality_moderate_1);
        moderateQuality1.setOnClickListener(new RecordingSettingsClickListenerD(this));
        LinearLayout moderateQuality2 = this.findViewById(R.id.audio_quality_moderate_2);
        moderateQuality2.setOnClickListener(new RecordingSettingsClickListenerE(this));
        LinearLayout highQuality = this.findViewById(R.id.audio_quality_high);
        highQuality.setOnClickListener(new RecordingSettingsClickListenerF(this));
    }

    /**
     * Enabled settings get the yellow title and the details subtitle color. Disabled ones get the
     * black and transparent black shades.
     */
    public final void tintLabels(TextView title, TextView subtitle, boolean tint) {
        if(tint) {
            title.setTextColor(ContextCompat.getColor(this, R.color.general_settings_yellow));
            subtitle.setTextColor(ContextCompat.getColor(this, R.color.general_settings_details_subtitle));
        }
        else {
            title.setTextColor(ContextCompat.getColor(this, R.color.settings_black));
            subtitle.setTextColor(ContextCompat.getColor(this, R.color.settings_black_transparent));
        }
    }

    /**
     * 0 shows low, 1 and 2 show moderate, and 3 shows high. Any other value leaves the current
     * text unchanged.
     */
    public final void updateQualityDesc(int quality) {
        switch(quality) {
            case 0:
                this.qualityDesc.setText(R.string.low);
                break;
            case 1:
                this.qualityDesc.setText(R.string.moderate);
                break;
            case 2:
                this.qualityDesc.setText(R.string.moderate);
                break;
            case 3:
                this.qualityDesc.setText(R.string.high);
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.recording_settings_activity);
        LinearLayout backButton = this.findViewById(R.id.back);
        backButton.setOnClickListener(new RecordingSettingsClickListenerB(this));
        this.audioSourceSpinner = this.findViewById(R.id.audio_source_spinner);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, R.layout.recording_settings_spinner_item, this.getResources().getStringArray(R.array.audio_source_options));
        this.audioSourceSpinner.setAdapter(adapter);
        this.audioFormatSpinner = this.findViewById(R.id.audio_format_spinner);
        adapter = new ArrayAdapter(this, R.layout.recording_settings_spinner_item, this.getResources().getStringArray(R.array.audio_format_options));
        this.audioFormatSpinner.setAdapter(adapter);
        this.qualityDesc = this.findViewById(R.id.audio_quality_desc);
        this.qualitySeekBar = this.findViewById(R.id.seek_bar_audio_quality);
        this.qualitySeekBar.setRotation(45.0f);
        CheckBox recordingCheck = this.findViewById(R.id.recording_check);
        recordingCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings);
        this.recordingCheckTitle = this.findViewById(R.id.recording_check_title);
        this.recordingCheckSubtitle = this.findViewById(R.id.recording_check_subtitle);
        PreferenceStore prefs = PreferenceStore.getInstanceWithContext(this);
        boolean isButtonChecked = prefs.isRecordCalls();
        recordingCheck.setChecked(isButtonChecked);
        this.tintLabels(this.recordingCheckTitle, this.recordingCheckSubtitle, isButtonChecked);
        // Attached only after setChecked, so loading the stored state does not call the handler or
        // write the value back. The widget and gain checkboxes below do the same.
        recordingCheck.setOnCheckedChangeListener(this.recordingCheckListener);
        CheckBox widgetCheck = this.findViewById(R.id.widget_check);
        widgetCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings);
        this.widgetTitle = this.findViewById(R.id.widget_title);
        this.widgetDesc = this.findViewById(R.id.widget_desc);
        isButtonChecked = prefs.isRecordingWidget();
        widgetCheck.setChecked(isButtonChecked);
        this.tintLabels(this.widgetTitle, this.widgetDesc, isButtonChecked);
        widgetCheck.setOnCheckedChangeListener(this.widgetCheckListener);
        CheckBox gainCheck = this.findViewById(R.id.gain_check);
        gainCheck.setButtonDrawable(R.drawable.checkbox_selector_general_settings);
        this.gainCheckTitle = this.findViewById(R.id.gain_check_title);
        this.gainCheckSubtitle = this.findViewById(R.id.gain_check_subtitle);
        this.gainSeekBar = this.findViewById(R.id.seek_bar_gain_level);
        this.gainDesc = this.findViewById(R.id.gain_desc);
        this.coverGainLevel = this.findViewById(R.id.cover_gain_level);
        isButtonChecked = prefs.isUseAudioGain();
        gainCheck.setChecked(isButtonChecked);
        this.tintLabels(this.gainCheckTitle, this.gainCheckSubtitle, isButtonChecked);
        int progress = prefs.getAudioGainLevel();
        this.gainSeekBar.incrementProgressBy(10);
        this.gainSeekBar.setProgress(progress);
        // Uses the same times-ten display as gainSeekListener, so a stored level of 5 shows "50".
        this.gainDesc.setText(Integer.valueOf(progress * 10).toString());
        this.coverGainLevel.setVisibility((isButtonChecked ? View.GONE : View.VISIBLE));
        gainCheck.setOnCheckedChangeListener(this.gainCheckListener);
        // Attached after setProgress, so the loaded gain level is not written back to preferences.
        this.gainSeekBar.setOnSeekBarChangeListener(this.gainSeekListener);
        this.loadSettings();
        // currentQuality was just filled in by loadSettings, so the text matches the stored
        // quality.
        this.updateQualityDesc(this.currentQuality);
        // The first selection callback each spinner delivers after this is consumed by its
        // counter, not saved.
        this.audioSourceSpinner.setOnItemSelectedListener(this.audioSourceListener);
        this.audioFormatSpinner.setOnItemSelectedListener(this.audioFormatListener);
        this.qualitySeekBar.setOnSeekBarChangeListener(this.qualitySeekListener);
        this.bindQualityButtons();
        FrameLayout stepMinus = this.findViewById(R.id.btn_step_minus);
        stepMinus.setOnClickListener(this.stepClickListener);
        FrameLayout stepPlus = this.findViewById(R.id.btn_step_plus);
        stepPlus.setOnClickListener(this.stepClickListener);
    }

    public void onResume() {
        super.onResume();
        // Re-arms the skip-first guards, so the first selection callback after each resume is
        // skipped again.
        sourceSelectionCount = 0;
        formatSelectionCount = 0;
    }
}

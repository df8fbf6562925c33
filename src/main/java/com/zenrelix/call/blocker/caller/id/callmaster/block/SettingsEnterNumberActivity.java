/*
 * Lets the user type a phone number and queues it for whichever list the extras name. It starts
 * from the stored or detected region, or falls back to US with calling code 1, and fills the field
 * with "+" and that calling code. A formatting text watcher keeps the field sanitized and forces a
 * leading plus. updateCountryFromNumber then parses the text with the phone number library to
 * update the flag and enable Save. Save is enabled only when the number is valid and either
 * matches "+" followed by its calling code and national digits, or lacks one of those parts.
 * onPaste sets isUpdatingNumber so that the watcher reformats pasted text without running that
 * check.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.audio2.AnalyticsLogger;
import app.callblock.EnterNumberBackClickListener;
import app.callblock.EnterNumberSaveClickListener;
import app.logging.Logger;
import app.calllog.BlockListUpdater;
import app.callrecorder.RegionStore;
import app.callrecorder.FlagImageLoader;
import app.callrecorder.CallUtils;
import app.callrecorder.AppExecutors;

import java.util.Locale;

public class SettingsEnterNumberActivity extends AppCompatActivity implements SettingsEnterNumberEditText.PasteListener {
    /**
     * Holds the sanitized text last read by the watcher. Apart from an empty field, it normally
     * starts with "+", and it is the value handed to BlockListUpdater on save.
     */
    public String number = "";
    public String regionCode;
    public String regionCodeLower;
    public int callingCode;
    /**
     * While true, the watcher still formats the text but does not update number, the country or
     * Save.
     */
    public boolean isUpdatingNumber = false;
    public ImageView countryFlag;
    public SettingsEnterNumberEditText numberEditText;
    public Button saveButton;
    public BlockSettings.ListType listType;

    /**
     * Set either after the warm-up parse in onCreate or the first time updateCountryFromNumber
     * sees a four-character number, which skips that warm-up.
     */
    public boolean hasInitializedCountry = false;

    public View.OnClickListener saveClickListener = new EnterNumberSaveClickListener(this);
    /**
     * The IME Done action clicks Save only when it is visible and enabled. Returning false in any
     * other case lets the default editor handling run.
     */
    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (saveButton.getVisibility() == View.VISIBLE && saveButton.isEnabled()) {
                    saveButton.callOnClick();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * The same flow runs for every case: the save is queued and the screen closes right away.
     */
    public void onSaveClicked(View view) {
        // Each list type uses a different BlockListUpdater constructor. The save runs through
        // AppExecutors, so the screen closes right after queuing it. Any other type just closes.
        switch (listType) {
            case WHITELIST: {
                AppExecutors.execute(new BlockListUpdater(this, number, "SettingsEnterNumberActivity", true));
                finish();
                break;
            }
            case BLACKLIST: {
                AppExecutors.execute(new BlockListUpdater(this, number, true, "SettingsEnterNumberActivity"));
                finish();
                break;
            }
            case PRIVATE: {
                AppExecutors.execute(new BlockListUpdater(this, true, number));
                finish();
                break;
            }
            default: {
                finish();
                break;
            }
        }
    }

    /**
     * Closes without saving anything.
     */
    public void onBackClicked(View view) {
        finish();
    }

    /**
     * Does nothing when no view has focus, because there is no window token to pass.
     */
    public final void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * If the layout runs out of memory while inflating, the error is logged and the screen
     * finishes before any field is used. listType stays null when the intent has no extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.settings_enter_number_activity);
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            listType = (BlockSettings.ListType) extras.getSerializable("list_type_key");
        }

        countryFlag = findViewById(R.id.country_flag);
        countryFlag.setImageDrawable(null);

        numberEditText = findViewById(R.id.number);
        numberEditText.setPasteListener(this);
        numberEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        numberEditText.setOnEditorActionListener(editorActionListener);

        saveButton = findViewById(R.id.button_save);
        saveButton.setOnClickListener(saveClickListener);
        // Starts disabled. Only updateCountryFromNumber enables it, once a number parses as valid.
        saveButton.setEnabled(false);

        // initCountry must run after numberEditText and saveButton are assigned, because its
        // setText call fires the watcher, which uses both.
        initCountry();

        if (!hasInitializedCountry) {
            PhoneNumberUtil util = CallUtils.getPhoneUtil(this);
            try {
                util.parse("+381", null);
            } catch (Exception e) {
                // The sample parse only warms up the phone number library.
            }
            hasInitializedCountry = true;
        }

        ImageButton backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new EnterNumberBackClickListener(this));
    }

    /**
     * An empty stored region triggers one detection pass before the stored value is read again. If
     * it is still empty, the defaults are US, calling code 1 and lowercase "us" for the flag.
     */
    public final void initCountry() {
        String gotRegion = RegionStore.getInstance(this).getRegion();
        if (TextUtils.isEmpty(gotRegion)) {
            RegionStore.getInstance(this).detectAndSaveRegion(this);
            gotRegion = RegionStore.getInstance(this).getRegion();
        }

        if (!TextUtils.isEmpty(gotRegion)) {
            regionCode = gotRegion.toUpperCase(Locale.ENGLISH);
            callingCode = CallUtils.getCountryCode(this, gotRegion);
            regionCodeLower = gotRegion.toLowerCase(Locale.ENGLISH);
        } else {
            regionCode = "US";
            callingCode = 1;
            regionCodeLower = "us";
        }

        number = "+" + callingCode;
        FlagImageLoader.setFlagImage(this, countryFlag, regionCodeLower);

        // The watcher lets the platform formatter run for regionCode first. Afterwards it re-reads
        // the full text, so number holds the sanitized form of whatever the field shows.
        numberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher(regionCode) {
            @Override
            public void afterTextChanged(Editable editable) {
                // Locks on the watcher object itself, so calls to this method do not overlap.
                synchronized (this) {
                    try {
                        super.afterTextChanged(editable);
                    } catch (Exception e) {
                        Logger.logException(e);
                        return;
                    }
                    if (!isUpdatingNumber) {
                        String newNumber = "";
                        if (numberEditText.getText() != null) {
                            newNumber = numberEditText.getText().toString();
                        }
                        number = CallUtils.sanitizeNumber(newNumber);
                        // Text with digits but no plus gets one added and written back. That
                        // setText runs this watcher again, and the second pass, now starting with
                        // "+", reaches updateCountryFromNumber.
                        if (!TextUtils.isEmpty(number) && !number.startsWith("+")) {
                            number = CallUtils.addPlusPrefix(number);
                            numberEditText.setText(number);
                            numberEditText.setSelection(numberEditText.getText() != null ? numberEditText.getText().length() : 0);
                        } else {
                            // Empty text also lands here and, lacking a plus, is reset to "+" and
                            // the calling code. So clearing the field puts the prefix back.
                            updateCountryFromNumber();
                        }
                    }
                }
            }
        });
        // Setting the initial "+" and calling code fires the watcher once, which sets the flag and
        // leaves Save in its parsed state. The cursor then moves to the end and the keyboard is
        // asked to show.
        numberEditText.setText(number);
        numberEditText.setSelection(numberEditText.getText() != null ? numberEditText.getText().length() : 0);
        numberEditText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Sends the raw text, along with the parsed country code and national number, to
     * AnalyticsLogger as a RuntimeException.
     */
    public final void reportInvalidNumber(String number, Phonenumber.PhoneNumber phoneNumber) {
        String errorMessage = "No country code or national number. Phone number: " + number +
                "; country code: " + phoneNumber.getCountryCode() + "; national number: " +
                phoneNumber.getNationalNumber() + ".";
        AnalyticsLogger.recordException(new RuntimeException(errorMessage));
    }

    /**
     * Restores "+" and the current calling code, redraws the flag and disables Save. The setText
     * call runs the watcher again.
     */
    public final void resetToCountryCode() {
        number = "+" + callingCode;
        numberEditText.setText(number);
        numberEditText.setSelection(numberEditText.getText() != null ? numberEditText.getText().length() : 0);
        FlagImageLoader.setFlagImage(this, countryFlag, regionCodeLower);
        saveButton.setEnabled(false);
    }

    /**
     * Builds the code one digit at a time, and the first prefix that maps to a real region wins.
     * For "+4479" the prefix is "+447", so it tries 4, then 44, then 447. ZZ means unknown and 001
     * means non-geographic in the phone number library; both are skipped. Characters that are not
     * digits fail to parse and are skipped. Only the flag, regionCodeLower and callingCode change.
     */
    public final void guessCountryFromPrefix(String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return;
        }

        String purePrefix = CallUtils.removePlusPrefix(prefix);
        if (TextUtils.isEmpty(purePrefix)) {
            return;
        }

        String attemptCode = "";
        for (char ch : purePrefix.toCharArray()) {
            int newCallingCode = -1;
            attemptCode += ch;
            try {
                newCallingCode = Integer.parseInt(attemptCode);
            } catch (NumberFormatException ignored) {
            }
            if (newCallingCode != -1) {
                PhoneNumberUtil phoneNumberUtil = CallUtils.getPhoneUtil(this);
                String gotRegion = phoneNumberUtil.getRegionCodeForCountryCode(newCallingCode);
                if (gotRegion != null && !gotRegion.equals("ZZ") && !gotRegion.equals("001")) {
                    regionCodeLower = gotRegion.toLowerCase(Locale.ENGLISH);
                    callingCode = newCallingCode;
                    FlagImageLoader.setFlagImage(this, countryFlag, regionCodeLower);
                    return;
                }
            }
        }
    }

    /**
     * Parsing with a null default region works only with a leading plus. Text without one is
     * therefore reset to the calling code.
     */
    public final void updateCountryFromNumber() {
        if (!number.startsWith("+")) {
            resetToCountryCode();
        } else {
            PhoneNumberUtil phoneNumberUtil = CallUtils.getPhoneUtil(this);
            try {
                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, null);
                if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                    // A valid number without a country code or national number is still reported,
                    // and Save is still enabled.
                    if (!phoneNumber.hasCountryCode() || !phoneNumber.hasNationalNumber()) {
                        reportInvalidNumber(number, phoneNumber);
                        regionCodeLower = phoneNumberUtil.getRegionCodeForNumber(phoneNumber).toLowerCase(Locale.ENGLISH);
                        callingCode = CallUtils.getCountryCode(this, regionCodeLower);
                        FlagImageLoader.setFlagImage(this, countryFlag, regionCodeLower);
                        saveButton.setEnabled(true);
                        return;
                    }
                    // The match needs the sanitized text to be exactly "+", the country code and
                    // the national digits. Any other valid number falls through to the prefix
                    // guess with Save disabled.
                    String formattedNumber = "+" + phoneNumber.getCountryCode() +
                            phoneNumber.getNationalNumber();
                    if (number.equals(formattedNumber)) {
                        regionCodeLower = phoneNumberUtil.getRegionCodeForNumber(phoneNumber).toLowerCase(Locale.ENGLISH);
                        callingCode = phoneNumber.getCountryCode();
                        FlagImageLoader.setFlagImage(this, countryFlag, regionCodeLower);
                        saveButton.setEnabled(true);
                        return;
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
            // Invalid, unmatched or unparseable input ends here. Only the first four characters
            // (the plus and up to three digits) are passed to guessCountryFromPrefix.
            if (number.length() == 4 && !hasInitializedCountry) {
                hasInitializedCountry = true;
            }
            String firstCode = number.length() > 4 ? number.substring(0, 4) : number;
            guessCountryFromPrefix(firstCode);
            saveButton.setEnabled(false);
        }
    }

    /**
     * Clears the field and writes the pasted text back, so the formatter sees the whole string as
     * a fresh entry. isUpdatingNumber keeps the watcher from changing number or the country
     * meanwhile.
     */
    @Override
    public void onPaste() {
        isUpdatingNumber = true;
        String pastedText = "";
        if (numberEditText.getText() != null) {
            pastedText = numberEditText.getText().toString();
        }
        if (!TextUtils.isEmpty(pastedText)) {
            numberEditText.setText("");
            numberEditText.setText(pastedText);
            numberEditText.setSelection(numberEditText.getText() != null ? numberEditText.getText().length() : 0);
        }
        isUpdatingNumber = false;
    }

    /**
     * Hides the soft keyboard that initCountry asked to show, if a view still holds focus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }
}

/*
 * Dialpad view that labels its twelve keys from resources, sets their accessibility descriptions,
 * and finds the international rate views after inflation. onFinishInflate must run before the rate
 * fields are used, since it calls setupKeyLabels and looks up rateContainer, ildCountryView and
 * ildRateView. It also holds touch-tracking state, the down coordinates and the system touch slop,
 * plus orientation and layout direction read once at construction.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.TtsSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.dialer.dialpadview.DialpadKeyButton;

import java.text.NumberFormat;
import java.util.Locale;

import keypad.BaseDialpadView;

public class CmDialpadView extends BaseDialpadView {

    public static final String className = CmDialpadView.class.getSimpleName();
    public ViewGroup rateContainer;
    public TextView ildCountryView;
    public TextView ildRateView;
    public boolean canDigitsBeEdited;
    /**
     * Ordered so that index i of a digit key equals its digit, which setupKeyLabels relies on when
     * it formats i as the key's number; star and pound sit at indexes 10 and 11.
     */
    public final int[] buttonIds = new int[]{
            R.id.zero,
            R.id.one,
            R.id.two,
            R.id.three,
            R.id.four,
            R.id.five,
            R.id.six,
            R.id.seven,
            R.id.eight,
            R.id.nine,
            R.id.star,
            R.id.pound
    };

    /**
     * -1 marks that no touch-down position is recorded; clearTouchDown restores it.
     */
    public float downX = -1;
    public float downY = -1;
    public int touchSlop;
    public int translateY =
            getResources().getDimensionPixelSize(R.dimen.dialpad_key_button_translate_y);

    /**
     * Both are read once when the view is built, so a later orientation or locale change is not
     * reflected in this instance.
     */
    public final boolean isLandscape =
            getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE;
    public final boolean isRtl =
            TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                    == View.LAYOUT_DIRECTION_RTL;

    public CmDialpadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CmDialpadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Touch slop is the system distance a finger may move before a touch counts as a drag,
        // scaled for the screen density.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private void setupKeyLabels() {
        // Parallel to buttonIds: entry i holds the letters string for the key at buttonIds[i].
        final int[] keyLetters = new int[]{
                R.string.dialpad_0_letters,
                R.string.dialpad_1_letters,
                R.string.dialpad_2_letters,
                R.string.dialpad_3_letters,
                R.string.dialpad_4_letters,
                R.string.dialpad_5_letters,
                R.string.dialpad_6_letters,
                R.string.dialpad_7_letters,
                R.string.dialpad_8_letters,
                R.string.dialpad_9_letters,
                R.string.dialpad_star_letters,
                R.string.dialpad_pound_letters
        };
        final Resources resources = getContext().getResources();

        NumberFormat nf;
        // Persian formats key numbers with its own locale; every other language uses English
        // digits, so for example index 7 shows "7".
        String language = resources.getConfiguration().locale.getLanguage();
        if ("fa".equals(language)) {
            nf = NumberFormat.getInstance(resources.getConfiguration().locale);
        } else {
            nf = NumberFormat.getInstance(Locale.ENGLISH);
        }

        for (int i = 0; i < buttonIds.length; i++) {
            // Set the accessibility info on the key background itself.
            final DialpadKeyButton dialpadKey = findViewById(buttonIds[i]);
            final TextView numberView =
                    dialpadKey.findViewById(R.id.dialpad_key_number);
            final TextView lettersView =
                    dialpadKey.findViewById(R.id.dialpad_key_letters);
            final CharSequence numberString;
            final String lettersString;
            final CharSequence descriptionString;
            // Star and pound show fixed strings and use them alone as the description, with no
            // letters.
            if (buttonIds[i] == R.id.pound) {
                numberString = resources.getString(R.string.dialpad_pound_number);
                descriptionString = numberString;
            } else if (buttonIds[i] == R.id.star) {
                numberString = resources.getString(R.string.dialpad_star_number);
                descriptionString = numberString;
            } else {
                // Index i is the key's digit here, since buttonIds lists zero to nine first.
                final String numberStringRaw = nf.format(i);
                numberString = numberStringRaw;
                lettersString = resources.getString(keyLetters[i]);
                // The description reads the number first and then its letters, which are
                // spoken verbatim.
                final String descriptionStringRaw =
                        numberStringRaw + "," + lettersString;
                final Spannable spn = Spannable.Factory.getInstance()
                        .newSpannable(descriptionStringRaw);
                // The span starts after the number and the comma; for a number "2" and letters of
                // length 3 it covers offsets 2 to 5, so text to speech reads only the letters
                // verbatim.
                spn.setSpan(
                        new TtsSpan.VerbatimBuilder(lettersString).build(),
                        numberStringRaw.length() + 1,
                        numberStringRaw.length() + 1 + lettersString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                descriptionString = spn;
            }
            numberView.setText(numberString);
            numberView.setElegantTextHeight(false);
            dialpadKey.setContentDescription(descriptionString);

            // Keys without a letters view are skipped; star and pound also get their letters
            // string here.
            if (lettersView != null) {
                lettersView.setText(resources.getString(keyLetters[i]));
            }
        }

        // Long-pressing one button will initiate Voicemail.
        final DialpadKeyButton one = findViewById(R.id.one);
        // Only the long-hover accessibility text is set here for the one and zero keys.
        one.setLongHoverContentDescription(
                resources.getText(R.string.description_voicemail_button));

        // Long-pressing zero button will enter '+' instead.
        final DialpadKeyButton zero = findViewById(R.id.zero);
        zero.setLongHoverContentDescription(
                resources.getText(R.string.description_image_button_plus));

    }

    public void clearTouchDown() {
        downX = -1;
        downY = -1;
    }

    @Override
    public void onFinishInflate() {
        // Labels are set before the rate views are looked up; rateContainer must exist in the
        // inflated layout, since its children are found through it without a null check.
        setupKeyLabels();

        rateContainer = findViewById(R.id.rate_container);
        ildCountryView = rateContainer.findViewById(R.id.ild_country);
        ildRateView = rateContainer.findViewById(R.id.ild_rate);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Consumes all hover events.
        return true;
    }

    @Override
    public void setCanDigitsBeEdited(boolean canBeEdited) {
        canDigitsBeEdited = canBeEdited;
    }

    /**
     * Sets the visibility of the voicemail button.
     */
    @Override
    public void setShowVoicemailButton(boolean show) {
        // Hidden with INVISIBLE rather than GONE, so the key keeps its space in the layout;
        // layouts without this key are left alone.
        View voicemailButton = findViewById(R.id.dialpad_key_voicemail);
        if (voicemailButton != null) {
            voicemailButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

}

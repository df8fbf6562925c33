/*
 * Settings screen for call-blocking options. It has three tap-to-toggle rows (unknown,
 * international and spam callers) shown with a red or grey tick, and two checkboxes (notify on
 * blocked call, hotkey) shown by text colour. Each change is written straight to BlockSettings,
 * which BlockingManager reads on every call decision, so it applies to the next incoming call.
 * Clicks go to listener objects built with this activity, and the public static on*Clicked methods
 * forward to the private toggle handlers. onCreate must run before any toggle or colour method,
 * because it assigns every view field they use.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelix.call.blocker.caller.id.callmaster.HotKeyService;
import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.callblock.BlockSettingsBackClickListener;
import app.callblock.BlockSettingsUnknownClickListener;
import app.callblock.BlockSettingsInternationalClickListener;
import app.callblock.BlockSettingsSpamClickListener;
import app.callblock.BlockSettingsNotifyClickListener;
import app.callblock.BlockSettingsHotkeyClickListener;

import androidx.core.content.ContextCompat;

public class SettingsBlockActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and null before it. A red tick means the option is on, grey means off.
     */
    public ImageView unknownTick;
    public ImageView internationalTick;
    public ImageView spamTick;
    public TextView notifyTitle;
    public TextView notifySubtitle;
    public TextView hotkeyTitle;
    public TextView hotkeySubtitle;

    //region Listeners
    public final View.OnClickListener unknownClickListener = new BlockSettingsUnknownClickListener(this);

    public final View.OnClickListener internationalClickListener = new BlockSettingsInternationalClickListener(this);

    public final View.OnClickListener spamClickListener = new BlockSettingsSpamClickListener(this);

    public final View.OnClickListener notifyClickListener = new BlockSettingsNotifyClickListener(this);

    // block_hotkey
    public final View.OnClickListener hotkeyClickListener = new BlockSettingsHotkeyClickListener(this);
    //endregion

    /**
     * Toggle button - Callback invoked when unknown button is toggled.
     */
    private void toggleUnknown(View view) {
        // Flips the stored value rather than reading the view, so the tick always follows the
        // saved setting.
        if (BlockSettings.isBlockUnknownEnabled(this)) {
            unknownTick.setImageResource(R.drawable.tick_grey);
            BlockSettings.setBlockUnknownEnabled(this, false);
        } else {
            unknownTick.setImageResource(R.drawable.tick_red);
            BlockSettings.setBlockUnknownEnabled(this, true);
        }
    }

    /**
     * Toggle button - Callback invoked when international button is toggled.
     */
    private void toggleInternational(View view) {
        // Same flip as the unknown toggle, for the international setting, which isInternational
        // then enforces.
        if (BlockSettings.isBlockInternationalEnabled(this)) {
            internationalTick.setImageResource(R.drawable.tick_grey);
            BlockSettings.setBlockInternationalEnabled(this, false);
        } else {
            internationalTick.setImageResource(R.drawable.tick_red);
            BlockSettings.setBlockInternationalEnabled(this, true);
        }
    }

    /**
     * Toggle button - Callback invoked when block spam button is toggled.
     */
    private void toggleSpam(View view) {
        // This setting gates both spam checks in applyBlockingRules, including the wait of up to
        // three seconds for a verdict.
        if (BlockSettings.isBlockSpamEnabled(this)) {
            spamTick.setImageResource(R.drawable.tick_grey);
            BlockSettings.setBlockSpamEnabled(this, false);
        } else {
            spamTick.setImageResource(R.drawable.tick_red);
            BlockSettings.setBlockSpamEnabled(this, true);
        }
    }

    /**
     * Checkbox - Callback invoked when notify button is toggled.
     */
    private void toggleNotify(View view) {
        // The listener is registered on the CheckBox itself, so the cast holds. A CheckBox flips
        // its checked state before its click listener runs, so isChecked already gives the new
        // value.
        boolean status = ((CheckBox) view).isChecked();
        setNotifyTextColors(this, status);
        BlockSettings.setNotifyBlockedCallEnabled(this, status);
    }

    /**
     * Checkbox - Callback invoked when hotkey button is toggled.
     */
    private void toggleHotkey(View view) {
        // Reads the new value the same way toggleNotify does.
        boolean status = ((CheckBox) view).isChecked();
        setHotkeyTextColors(this, status);
        BlockSettings.setBlockHotkeyEnabled(this, status);
        // A running HotKeyService read the setting when it was created; it follows the change.
        HotKeyService.useHotKey = status;
    }

    /**
     * Ignores the view and closes the screen.
     */
    private void finishActivity(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each row's first look comes from the stored setting, not from layout defaults.
        setContentView(R.layout.settings_block_activity);

        ((LinearLayout) findViewById(R.id.back)).setOnClickListener(new BlockSettingsBackClickListener(this));
        ((LinearLayout) findViewById(R.id.btn_unknown)).setOnClickListener(unknownClickListener);
        unknownTick = findViewById(R.id.btn_unknown_tick);
        unknownTick.setImageResource(!BlockSettings.isBlockUnknownEnabled(this) ? R.drawable.tick_grey : R.drawable.tick_red);
        ((LinearLayout) findViewById(R.id.btn_international)).setOnClickListener(internationalClickListener);
        internationalTick = findViewById(R.id.btn_international_tick);
        internationalTick.setImageResource(!BlockSettings.isBlockInternationalEnabled(this) ? R.drawable.tick_grey : R.drawable.tick_red);
        ((LinearLayout) findViewById(R.id.btn_spam)).setOnClickListener(spamClickListener);
        spamTick = findViewById(R.id.btn_spam_tick);
        spamTick.setImageResource(!BlockSettings.isBlockSpamEnabled(this) ? R.drawable.tick_grey : R.drawable.tick_red);

        notifyTitle = findViewById(R.id.cb_notify_blocked_call_title);
        notifySubtitle = findViewById(R.id.cb_notify_blocked_call_subtitle);
        final CheckBox notifyCbo = findViewById(R.id.cb_notify_blocked_call);
        notifyCbo.setButtonDrawable(R.drawable.checkbox_selector_settings);
        notifyCbo.setOnClickListener(notifyClickListener);
        // setChecked does not fire the click listener, so restoring the box here writes nothing
        // back to BlockSettings.
        boolean notifyVal = BlockSettings.isNotifyBlockedCallEnabled(this);
        setNotifyTextColors(this, notifyVal);
        notifyCbo.setChecked(notifyVal);

        hotkeyTitle = findViewById(R.id.cb_block_hotkey_title);
        hotkeySubtitle = findViewById(R.id.cb_block_hotkey_subtitle);
        final CheckBox hotkeyCbo = findViewById(R.id.cb_block_hotkey);
        hotkeyCbo.setButtonDrawable(R.drawable.checkbox_selector_settings);
        hotkeyCbo.setOnClickListener(hotkeyClickListener);
        boolean hotkeyVal = BlockSettings.isBlockHotkeyEnabled(this);
        setHotkeyTextColors(this, hotkeyVal);
        hotkeyCbo.setChecked(hotkeyVal);
    }

    /**
     * Needs onCreate to have set hotkeyTitle and hotkeySubtitle. The active state uses a red title
     * and the inactive state the black colour pair.
     */
    public final void setHotkeyTextColors(Context context, boolean active) {
        if (active) {
            hotkeyTitle.setTextColor(ContextCompat.getColor(context, R.color.settings_red));
            hotkeySubtitle.setTextColor(ContextCompat.getColor(context, R.color.settings_lists_pager_white_button_text));
        } else {
            hotkeyTitle.setTextColor(ContextCompat.getColor(context, R.color.settings_black));
            hotkeySubtitle.setTextColor(ContextCompat.getColor(context, R.color.settings_black_transparent));
        }
    }

    /**
     * Same colour scheme as the hotkey row, applied to the notify row.
     */
    public final void setNotifyTextColors(Context context, boolean active) {
        if (active) {
            notifyTitle.setTextColor(ContextCompat.getColor(context, R.color.settings_red));
            notifySubtitle.setTextColor(ContextCompat.getColor(context, R.color.settings_lists_pager_white_button_text));
        } else {
            notifyTitle.setTextColor(ContextCompat.getColor(context, R.color.settings_black));
            notifySubtitle.setTextColor(ContextCompat.getColor(context, R.color.settings_black_transparent));
        }
    }

    //region stubs
    public static void onBackClicked(SettingsBlockActivity settingsBlockActivity, View view) {
        // Being public and static, these forwarders give code outside this class a way to reach
        // the private handlers.
        settingsBlockActivity.finishActivity(view);
    }

    public static void onInternationalClicked(SettingsBlockActivity settingsBlockActivity, View view) {
        settingsBlockActivity.toggleInternational(view);
    }

    public static void onHotkeyClicked(SettingsBlockActivity settingsBlockActivity, View view) {
        settingsBlockActivity.toggleHotkey(view);
    }

    public static void onUnknownClicked(SettingsBlockActivity settingsBlockActivity, View view) {
        settingsBlockActivity.toggleUnknown(view);
    }

    public static void onNotifyClicked(SettingsBlockActivity settingsBlockActivity, View view) {
        settingsBlockActivity.toggleNotify(view);
    }

    public static void onSpamClicked(SettingsBlockActivity settingsBlockActivity, View view) {
        settingsBlockActivity.toggleSpam(view);
    }
    //endregion
}

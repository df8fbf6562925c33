/*
 * Hosts a WhitelistFragment opened with the is_private_list flag and connects it to the rest of
 * the app. Local broadcasts on two actions either reload that fragment's list or show a premium
 * reminder dialog; the receivers are registered in onCreate and removed in onDestroy. Back presses
 * go to the fragment first, and a successful return from request 10151 closes the screen with a
 * result asking the caller to start a purchase.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.logging.Logger;
import app.audio2.PremiumReminderDialog;
import app.callblock.PrivateListClickListener;

public class SettingsPrivateListActivity extends AppCompatActivity {
    /**
     * Reacts to the refresh_private_list_broadcast action registered in onCreate by reloading the
     * fragment's list.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Private list refresh message received!");
            refreshWhitelist();
        }
    };

    /**
     * Reacts to the block-list-limited action by showing the premium reminder.
     */
    public final BroadcastReceiver limitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Block list limited message received!");
            showBlockListLimitedDialog();
        }
    };


    public void cancelAndFinish(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public final void showBlockListLimitedDialog() {
	    // The tag lookup keeps a second dialog from opening on top of one already shown; a failure
	    // to show it is logged rather than thrown.
	    PremiumReminderDialog fragment = (PremiumReminderDialog) getSupportFragmentManager().findFragmentByTag("BlockListLimitedDialogFragment");
        if(fragment == null)  {
            try {
                PremiumReminderDialog.newInstance().show(getSupportFragmentManager(), "BlockListLimitedDialogFragment");
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request or result code falls through, and the activity stays open.
        if( requestCode == 10151 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("SEND_START_PURCHASE_MESSAGE", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        boolean passToSuper = true;
        // The tagged fragment gets the first chance to handle back; the activity's normal back
        // handling runs only if it declines or is missing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SettingsWhitelistFragment");
        if(fragment != null) {
            if (fragment instanceof WhitelistFragment) {
                boolean consumed = ((WhitelistFragment) fragment).handleBackPressed();
                if (consumed) {
                    passToSuper = false;
                }
            }
        }

        if (passToSuper) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancelled is the default result, so leaving without a purchase request reports nothing
        // else.
        setResult(RESULT_CANCELED);

        try {
            setContentView(R.layout.settings_private_list_activity);
        } catch (OutOfMemoryError ex) {
            Logger.error(ex);
            finish();
            return;
        }

        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTxn = fragMgr.beginTransaction();
        Fragment fragment = new WhitelistFragment();
        Bundle args = new Bundle();
        // The fragment receives is_private_list set to true, and its tag is how back handling and
        // refreshes find it again.
        args.putBoolean("is_private_list", true);
        fragment.setArguments(args);
        fragTxn.replace(R.id.fragment_holder, fragment, "SettingsWhitelistFragment");
        // commitAllowingStateLoss avoids an exception if state has already been saved, at the cost
        // of possibly losing this transaction on restore.
        fragTxn.commitAllowingStateLoss();

        ImageButton cancelBtn = findViewById(R.id.back);
        cancelBtn.setOnClickListener(new PrivateListClickListener(this));

        // Refresh receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter("refresh_private_list_broadcast"));

        // Block list limit receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(limitReceiver,
                new IntentFilter("block_list_limited_private_broadcast"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(limitReceiver);
    }

    /**
     * Hides the keyboard for whichever view holds focus; with nothing focused it does nothing.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Does nothing if the tagged fragment is missing or is not a WhitelistFragment.
     */
    public final void refreshWhitelist() {
        FragmentManager fragMgr = getSupportFragmentManager();
        Fragment fragment = fragMgr.findFragmentByTag("SettingsWhitelistFragment");
        if (fragment instanceof WhitelistFragment) {
            ((WhitelistFragment) fragment).reloadList();
        }
    }

}

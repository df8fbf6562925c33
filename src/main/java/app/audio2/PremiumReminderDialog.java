/*
 * Shows a premium upgrade prompt as a DialogFragment with two buttons. The later button dismisses
 * the dialog. The try button opens PremiumActivity for a result, tagging the intent with the host
 * activity's type, and then dismisses. Clicks reach the private instance methods through static
 * handle methods that the listener classes call. show() commits with state loss allowed, and
 * onCreateView strips the title and makes the window background transparent.
 */
package app.audio2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.callrecorder.CommonUtils;
import androidx.core.content.ContextCompat;
import app.logging.Logger;

import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsPrivateListActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryForNumberActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumActivity;

public class PremiumReminderDialog extends DialogFragment {


    /**
     * Entry point for PremiumLaterClickListener. The view argument is passed along but not used.
     */
    public static void handleLaterClick(PremiumReminderDialog premiumReminderDialog, View view) {
        premiumReminderDialog.dismissDialog(view);
    }


    public static void handleTryClick(PremiumReminderDialog premiumReminderDialog, Activity activity, View view) {
        premiumReminderDialog.upgradeAndDismiss(activity, view);
    }


    /**
     * Allowing state loss avoids an IllegalStateException when the host has already saved its
     * state.
     */
    private void dismissDialog(View view) {
        dismissAllowingStateLoss();
    }


    /**
     * Launches the premium screen first, then dismisses.
     */
    private void upgradeAndDismiss(Activity activity, View view) {
        openPremiumScreen(activity);
        dismissAllowingStateLoss();
    }

    public static PremiumReminderDialog newInstance() {
        return new PremiumReminderDialog();
    }

    /**
     * Picks the caller tag from the host activity's type; any other activity is tagged
     * "MainActivity". For example, a SettingsPrivateListActivity host gives
     * "SettingsPrivateListActivity".
     */
    public final void openPremiumScreen(Activity activity) {
        String caller = "MainActivity";
        if (activity instanceof CallHistoryForNumberActivity) {
            caller = "CallHistoryForNumberActivity";
        } else if (activity instanceof SettingsPrivateListActivity) {
            caller = "SettingsPrivateListActivity";
        }
        Intent intent = new Intent(activity, PremiumActivity.class);
        intent.putExtra("caller_class_key", caller);
        // The result comes back to this activity's onActivityResult with request code 10151.
        activity.startActivityForResult(intent, 10151);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View root = activity.getLayoutInflater().inflate(R.layout.premium_reminder, null);

        // Applies the dimension as bottom padding only on the container.
        int paddingPx = (int) CommonUtils.getDimension(getResources(),
                R.dimen.dialog_block_list_limited_padding_bottom);

        LinearLayout container = root.findViewById(R.id.container);
        container.setPadding(0, 0, 0, paddingPx);

        TextView title = root.findViewById(R.id.title);
        title.setText(R.string.settings_upgrade_label);

        TextView subtitleView = root.findViewById(R.id.subtitle);

        subtitleView.setTextColor(ContextCompat.getColor(activity, R.color.premium_title_pt2_text));
        subtitleView.setText(R.string.please_upgrade);

        FrameLayout btnLater = root.findViewById(R.id.btn_later);
        btnLater.setOnClickListener(new PremiumLaterClickListener(this));

        FrameLayout btnTry = root.findViewById(R.id.btn_try);
        btnTry.setOnClickListener(new PremiumTryClickListener(this, activity));

        builder.setView(root);
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateDialog has already run by this point, so getDialog() returns the built dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException t) {
            Logger.error(t);
        }
    }
}

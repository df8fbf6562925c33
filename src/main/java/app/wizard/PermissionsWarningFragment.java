/*
 * Fragment that shows an overlay permission notice with close and settings buttons. Both buttons
 * are wired through listener objects that call back into private handlers. Close just clears the
 * fragment manager's back stack. Settings either restarts WizardActivity with a skip flag or opens
 * the system overlay permission screen, and then clears the stack the same way.
 */
package app.wizard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.logging.Logger;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.wizard.WizardActivity;

/**
 * Shows information and settings button to enable overlay permission.
 */
public class PermissionsWarningFragment extends Fragment {

    public View.OnClickListener closeListener = new OverlayCloseListener(this);
    public View.OnClickListener settingsListener = new OverlaySettingsListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.permissions_warning, container, false);
        ImageButton closeButton = v.findViewById(R.id.permissions_close);
        closeButton.setOnClickListener(closeListener);

        final Button button = v.findViewById(R.id.button1);
        button.setOnClickListener(settingsListener);
        return v;
    }

    /**
     * Static bridges let the listener classes reach the private click handlers.
     */
    public static void handleCloseClick(PermissionsWarningFragment fragment, View v) {
        fragment.onCloseClick(v);
    }

    public static void handleSettingsClick(PermissionsWarningFragment fragment, View v) {
        fragment.onSettingsClick(v);
    }

    public final void dismissSelf() {
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            try {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack. An
                // IllegalStateException from the manager is swallowed, so a dismiss that cannot
                // run is simply skipped.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                Activity activity = getActivity();
                if (activity != null) {
                    activity.isFinishing();
                }
            } catch (IllegalStateException ignored) {
            }
        }
    }
    private void onSettingsClick(View v) {
        // Falls back to the application instance when the fragment is detached, so the package
        // name and the permission check still work.
        Context context = getContext();
        if (context == null) {
            context = CallMasterApp.getInstance();
        }
        // On API 29 and above, when the permission is missing, this opens WizardActivity with skip
        // set to 1 instead of the settings screen.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !hasOverlayPermission(context)) {
            Intent intent = new Intent(getActivity(), WizardActivity.class);
            intent.putExtra("skip", 1);
            startActivity(intent);
            dismissSelf();
            return;
        }

        // Uses the settings action for this app's own package. If no activity handles it, a
        // chooser in a new task is tried, and a failure of that is logged.
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + context.getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent i = Intent.createChooser(intent, "");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e2) {
                Logger.logError(e2);
            }
        }

        dismissSelf();
    }

    private void onCloseClick(View v) {
        dismissSelf();
    }

    /**
     * Below API 23 the overlay permission is granted at install, so only newer versions query
     * Settings.canDrawOverlays.
     */
    public static boolean hasOverlayPermission(Context context) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                ||
                Settings.canDrawOverlays(context);
    }

    public static boolean isOverlayGranted(Context context) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                ||
                Settings.canDrawOverlays(context);
    }
}

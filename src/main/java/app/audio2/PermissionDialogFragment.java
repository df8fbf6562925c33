/*
 * Shows a non-cancelable dialog that names a permission and explains it, with retry and cancel
 * buttons that call back into the hosting activity. The permission string comes from the arguments
 * set by newInstance, so it survives fragment recreation.
 */
package app.audio2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.R;

import java.util.Locale;

public class PermissionDialogFragment extends androidx.fragment.app.DialogFragment {
	public static PermissionDialogFragment newInstance(String permission) {
		PermissionDialogFragment frag = new PermissionDialogFragment();
		Bundle args = new Bundle();
		args.putString("permission", permission);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String permission = getArguments().getString("permission");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.permission_title);

		PackageManager pm = CallMasterApp.getInstance().getPackageManager();
		PermissionInfo pi;
		try {
			// An unknown permission name leaves pi null, and the dialog then falls back to the raw
			// permission string.
			pi = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			pi = null;
		}
		// Uppercased in the default locale, so an unknown name shows as the permission string in
		// capitals.
		String permissionTitle = (pi != null ? pi.loadLabel(pm).toString() : permission).toUpperCase(Locale.getDefault());
		String permissionDesc = permissionTitle;
		if (pi != null) {
			// The description follows a blank line, and only when the permission info was found.
			permissionDesc += "\n\n" + pi.loadDescription(pm).toString();
		}

		builder.setCancelable(false);
		builder.setMessage(permissionDesc);
		// The DialogFragment's own flag is what controls whether the back key or outside taps
		// dismiss it, so it is set as well as the builder's.
		setCancelable(false);

		builder.setPositiveButton(R.string.retry,
				new DialogInterface.OnClickListener() {
					// The hosting activity must implement LifecycleListener, or the cast throws.
					// Retry calls onRequestPermissions and cancel calls onFinishRequested.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((LifecycleListener)getActivity()).onRequestPermissions();
					}
				}
		);
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((LifecycleListener)getActivity()).onFinishRequested();
					}
				}
		);

		return builder.create();
	}
}

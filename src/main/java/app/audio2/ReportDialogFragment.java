/*
 * Dialog for reporting a phone number as spam. It shows the contact's photo, initials, number and
 * name, or a name field when no name is known, with a caller type spinner and a feedback field.
 * Send opens PrivacyActivity for a result. On OK the inputs are captured into fields, and the
 * report is scheduled with the stored referrer account. If no referrer is stored, the user first
 * picks a Google account, which becomes the referrer. Undo calls the host activity's
 * ReportCallback, and Dismiss just closes the dialog. The host activity must implement
 * ReportCallback.
 */
package app.audio2;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import app.calllog.Prefs;
import app.calllog.SpamReporter;
import app.callrecorder.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.logging.Logger;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zenrelix.call.blocker.caller.id.callmaster.PrivacyActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.ContactPhotoTask;

import java.util.Collections;

public class ReportDialogFragment extends DialogFragment {
    /**
     * These request codes tell the account picker result apart from the privacy screen result in
     * onActivityResult.
     */
    private final static int ACCOUNT_REQUEST_CODE = 10141;
    private final static int POLICY_REQUEST_CODE = 10171;
    public String number;
    /**
     * accountName, feedbackText and callerType are captured when the privacy screen returns OK.
     * They are read again later when the account picker result arrives.
     */
    public String accountName;
    public String feedbackText;
    public EditText nameEdit;
    public EditText feedbackEdit;
    public String contactName;
    public Spinner callerTypeSpinner;
    public int callerType;

    private void undoReport(Activity activity, String callerClass, View view) {
        // Throws ClassCastException if the host activity does not implement ReportCallback.
        ReportCallback callback = (ReportCallback) activity;
        callback.onReport(callerClass);
        dismissAllowingStateLoss();
    }

    private void dismissReport(View view) {
        dismissAllowingStateLoss();
    }

    private void openPrivacyPolicy(Activity activity, View view) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        startActivityForResult(intent, POLICY_REQUEST_CODE);
    }

    /**
     * The values travel in the arguments Bundle, so onCreateDialog can read them again after the
     * fragment is recreated.
     */
    public static ReportDialogFragment newInstance(String number, String name, String contactId, String callerClass) {
        ReportDialogFragment f = new ReportDialogFragment();
        // Supply parameters as an argument.
        Bundle args = new Bundle();
        args.putString("number", number);
        args.putString("name", name);
        args.putString("contact_id", contactId);
        args.putString("caller_class", callerClass);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK with a non-empty account name stores the referrer and sends the report. Every
        // other outcome clears the referrer and leaves the dialog open.
        if (requestCode == ACCOUNT_REQUEST_CODE) {
            FragmentActivity fragmentActivity = getActivity();
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    Prefs.setReferrer(fragmentActivity, null);
                } else {
                    String key = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (!TextUtils.isEmpty(key)) {
                        Prefs.setReferrer(fragmentActivity, key);
                        // Uses the name, caller type and feedback captured earlier in the
                        // POLICY_REQUEST_CODE branch.
                        SpamReporter reporter = new SpamReporter(fragmentActivity, number, accountName, callerType, feedbackText, key);
                        reporter.schedule();
                        dismissAllowingStateLoss();
                    } else {
                        Prefs.setReferrer(fragmentActivity, null);
                    }
                }
            } else {
                Prefs.setReferrer(fragmentActivity, null);
            }
        } else if (requestCode == POLICY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                accountName = null;
                // A known contact name wins over the typed one. The typed name may be an empty
                // string.
                if (!TextUtils.isEmpty(contactName)) {
                    accountName = contactName;
                } else if (nameEdit != null && nameEdit.getText() != null) {
                    accountName = nameEdit.getText().toString();
                }

                feedbackText = null;
                if (feedbackEdit != null && feedbackEdit.getText() != null) {
                    feedbackText = feedbackEdit.getText().toString();
                }

                // Stays -1 only if the spinner was never created. Otherwise it is the zero-based
                // index into caller_type_options.
                callerType = -1;
                if (callerTypeSpinner != null) {
                    callerType = callerTypeSpinner.getSelectedItemPosition();
                }

                FragmentActivity fragmentActivity = getActivity();
                String referrer = Prefs.getReferrer(fragmentActivity);
                // The first report asks for an account. Later reports reuse the stored referrer
                // without asking.
                if (TextUtils.isEmpty(referrer)) {
                    // open dialog to choose an account
                    requestAccountAndSend(fragmentActivity);
                } else {
                    SpamReporter reporter = new SpamReporter(fragmentActivity, number, accountName, callerType, feedbackText, referrer);
                    reporter.schedule();
                    dismissAllowingStateLoss();
                }
            } else {
                // leave dialog open
            }
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires arguments set through newInstance. Without them getArguments() returns null and
        // this line throws.
        number = getArguments().getString("number");
        contactName = getArguments().getString("name");
        String contactId = getArguments().getString("contact_id");
        String callerClass = getArguments().getString("caller_class");
        final Activity activity = getActivity();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_report, null);


        ImageView imageView = v.findViewById(R.id.avatar_image);
        imageView.setImageDrawable(null);
        // With a contact id the photo loads by id. Otherwise a task looks it up by number.
        if (!TextUtils.isEmpty(contactId)) {
            ImageLoader.getInstance().displayImage(contactId, imageView, CommonUtils.getDefaultOptions());
        } else {
            ContactPhotoTask contactPhotoTask = new ContactPhotoTask(activity, imageView);
            contactPhotoTask.execute(number);
        }

        TextView firstLetter = v.findViewById(R.id.first_letter);
        TextView secondLetter = v.findViewById(R.id.second_letter);
        if (contactName != null && contactName.length() != 0) {
            firstLetter.setText("");
            secondLetter.setText("");
            // Initials are the first letters of the first two whitespace-separated words, so "Ann
            // Lee Smith" gives "A" and "L". Leading spaces are trimmed first.
            String[] nameTokens = contactName.trim().split("\\s+");
            if (nameTokens != null && nameTokens.length > 0) {
                if (nameTokens[0] != null && nameTokens[0].length() > 0) {
                    String s = nameTokens[0].substring(0, 1);
                    firstLetter.setText(s);
                }
                if (nameTokens.length > 1) {
                    if (nameTokens[1] != null && nameTokens[1].length() > 0) {
                        String s2 = nameTokens[1].substring(0, 1);
                        secondLetter.setText(s2);
                    }
                }
            }
        } else {
            // With no name the avatar shows "?" as its only initial.
            firstLetter.setText("?");
            secondLetter.setText("");
        }

        TextView numberText = v.findViewById(R.id.number);
        numberText.setText(number);

        TextView name = v.findViewById(R.id.name);

        nameEdit = v.findViewById(R.id.name_et);
        // Only one of the label and the edit field is visible. The typed text matters only when
        // contactName is empty, because accountName prefers contactName.
        if (TextUtils.isEmpty(contactName)) {
            name.setVisibility(View.GONE);
            nameEdit.setVisibility(View.VISIBLE);
            nameEdit.requestFocus();
        } else {
            name.setText(contactName);
            nameEdit.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
        }

        callerTypeSpinner = v.findViewById(R.id.caller_type_spinner);
        ArrayAdapter<String> callerTypeSpinnerAdapter = new ArrayAdapter<String>(activity,
                R.layout.caller_type_spinner_item,
                getResources().getStringArray(R.array.caller_type_options));
        callerTypeSpinner.setAdapter(callerTypeSpinnerAdapter);

        feedbackEdit = v.findViewById(R.id.feedback);

        LinearLayout undo = v.findViewById(R.id.btn_undo);
        undo.setOnClickListener((new UndoClickListener(this, activity, callerClass)));

        LinearLayout dismiss = v.findViewById(R.id.btn_dismiss);
        dismiss.setOnClickListener(new DismissClickListener(this));

        LinearLayout send = v.findViewById(R.id.btn_send);
        send.setOnClickListener(new SendClickListener(this, activity));

        builder.setView(v);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists here from onCreateDialog, and the feature is requested before
        // the base class builds its content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Opens a chooser limited to Google accounts when Play Services is available. Its result
     * arrives in onActivityResult under ACCOUNT_REQUEST_CODE. Otherwise an error dialog is shown,
     * the status code is recorded, and no report is sent.
     */
    public final void requestAccountAndSend(Activity activity) {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int googlePlayServiceCheck = gApi.isGooglePlayServicesAvailable(activity);
        if (googlePlayServiceCheck == ConnectionResult.SUCCESS) {
            try {
                Intent intent = AccountPicker.newChooseAccountIntent(new AccountPicker.AccountChooserOptions.Builder().setAllowableAccountsTypes(
                        Collections.singletonList("com.google")).build());
                startActivityForResult(intent, ACCOUNT_REQUEST_CODE);
            } catch (Exception exc) {
                Logger.logException(exc);
            }
        } else {
            Dialog errorDialog = gApi.getErrorDialog(activity, googlePlayServiceCheck, 0);
            errorDialog.show();
            AnalyticsLogger.recordException(new RuntimeException("Google Play Services not available! Result code: " + googlePlayServiceCheck));
        }
    }

    /**
     * These static bridges let the separate listener classes reach the private handlers.
     */
    public static void handleUndoClick(ReportDialogFragment f, Activity activity, String callerClass, View view) {
        f.undoReport(activity, callerClass, view);
    }

    public static void handleSendClick(ReportDialogFragment f, Activity activity, View view) {
        f.openPrivacyPolicy(activity, view);
    }

    public static void handleDismissClick(ReportDialogFragment f, View view) {
        f.dismissReport(view);
    }
}

/*
 * Third wizard page; it only inflates its layout and stores the host activity as its callback.
 */
package app.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.wizard.WizardActivity;

public class WizardPage3Fragment extends Fragment {

    public WizardCallback callback;

    // called when the view is created
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the xml file for the fragment
        View v = inflater.inflate(R.layout.wizard_page3, null);
        // Casts to WizardActivity, which must therefore implement WizardCallback; any other host
        // throws ClassCastException.
        callback = (WizardActivity)getActivity();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}

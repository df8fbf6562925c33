/*
 * Second wizard page. It inflates an alternate layout for a fixed set of twelve language codes and
 * hides callerid_row when the install source type is RECORDER. On every resume on API 33 and
 * above, it also sets up notification channels.
 */
package app.wizard;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.logging.Logger;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.audio2.NotificationChannelSetup;
import app.callrecorder.LocaleUtils;
import app.calllog.InstallReferrerHelper;

public class WizardPage2Fragment extends Fragment {
    public LinearLayout callerIdRow;

    // called when the view is created
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the xml file for the fragment
        View v = null;
        String lang = LocaleUtils.getLanguage2();
        // The comparison ignores case; any other code gets the default layout.
        if (lang.equalsIgnoreCase("de") || lang.equalsIgnoreCase("es") || lang.equalsIgnoreCase("fr") ||
                lang.equalsIgnoreCase("hi") || lang.equalsIgnoreCase("in") || lang.equalsIgnoreCase("it") ||
                lang.equalsIgnoreCase("ja") || lang.equalsIgnoreCase("ko") || lang.equalsIgnoreCase("pl") ||
                lang.equalsIgnoreCase("pt") || lang.equalsIgnoreCase("ru") ||  lang.equalsIgnoreCase("tr")) {
            v = inflater.inflate(R.layout.wizard_page2_alt, null);
        } else {
            v = inflater.inflate(R.layout.wizard_page2, null);
        }
        callerIdRow = v.findViewById(R.id.callerid_row);
        // Must run after callerIdRow is looked up, since it does nothing while the field is null.
        hideCallerIdRowIfNeeded2();

        return v;
    }

    public void hideCallerIdRowIfNeeded2() {
        Logger.debug("hideCallerIdRowIfNeeded() called");
        if (callerIdRow != null) {
            // Any source type other than RECORDER, including null, leaves the row visible.
            InstallReferrerHelper.SourceType st = InstallReferrerHelper.getInstance().getSourceType();
            if (st == InstallReferrerHelper.SourceType.RECORDER) {
                callerIdRow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Raw level check: a value above 32 means API 33 or newer.
        if (Build.VERSION.SDK_INT > 32) {
            NotificationChannelSetup channelSetup = NotificationChannelSetup.create(getContext());
            channelSetup.setupAllChannels();
        }
    }

}

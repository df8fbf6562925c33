/*
 * Terms page of the wizard. It reports to the host activity, as the third PageResult, whether the
 * terms checkbox is ticked: once when the view is built and again on each click. The host is cast
 * to WizardCallback in onAttach, and the checkbox gets a tint that is green when checked.
 */
package app.wizard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

public class WizardPage1Fragment extends Fragment {

    public WizardCallback callback = null;
    public AppCompatCheckBox tosCheckbox;

    /**
     * Created together with the fragment; it forwards clicks through handleCheckClick to the
     * private onCheckClick.
     */
    public View.OnClickListener checkListener = new TosCheckListener(this);

    public static void handleCheckClick(WizardPage1Fragment fragment, View v) {
        fragment.onCheckClick(v);
    }

    private void onCheckClick(View v) {
        notifyCallback();
    }

    /**
     * Order matters: the first matching state set wins, and the empty set matches everything, so
     * it must come last as the unchecked colour. Needs an attached activity to resolve the
     * colours.
     */
    public final ColorStateList createCheckTintList() {
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        final int green = ContextCompat.getColor(getActivity(), R.color.wizard_green);
        final int gray = ContextCompat.getColor(getActivity(), R.color.ripple);
        final int[] colors = new int[]{
                green,
                gray
        };
        final ColorStateList csl = new ColorStateList(states, colors);
        return csl;
    }

    /**
     * Sends accepted true or false with code 0. Nothing is sent when the checkbox or the callback
     * is null.
     */
    public final void notifyCallback() {

        CompoundButton checkbox = tosCheckbox;
        if(checkbox!=null) {
            if (checkbox.isChecked()) {
                if (callback != null) {
                    callback.onPageResult(null, null, new PageResult(true, 0));
                }
            } else {
                if (callback != null) {
                    callback.onPageResult(null, null, new PageResult(false, 0));
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement WizardCallback.
        callback = (WizardCallback)getActivity();
    }

    // called when the view is created
    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the xml file for the fragment
        View v = inflater.inflate(R.layout.wizard_page1, null);

        TextView ppTextview = v.findViewById(R.id.pp_link);
        if (ppTextview != null) {
            // LinkMovementMethod makes links in this text respond to taps.
            ppTextview.setMovementMethod(LinkMovementMethod.getInstance());
            ppTextview.setClickable(true);
        }

        tosCheckbox = v.findViewById(R.id.tos_checkbox);
        if(tosCheckbox!=null) {
            tosCheckbox.setSupportButtonTintList(createCheckTintList());
            tosCheckbox.setOnClickListener(checkListener);
            // Reports the initial checkbox state right away, so the host knows it before any
            // click.
            notifyCallback();
        }

        return v;
    }
}

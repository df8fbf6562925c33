// Stand-in for the Calldorado SDK's after-call screen (not served): shows the app's after-call
// view under a header in the SDK's main colour and passes its lifecycle on to the view.
package com.calldorado;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calldorado.ui.views.custom.CalldoradoCustomView;

public class CalldoradoAfterCallActivity extends Activity {

    /** The custom view whose root view was last taken, and that root view (kept across recreation). */
    private static CalldoradoCustomView shownFor;
    private static View shownRoot;

    private CalldoradoCustomView customView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customView = Calldorado.afterCallView;
        if (customView == null) {
            finish();
            return;
        }
        if (customView != shownFor) {
            shownFor = customView;
            shownRoot = customView.getRootView();
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Calldorado.color(this, Calldorado.ColorElement.FeatureBgColor, 0xFFFFFFFF));
        content.addView(CalldoradoSettingsActivity.header(this));
        if (shownRoot != null) {
            if (shownRoot.getParent() instanceof ViewGroup) {
                ((ViewGroup) shownRoot.getParent()).removeView(shownRoot);
            }
            content.addView(shownRoot, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (customView != null) {
            customView.executeOnResume();
        }
    }

    @Override
    protected void onPause() {
        if (customView != null) {
            customView.executeOnPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (customView != null) {
            customView.executeOnStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (customView != null) {
            customView.executeOnDestroy();
        }
        super.onDestroy();
    }
}

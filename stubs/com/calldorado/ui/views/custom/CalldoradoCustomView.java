// Stand-in for the Calldorado SDK's CalldoradoCustomView (not served): the app's view for the
// after-call screen, which CalldoradoAfterCallActivity shows and tells about its lifecycle.
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class CalldoradoCustomView extends LinearLayout {

    /** Held, not attached: the after-call screen adds what getRootView() returns to its own content. */
    private final RelativeLayout relativeViewGroup;

    public CalldoradoCustomView(Context context) {
        super(context);
        relativeViewGroup = new RelativeLayout(context);
    }

    public RelativeLayout getRelativeViewGroup() {
        return relativeViewGroup;
    }

    /** The view the after-call screen shows; called once by the screen. */
    @Override
    public abstract View getRootView();

    public void executeOnResume() {
    }

    public void executeOnPause() {
    }

    public void executeOnStop() {
    }

    public void executeOnDestroy() {
    }
}

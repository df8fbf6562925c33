package com.calldorado.base.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calldorado.base.AdClickOverlay;
import com.calldorado.base.VisibilityTracker;
import com.calldorado.base.loaders.AdLoader;

/**
 * Stand-in for the Calldorado ads-base ad view (the SDK is served by no registry): the frame an
 * ad request hands out. When it is first attached it builds the loader's ad view, after the
 * request has set its visibility tracker and click overlay.
 */
public abstract class CAdView extends FrameLayout {
    protected final AdLoader adLoader;
    protected VisibilityTracker viewTracker;
    protected AdClickOverlay adHolderListener;

    public CAdView(Context context, AdLoader adLoader) {
        super(context);
        this.adLoader = adLoader;
    }

    public void setVisibilityTracker(VisibilityTracker visibilityTracker) {
        this.viewTracker = visibilityTracker;
    }

    public void setClickOverlay(AdClickOverlay clickOverlay) {
        this.adHolderListener = clickOverlay;
    }

    /** The view showing the loaded ad, or null when there is none. */
    public abstract ViewGroup createAdView();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() == 0) {
            ViewGroup adView = createAdView();
            if (adView != null) {
                addView(adView);
            }
        }
    }
}

package com.calldorado.base;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calldorado.base.loaders.AdLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Stand-in for the Calldorado ads-base click overlay (the SDK is served by no registry): lays a
 * transparent view over the ad's container that reports each touch while the loader lives and
 * lets the touch through to the ad below.
 */
public final class AdClickOverlay {
    private final AdLoader adLoader;
    private final Function0<Unit> onClick;

    public AdClickOverlay(AdLoader adLoader, Function0<Unit> onClick) {
        this.adLoader = adLoader;
        this.onClick = onClick;
    }

    public void attach(ViewGroup container) {
        View overlay = new View(container.getContext());
        overlay.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !adLoader.isDestroyed()) {
                onClick.invoke();
            }
            return false;
        });
        container.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

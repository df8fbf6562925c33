package com.calldorado.base.listeners;

/**
 * Stand-in for the Calldorado ads-base hook that VisibilityTracker notifies the first time an ad
 * view is attached (the SDK is served by no registry; the caller uses its shrunk names). Nothing
 * in this build listens to it, so the notice ends here.
 */
public final class DisplayedListenerHandler {
    public static final DisplayedListenerHandler a = new DisplayedListenerHandler();

    private DisplayedListenerHandler() {
    }

    public void a() {
    }
}

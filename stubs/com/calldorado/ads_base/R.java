package com.calldorado.ads_base;

/**
 * Stand-in for the R class of the Calldorado ads-base module (the SDK is served by no registry):
 * its native-ad layouts and view ids under the shrunk names AppLovinNativeBiddingLoader uses, held
 * as the app's own resources. a is the standard template and b, c, d the ones picked by media
 * ratio; they share one layout, whose media ratio the loader sets. e is the compact template.
 */
public final class R {
    private R() {
    }

    public static final class layout {
        public static final int a = com.zenrelix.call.blocker.caller.id.callmaster.R.layout.cdo_native_ad;
        public static final int b = a;
        public static final int c = a;
        public static final int d = a;
        public static final int e = com.zenrelix.call.blocker.caller.id.callmaster.R.layout.cdo_native_ad_compact;
    }

    public static final class id {
        public static final int a = com.zenrelix.call.blocker.caller.id.callmaster.R.id.cdo_native_options;
        public static final int b = com.zenrelix.call.blocker.caller.id.callmaster.R.id.cdo_native_advertiser;
        public static final int c = com.zenrelix.call.blocker.caller.id.callmaster.R.id.cdo_native_body;
        public static final int d = com.zenrelix.call.blocker.caller.id.callmaster.R.id.cdo_native_cta;
        public static final int e = com.zenrelix.call.blocker.caller.id.callmaster.R.id.cdo_native_icon;
        public static final int f = com.zenrelix.call.blocker.caller.id.callmaster.R.id.cdo_native_media;
        public static final int g = d;
        public static final int h = b;
        public static final int i = e;
        public static final int j = com.zenrelix.call.blocker.caller.id.callmaster.R.id.cdo_native_attribution;
        public static final int k = c;
        public static final int l = com.zenrelix.call.blocker.caller.id.callmaster.R.id.cdo_native_title;
        public static final int m = l;
    }
}

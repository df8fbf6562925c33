package com.calldorado.ads.adsapi;

import android.content.Context;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import testsupport.Await;

/** Ads config as the SDK's config server would hand it, and a listener that records the request's events. */
public final class AdsTesting {
    private AdsTesting() {}

    /** One zone whose profiles are "provider:type:timeoutMillis" entries; returns once the API holds it. */
    public static void configure(Context context, String zone, String... profiles) throws Exception {
        StringBuilder json = new StringBuilder();
        for (String p : profiles) {
            String[] f = p.split(":");
            json.append(json.length() == 0 ? "" : ",").append("{\"provider\":\"").append(f[0])
                    .append("\",\"type\":\"").append(f[1]).append("\",\"adUnit\":\"unit-").append(f[0])
                    .append("-").append(f[1]).append("\",\"timeout\":").append(f[2]).append('}');
        }
        AdsAPI.INSTANCE.setConfig(new JSONObject("{\"zones\":[{\"name\":\"" + zone + "\",\"profiles\":[" + json + "]}]}"), context);
        Await.until(() -> ReflectionHelpers.<Boolean>getField(AdsAPI.INSTANCE, "configReady"), 5000);
    }

    /** A request listener adding "method index" (e.g. "onAdFailed 0") for each event to the list. */
    public static AdsAPI.AdRequestListener recorder(List<String> events) {
        return (AdsAPI.AdRequestListener) Proxy.newProxyInstance(AdsTesting.class.getClassLoader(),
                new Class<?>[] {AdsAPI.AdRequestListener.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return "recorder";
                        default:
                            events.add(method.getName() + " " + ((Map<?, ?>) args[1]).get("waterfall_index"));
                            return null;
                    }
                });
    }

    public static List<String> newEvents() {
        return Collections.synchronizedList(new ArrayList<>());
    }
}

package com.calldorado.ads.adsapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.calldorado.ads.adsapi.models.AdRequest;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication(); org.robolectric.shadows.ShadowLog.stream = System.out; com.calldorado.base.logging.CLog.getInstance(app).setLoggingEnabled(true);
        String prof = System.getProperty("prof", "dfp:banner");
        String[] pp = prof.split(",");
        StringBuilder sb = new StringBuilder("{\"zones\":[{\"name\":\"z\",\"profiles\":[");
        for (int i = 0; i < pp.length; i++) {
            String[] a = pp[i].split(":");
            if (i > 0) sb.append(',');
            sb.append("{\"provider\":\"" + a[0] + "\",\"type\":\"" + a[1] + "\",\"adUnit\":\"u" + i + "\",\"timeout\":" + System.getProperty("to","3000") + "}");
        }
        sb.append("]}]}");
        AdsAPI.INSTANCE.setConfig(new JSONObject(sb.toString()), app);
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        AdsAPI.AdRequestListener l = (AdsAPI.AdRequestListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AdsAPI.AdRequestListener.class}, (p, m, args) -> {
                    if (args != null && args.length == 2) {
                        Map<?, ?> map = (Map<?, ?>) args[1];
                        events.add(m.getName() + " " + map.get("waterfall_index") + " " + map.get("provider") + " msg=" + map.get("waterfall_message"));
                    }
                    return null;
                });
        Thread.sleep(300);
        AdRequest r = AdsAPI.loadAd(app, "z", "x", false, l);
        System.out.println("INIT " + r.getInitStatus());
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !r.getWaterfall().isFinished()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("STATE " + r.getWaterfall().getState());
        for (String e : events) System.out.println("EV " + e);
    }
}

package app.startup;

import android.content.Context;

import com.zenrelix.call.blocker.caller.id.callmaster.initializer.AdsApiInitializer;
import com.zenrelix.call.blocker.caller.id.callmaster.initializer.AdsInitializer;
import com.zenrelix.call.blocker.caller.id.callmaster.initializer.AppPrefInitializer;
import com.zenrelix.call.blocker.caller.id.callmaster.initializer.FirebaseInitializer;
import com.zenrelix.call.blocker.caller.id.callmaster.initializer.SugarInitializer;
import com.zenrelix.call.blocker.caller.id.callmaster.initializer.TimberInitializer;

/**
 * Makes sure the app's start-up initializers have run before the first screen opens. androidx
 * startup runs each initializer once per process, so after CallMasterApp.onCreate this does
 * nothing.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void initialize(Context context) {
        androidx.startup.AppInitializer initializer = androidx.startup.AppInitializer.getInstance(context);
        initializer.initializeComponent(AdsApiInitializer.class);
        initializer.initializeComponent(FirebaseInitializer.class);
        initializer.initializeComponent(SugarInitializer.class);
        initializer.initializeComponent(TimberInitializer.class);
        initializer.initializeComponent(AppPrefInitializer.class);
        initializer.initializeComponent(AdsInitializer.class);
    }
}

package app.ads;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Whether this device can serve the app's ads: the ad networks and the ads privacy settings
 * (com.google.android.gms.settings.ADS_PRIVACY) come with Google Play services.
 */
public final class DeviceCheck {

    private DeviceCheck() {
    }

    public static boolean isSupported(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }
}

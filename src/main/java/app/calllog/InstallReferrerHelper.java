/*
 * Fetches the install referrer from the store's referrer service, saves it, and derives a source
 * category from WizardActivity.campaignName. A caller takes the shared instance and calls
 * startConnection, which builds a client and registers this object as its listener. The service
 * then answers through onInstallReferrerSetupFinished or onInstallReferrerServiceDisconnected. On
 * success the referrer URL is saved to PreferenceStore and the connection is closed. Both
 * callbacks reconnect on failure, each bounded by its own counter. The counters live on the
 * instance and are never reset, so they keep counting across later startConnection calls.
 */
package app.calllog;

import android.content.Context;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.zenrelix.call.blocker.caller.id.callmaster.wizard.WizardActivity;

import app.audio.PreferenceStore;
import app.logging.Logger;

public class InstallReferrerHelper implements InstallReferrerStateListener {

    /**
     * Filled lazily by getInstance; being public, other code can also read or replace it.
     */
    public static InstallReferrerHelper instance = null;
    /**
     * Set by startConnection before any callback arrives, because both callbacks call methods on it.
     */
    public InstallReferrerClient referrerClient;
    public int disconnectRetries = 0; // It is 0 if not retried. Otherwise, it holds the amount of retries.
    public int setupRetries = 0; // It is 0 if not retried. Otherwise, it holds the amount of retries.

    public static InstallReferrerHelper getInstance() {
        if(instance == null) {
            instance = new InstallReferrerHelper();
        }

        return instance;
    }

    /**
     * Both checks are case-sensitive substring matches and "recorder" is tested first, so a
     * campaign named "recorder_blocker" yields RECORDER. A null or empty name, or one containing
     * neither word, yields UNKNOWN.
     */
    public SourceType getSourceType() {
        SourceType type = SourceType.UNKNOWN;
        try {
            if (!TextUtils.isEmpty(WizardActivity.campaignName)) {
                if (WizardActivity.campaignName.contains("recorder")) {
                    type = SourceType.RECORDER;
                } else if (WizardActivity.campaignName.contains("blocker")) {
                    type = SourceType.BLOCKER;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
            return type;
        }
        return type;
    }

    /**
     * Connects to the store's install referrer service; the answer comes to the callbacks below.
     */
    public void startConnection(Context context) {
        referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(this);
    }

    /**
     * Reconnects with the same client while disconnectRetries is below 3, so at most three
     * reconnects follow the first attempt; the fourth disconnect ends the connection instead.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {
        Logger.d("onInstallReferrerServiceDisconnected - Retry count: %d", disconnectRetries);

        // Try to restart the connection by calling the startConnection() method.
        if(disconnectRetries < 3) {
            disconnectRetries++;

            Logger.d("onInstallReferrerServiceDisconnected - Restart connection");
            referrerClient.startConnection(this);
        } else {
            Logger.d("onInstallReferrerServiceDisconnected - End connection");
            referrerClient.endConnection();
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Only OK reads any data; the unsupported, unavailable and unknown codes just log or fall
        // through and leave the connection as it is.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established.
                try {
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    String referrerUrl = response.getInstallReferrer();
                    long referrerClickTime = response.getReferrerClickTimestampSeconds();
                    long appInstallTime = response.getInstallBeginTimestampSeconds();

                    Logger.d("referrerUrl: %s, referrerClickTime: %d, appInstallTime: %d", referrerUrl, referrerClickTime, appInstallTime);
                    // A null or empty URL leaves any value stored earlier unchanged.
                    if (!TextUtils.isEmpty(referrerUrl)) {
                        PreferenceStore.getInstance().setReferrerUri(referrerUrl);
                    }

                    Logger.d("onInstallReferrerSetupFinished - End connection");
                    referrerClient.endConnection();
                } catch (Exception e) {
                    Logger.d("onInstallReferrerSetupFinished - Retry count: %d", setupRetries);
                    // Same limit as the disconnect path, three retries, but counted separately in
                    // setupRetries; only after the last one is the exception logged.
                    if(setupRetries < 3) {
                        setupRetries++;

                        Logger.d("onInstallReferrerSetupFinished - Restart connection");
                        referrerClient.startConnection(this);
                    } else {
                        Logger.d("onInstallReferrerSetupFinished - End connection after error");
                        referrerClient.endConnection();
                        Logger.logException(e);
                    }
                }
                break;

            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                Logger.d("InstallReferrer not supported");
                break;

            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                Logger.d("Unable to connect to the service");
                break;

            default:
                break;
        }
    }

    /**
     * Results of getSourceType; code pairs each category with a fixed int, and UNKNOWN is the only
     * negative one.
     */
    public enum SourceType {
        UNKNOWN(-1),
        RECORDER(1),
        BLOCKER(2);

        public int code;

        SourceType(@SuppressWarnings("SameParameterValue") int code) {
            this.code = code;
        }
    }
}

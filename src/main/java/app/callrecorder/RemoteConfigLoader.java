/*
 * Pulls values from RemoteConfigManager into the app's local preferences. loadConfig must run
 * first, because it creates the manager, sets the XML defaults and starts fetchAndActivate. When
 * the task completes, ConfigFetchListener routes it back through applyFetchResult into
 * applyRemoteValues. That method copies each remote value into PreferenceStore only when it
 * differs, picks a country-specific premium config with a global fallback, and finally sets
 * dataLoaded. The shared instance and its dataLoaded flag keep later loadConfig calls from
 * fetching again unless useCached is true.
 */
package app.callrecorder;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.audio.PreferenceStore;
import app.callblock.CountryCodeResolver;
import app.logging.Logger;
import app.premium.PremiumConfig;
import app.remoteconfig.RemoteConfigManager;

import java.util.Locale;

public class RemoteConfigLoader
{
    /**
     * Becomes true only after a successful task whose values were all applied without an
     * exception. Once true, loadConfig fetches only when useCached is true.
     */
    public boolean dataLoaded = false;

    /**
     * Null until loadConfig assigns it. If requestFetch runs before that, the resulting exception
     * is caught and logged, and no fetch happens.
     */
    public RemoteConfigManager mFirebaseRemoteConfig;

    /**
     * Static entry point used by ConfigFetchListener to reach the private apply step.
     */
    public static void applyFetchResult(RemoteConfigLoader loader, Context context, Task task)
    {
        loader.applyRemoteValues(context, task);
    }

    private void applyRemoteValues(Context context, Task task)
    {
        // A failed fetch changes nothing and leaves dataLoaded as it was.
        if (task.isSuccessful())
        {
            try
            {
                long s = PreferenceStore.getInstanceWithContext(context).getRecordCallsFirebase();
                long newValue = RemoteConfigLoader.this.mFirebaseRemoteConfig.getLong("record_all_calls");
                // Each preference is written only when the remote value differs from the stored
                // one, which avoids redundant writes.
                if (newValue != s)
                {
                    PreferenceStore.getInstanceWithContext(context).setRecordCallsFirebase(newValue);
                }
                s = PreferenceStore.getInstanceWithContext(context).getRecordCalls11PlusFirebase();
                newValue = RemoteConfigLoader.this.mFirebaseRemoteConfig.getLong("record_all_calls_11plus");
                if (newValue != s)
                {
                    PreferenceStore.getInstanceWithContext(context).setRecordCalls11PlusFirebase(newValue);
                }
                s = PreferenceStore.getInstanceWithContext(context).getShowOverlayFirebase();
                newValue = RemoteConfigLoader.this.mFirebaseRemoteConfig.getLong("wizard_overlay");
                if (newValue != s)
                {
                    PreferenceStore.getInstanceWithContext(context).setShowOverlayFirebase(newValue);
                }
                int iNewValue = PreferenceStore.getInstanceWithContext(context).getWizardType();
                newValue = RemoteConfigLoader.this.mFirebaseRemoteConfig.getLong("wizard_type");
                // The stored wizard type is an int and is compared against a long; the remote
                // value is narrowed with (int) when it is saved.
                if (iNewValue != newValue)
                {
                    PreferenceStore.getInstanceWithContext(context).setWizardType((int) newValue);
                }
                String premiumConfig = null;
                String countryCode = CountryCodeResolver.getCountryCode(context, false);
                if (!android.text.TextUtils.isEmpty(countryCode))
                {
                    // Lower-cases with Locale.ENGLISH so the key does not depend on the device
                    // locale; a code of "US" becomes "us_premium_config".
                    String key = countryCode.toLowerCase(Locale.ENGLISH) + "_premium_config";
                    premiumConfig = RemoteConfigLoader.this.mFirebaseRemoteConfig.getString(key);
                }
                // Falls back to the global key when there is no country code or the
                // country-specific value is empty.
                if (android.text.TextUtils.isEmpty(premiumConfig))
                {
                    premiumConfig = RemoteConfigLoader.this.mFirebaseRemoteConfig.getString("premium_config");
                }
                String s1 = PreferenceStore.getInstanceWithContext(context).getPremiumConfig();
                // Both sides are stripped of whitespace before comparing, so a config that differs
                // only in spacing or line breaks does not trigger saveConfig.
                premiumConfig = CommonUtils.removeWhitespace(premiumConfig);
                s1 = CommonUtils.removeWhitespace(s1);
                if (null != premiumConfig && !premiumConfig.equals(s1))
                {
                    PremiumConfig.getInstance().saveConfig(context, premiumConfig);
                }
                newValue = RemoteConfigLoader.this.mFirebaseRemoteConfig.getLong("default_gain_level");
                if (newValue != PreferenceStore.getInstanceWithContext(context).getDefaultAudioGainLevel())
                {
                    PreferenceStore.getInstanceWithContext(context).setDefaultAudioGainLevel((int)newValue);
                }
                // Reached only if every step above succeeded. An exception anywhere skips this
                // line, so the next loadConfig fetches again.
                RemoteConfigLoader.this.dataLoaded = true;
                Logger.debug("dataLoaded = true;");
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
    }

    public RemoteConfigLoader()
    {

    }


    public static RemoteConfigLoader instance;

    /**
     * Lazily creates the shared loader on first call; every later call returns that same object
     * and its dataLoaded state.
     */
    public static RemoteConfigLoader getInstance()
    {
        if (null == instance)
        {
            instance = new RemoteConfigLoader();
        }

        return instance;
    }

    public final void requestFetch(Context context, boolean useCachedValues)
    {
        try
        {
            // The listener holds this loader and the Context until the task completes and
            // applyFetchResult runs.
            this.mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new ConfigFetchListener(this, context));
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    public void loadConfig(Context context, boolean useCached)
    {
        // Skips any work once data has loaded, unless the caller asks again with useCached set to
        // true.
        if (!dataLoaded || useCached)
        {
            try
            {
                this.mFirebaseRemoteConfig = RemoteConfigManager.getInstance();
                // Defaults are set before the fetch starts, so keys missing from the server still
                // resolve to the values in remote_config_defaults.
                this.mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
                requestFetch(context, useCached);
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
    }
}

/*
 * Adds a User-Agent header describing the app build, installer and device to each OkHttp request
 * it intercepts. The header text is built on the first request and cached in a static field shared
 * by every interceptor instance, so later requests reuse it without asking the package manager
 * again.
 */
package app.calllog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {

    // Built once and shared by all requests.
    public static String userAgent = null;
    public final Context context;

    public UserAgentInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder req = chain.request().newBuilder();
        // Only this assignment fills the static cache; buildUserAgent writes to a local variable
        // of the same name.
        if(userAgent == null) {
            userAgent = buildUserAgent();
        }
        req.header("User-Agent", userAgent);
        return chain.proceed(req.build());
    }

    /**
     * Example: versionName 2.1, versionCode 40, no installer, SDK 33 and release 13 give the fixed
     * prefix followed by "/ 2.1(40); StandAloneInstall; (maker; model; SDK 33; Android 13)". If
     * the package info lookup fails, its placeholders stay; if anything else throws, the fixed
     * default assigned first is returned.
     */
    public final String buildUserAgent() {
        String userAgent = "CallMaster / Android";
        try {

            PackageManager pm = context.getPackageManager();
            String appName = "nameNotFound";
            String appVersionCode = "versionCodeNotFound";
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                appName = packageInfo.versionName;
                appVersionCode = String.valueOf(packageInfo.versionCode);
            } catch (Exception e) {
                Logger.logException(e);
            }

            String manufacturer = Build.MANUFACTURER;
            String deviceModel = Build.MODEL;
            String sdkVers = String.valueOf(Build.VERSION.SDK_INT);
            String androidVers = Build.VERSION.RELEASE;
            String installer = pm.getInstallerPackageName(context.getPackageName());
            if (TextUtils.isEmpty(installer)) {
                installer = "StandAloneInstall";
            }
            userAgent = "CallGate / " + appName + "(" + appVersionCode + "); " + installer + "; (" +
                    manufacturer + "; " + deviceModel + "; SDK " + sdkVers + "; Android " + androidVers + ")";
        } catch (Exception e) {
            Logger.logException(e);
        }

        return userAgent;
    }
}

package app.calllog;

import android.content.Context;
import android.os.Build;

import app.callblock.CountryCodeResolver;
import app.callrecorder.AppExecutors;
import app.callrecorder.DeviceInfo;

import app.logging.Logger;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.data.SpamReportingWork;

import androidx.work.Data;

import hh.b0_2;
import hh.c0_2;
import hh.d0_2;
import hh.x_2;
import hh.z_2;

import java.util.concurrent.TimeUnit;

import o4.n_2;
import o4.w_2;

import org.json.JSONObject;

/**
 * Builds a spam report as JSON and posts it. submit sends on the calling thread; schedule defers
 * the send.
 */
public class SpamReporter {
    public static final x_2 JSON_MEDIA_TYPE = x_2.e("application/json; charset=utf-8");

    public final Context context;
    public int type;
    public String phoneNumber;
    public String name;
    public String comment;
    public String userId;

    public SpamReporter(Context context) {
        this.context = context;
    }

    public SpamReporter(Context context, String phoneNumber, String name, int type, String comment, String userId) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        // One leading "+" is removed, e.g. "+441234" becomes "441234". A null number throws here.
        if(phoneNumber.startsWith("+")) {
            this.phoneNumber = phoneNumber.substring(1);
        }

        this.name = name;
        this.type = type;
        this.comment = comment;
        this.userId = userId;
    }

    /**
     * Each call builds a new client with 10, 30 and 10 second timeouts. The application context is
     * passed so the interceptor doesn't keep a shorter-lived context.
     */
    public static z_2 createHttpClient(Context context) {
        return new z_2.a_2()
                .d(10, TimeUnit.SECONDS)
                .I(30, TimeUnit.SECONDS)
                .P(10, TimeUnit.SECONDS)
                .a(new UserAgentInterceptor(context.getApplicationContext()))
                .J(false)
                .b();
    }

    /**
     * Throwable is caught so a failed post never reaches the caller. The boolean result is
     * discarded.
     */
    public void sendJson(String jsonData) {
        try {
            postReport(context, jsonData);
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Returns "" if any field fails to serialize, and the caller still sends that.
     */
    public String buildJson(Context context) {
        String json = "";
        try {
            Logger.d("Building spam report json");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("package", CallMasterApp.getInstance().getPackageName());
            jsonObject.put("user_id", userId);
            jsonObject.put("device", DeviceInfo.getDeviceName());
            jsonObject.put("sdk", DeviceInfo.getOsVersion());
            jsonObject.put("mcc", DeviceInfo.getAppVersionCode(context));
            jsonObject.put("app", DeviceInfo.getAppVersionName(context));
            jsonObject.put("phone_number", this.phoneNumber);
            jsonObject.put("type", this.type);
            jsonObject.put("name", this.name);
            jsonObject.put("comment", this.comment);
            jsonObject.put("country", CountryCodeResolver.getCountryCode(context, true));
            // Indents nested output by one space.
            json = jsonObject.toString(1);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return json;
    }

    public void submit() {
        sendJson(buildJson(context));
    }

    public void schedule() {
        try {
            // Newer devices hand the report to a background worker, older ones run it on an executor.
            if(Build.VERSION.SDK_INT > 22) {
                // Here the JSON is built before scheduling and passed as worker input under
                // "json_data_key", so the worker has to read that key. On the other branch it is
                // built when the task runs.
                final String json = buildJson(context);
                Data inputData = new Data.Builder().putString("json_data_key", json).build();
                n_2 workRequest = new n_2
                        .a_2(SpamReportingWork.class)
                        .g(inputData)
                        .b();
                w_2 workManager = w_2.i(context);
                workManager.f(workRequest);
            } else {
                AppExecutors.execute(new SpamReportTask(this));
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Returns true only when the response check passes and the body is read. Exceptions and other
     * responses return false.
     */
    public final boolean postReport(Context context, String json) {
        try {
            Logger.d("Sending spam report");
            final c0_2 body = c0_2.c(JSON_MEDIA_TYPE, json);
            b0_2 request = new b0_2.a_2()
                    .q("https://api.example/default/spamFunction")
                    .h(body)
                    .a();
            d0_2 response = createHttpClient(context).a(request).execute();
            if (response.H()) {
                String resp = response.a().o();
                Logger.d(resp);
                return true;
            } else {
                Logger.d("Error sending spam report");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }
}

/*
 * Builds a spam report about a phone number as JSON and posts it to the endpoint in reportUrl.
 * schedule is the entry point. On API 23 and later it builds the JSON at once and enqueues a
 * SpamReportingWork job that carries it. On older releases it hands the reporter to an executor
 * through SpamReportTask, whose run calls submit, which builds and posts the JSON on that thread.
 * Each step catches and logs its own errors, so none of these methods throws.
 */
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

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.concurrent.TimeUnit;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.json.JSONObject;

public class SpamReporter {
    /**
     * Sent as the Content-Type of the request body.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    /** The report endpoint; a setting so runs and tests can point it at this machine. */
    public static String reportUrl = "https://api.example/default/spamFunction";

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
        // phoneNumber must be non-null. Only one leading plus is dropped, so "+15551234567" is
        // stored as "15551234567".
        if(phoneNumber.startsWith("+")) {
            this.phoneNumber = phoneNumber.substring(1);
        }

        this.name = name;
        this.type = type;
        this.comment = comment;
        this.userId = userId;
    }

    /**
     * A new client is built for every post. It has 10-second connect and write timeouts, a
     * 30-second read timeout, and no automatic retry on connection failure, and
     * UserAgentInterceptor adds the User-Agent header.
     */
    public static OkHttpClient createHttpClient(Context context) {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor(context.getApplicationContext()))
                .retryOnConnectionFailure(false)
                .build();
    }

    /**
     * Wraps postReport so that even a Throwable that is not an Exception is logged rather than
     * thrown.
     */
    public void sendJson(String jsonData) {
        try {
            postReport(context, jsonData);
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Null fields are left out, because JSONObject.put with a null value removes the key. If any
     * put throws, the method returns the empty string it started with. toString(1) indents each
     * nested level by one space.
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
            jsonObject.put("mcc", DeviceInfo.getMobileCountryCode(context));
            jsonObject.put("app", DeviceInfo.getAppVersionName(context));
            jsonObject.put("phone_number", this.phoneNumber);
            jsonObject.put("type", this.type);
            jsonObject.put("name", this.name);
            jsonObject.put("comment", this.comment);
            jsonObject.put("country", CountryCodeResolver.getCountryCode(context, true));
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
                final String json = buildJson(context);
                Data inputData = new Data.Builder().putString("json_data_key", json).build();
                OneTimeWorkRequest workRequest = new OneTimeWorkRequest
                        .Builder(SpamReportingWork.class)
                        .setInputData(inputData)
                        .build();
                WorkManager workManager = WorkManager.getInstance(context);
                workManager.enqueue(workRequest);
            } else {
                AppExecutors.execute(new SpamReportTask(this));
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Returns true only for a 2xx status. On success the body is read to a string, which also
     * closes it; any other status closes the response explicitly. Network errors and timeouts are
     * caught and give false.
     */
    public final boolean postReport(Context context, String json) {
        try {
            Logger.d("Sending spam report");
            final RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            Request request = new Request.Builder()
                    .url(reportUrl)
                    .post(body)
                    .build();
            Response response = createHttpClient(context).newCall(request).execute();
            if (response.isSuccessful()) {
                String resp = response.body().string();
                Logger.d(resp);
                return true;
            } else {
                Logger.d("Error sending spam report");
                response.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }
}

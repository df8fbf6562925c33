/*
 * Asks a community spam lookup service over HTTP about one number and, when it reports spam,
 * records that in BlockingManager. The number is sent without its plus prefix but stored under the
 * original string. Whenever no positive answer was obtained, the finally block queues a
 * CalldoradoSearchTask on AppExecutors, so the second lookup runs only after this one.
 */
package app.callblock;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import app.callrecorder.AppExecutors;
import app.callrecorder.CallUtils;
import com.zenrelix.call.blocker.caller.id.callmaster.BlockingManager;
import app.calllog.SpamReporter;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class CommunitySpamLookupTask implements Runnable {
    /** The community lookup endpoint; a setting so runs and tests can point it at this machine. */
    public static String lookupUrl = "https://spam-lookup.example/default/spamFunction";

    public final Context context;
    public final String phoneNumber;

    public CommunitySpamLookupTask(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(phoneNumber)) {
            timber.log.Timber.w("PhoneNumber is null - returning!");
            return;
        }

        String number = CallUtils.removePlusPrefix(phoneNumber);

        boolean anyCallResults = false;
        try {
            timber.log.Timber.d("Calling community spam search with number: %s", number);

            // HttpUrl.get throws on a malformed lookupUrl; the catch handles it, and the fallback
            // search still runs.
            HttpUrl.Builder urlBuilder = HttpUrl.get(lookupUrl).newBuilder();
            urlBuilder.addQueryParameter("phone", number);
            String url = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // execute() blocks until the response arrives, so run belongs on a background thread.
            Response response = SpamReporter.createHttpClient(context).newCall(request).execute();

            if (response.isSuccessful()) {
                String responseString = response.body().string();

                timber.log.Timber.d("SpamLookup response: %s", responseString);
                JSONObject json = new JSONObject(responseString);
                // getBoolean throws if "result" is missing or not a boolean; the exception is
                // caught and anyCallResults stays false, so the fallback still runs. Only a true
                // answer is stored; false writes nothing here.
                anyCallResults = json.getBoolean("result");
                if (anyCallResults) {
                    BlockingManager.getInstance().putSpamResult(phoneNumber, anyCallResults);
                }
            } else {
                timber.log.Timber.d("Error sending spam report");
                response.close();
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        } finally {
            if (!anyCallResults) {
                // fall back to the Calldorado search when the community lookup fails or finds nothing
                AppExecutors.execute(new CalldoradoSearchTask(context.getApplicationContext(),
                                phoneNumber));
            }
        }
    }
}

package app.callblock;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import app.callrecorder.AppExecutors;
import app.callrecorder.CallUtils;
import com.zenrelix.call.blocker.caller.id.callmaster.BlockingManager;
import hh.b0_2;
import hh.d0_2;
import hh.v_2;
import network.HttpClientFactory;

/**
 * Queries the community spam service first and falls back to the Calldorado search when that gives
 * no spam answer.
 */
public class CommunitySpamLookupTask implements Runnable {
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

        // The query uses the number without its plus prefix, but results are stored under the
        // original number.
        String number = CallUtils.removePlusPrefix(phoneNumber);

        boolean anyCallResults = false;
        try {
            timber.log.Timber.d("Calling community spam search with number: %s", number);

            String baseUrl =
                    "https://spam-lookup.example/default/spamFunction";
            v_2.a_2 urlBuilder = v_2.m(baseUrl).k();
            urlBuilder.b("phone", number);
            String url = urlBuilder.c().toString();

            b0_2 request = new b0_2.a_2()
                    .q(url)
                    .a();
            d0_2 response = HttpClientFactory.createHttpClient(context).a(request).execute();

            if (response.H()) {
                String responseString = response.a().o();

                timber.log.Timber.d("SpamLookup response: %s", responseString);
                JSONObject json = new JSONObject(responseString);
                // A non-JSON body or a missing "result" key throws, is logged and leaves this
                // false, so the fallback still runs. Only a true answer is cached.
                anyCallResults = json.getBoolean("result");
                if (anyCallResults) {
                    BlockingManager.getInstance().putSpamResult(phoneNumber, anyCallResults);
                }
            } else {
                timber.log.Timber.d("Error sending spam report");
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        } finally {
            // This also runs after a non-success response or any exception; the fallback gets the
            // application context rather than the caller's.
            if (!anyCallResults) {
                // fall back to the Calldorado search when the community lookup fails or finds nothing
                AppExecutors.execute(new CalldoradoSearchTask(context.getApplicationContext(),
                                phoneNumber));
            }
        }
    }
}

/*
 * Acts as an OkHttp interceptor that fails each call early with NoConnectivityException when the
 * device has no connected network. Otherwise it passes the request on, or, when network logging is
 * on in the debug config, logs the URL, request body, timing, headers, response body and status
 * code. In the logging path the response body is read fully into a string and the returned
 * response gets a new body built from that text, so later readers still get the content.
 */
package ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calldorado.CalldoradoApplication;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

import okio.Buffer;

/**
 * A network interceptor to check internet connection before requests and log requests
 */
public class NetworkLoggingInterceptor implements Interceptor {

    private final static String TAG = "gmC";

    private Context context;

    public NetworkLoggingInterceptor(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (!isNetworkAvailable()) {
            throw new NoConnectivityException();
        }

        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isNetworkLogging()) {
            Request request = chain.request();
            Response response = null;
            boolean proceeded = false;

            try {
                long t1 = System.nanoTime();
                AdLog.debug(TAG, String.format("--> Sending request %s", request.url()));

                Buffer bufferedSink = new Buffer();
                request.body().writeTo(bufferedSink);

                AdLog.debug(TAG, "Req body " + bufferedSink.readUtf8());

                // Set before proceed so that an exception thrown by proceed itself counts as sent
                // and is rethrown, rather than the catch block sending the request a second time.
                proceeded = true;
                response = chain.proceed(request);

                long t2 = System.nanoTime();
                // The nanosecond difference divided by 1e6 gives milliseconds: 2,500,000 ns logs
                // as 2.5ms.
                AdLog.debug(TAG, String.format("<-- Received response for %s in %.1fms%n%s",
                        response.request().url(), (t2 - t1) / 1e6d, response.headers()));


                MediaType contentType = response.body().contentType();
                // string() consumes the one-shot body, which is why the response is rebuilt below
                // with a body made from the same text and content type.
                String bodyString = response.body().string();

                AdLog.debug(TAG, "Res body: " + bodyString
                        + ", code: " + response.code());

                response.isSuccessful();
                return response.newBuilder().body(
                        ResponseBody.create(contentType,
                                bodyString)).build();
            } catch (Exception e) {
                // An exception in the logging path before the request is sent falls back to the
                // same call the non-logging branch makes; once sent, it is passed on.
                e.printStackTrace();
                if (proceeded) {
                    if (response != null) {
                        response.close();
                    }
                    if (e instanceof IOException) {
                        throw (IOException) e;
                    }
                    throw new IOException(e);
                }
                return chain.proceed(chain.request().newBuilder().build());
            }
        } else {
            return chain.proceed(chain.request().newBuilder().build());
        }
    }
}

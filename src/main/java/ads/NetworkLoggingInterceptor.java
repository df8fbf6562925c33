package ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calldorado.CalldoradoApplication;

import hh.b0_2;
import hh.d0_2;
import hh.e0_2;
import hh.w_2;
import hh.x_2;

import java.io.IOException;

import vh.c_2;

/**
 * A network interceptor to check internet connection before requests and log requests
 */
public class NetworkLoggingInterceptor implements w_2 {

    /**
     * Not the class name, so log filters must use this literal.
     */
    private final static String TAG = "gmC";

    private Context context;

    public NetworkLoggingInterceptor(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public d0_2 intercept(w_2.a_2 chain) throws IOException {
        // The connectivity check runs before anything else, so without an active connected network
        // no request goes out and NoConnectivityException is thrown.
        if (!isNetworkAvailable()) {
            throw new NoConnectivityException();
        }

        // Requests and responses are logged only when the debug config enables network logging.
        // Otherwise the call goes straight through.
        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isNetworkLogging()) {
            b0_2 request = chain.f();

            try {
                long t1 = System.nanoTime();
                AdLog.debug(TAG, String.format("--> Sending request %s", request.k()));

                c_2 bufferedSink = new c_2();
                request.a().h(bufferedSink);

                AdLog.debug(TAG, "Req body " + bufferedSink.Z());

                d0_2 response = chain.a(request);

                long t2 = System.nanoTime();
                // Nanoseconds divided by 1e6 give milliseconds. For example, 2,500,000 ns is
                // logged as 2.5ms.
                AdLog.debug(TAG, String.format("<-- Received response for %s in %.1fms%n%s",
                        response.K().k(), (t2 - t1) / 1e6d, response.u()));


                x_2 contentType = response.a().f();
                String bodyString = response.a().o();

                AdLog.debug(TAG, "Res body: " + bodyString
                        + ", code: " + response.g());

                response.H();
                return response.B().b(
                        e0_2.k(contentType,
                                bodyString)).c();
            } catch (Exception e) {
                // Any exception in the logging path falls back to the same call the non-logging
                // branch makes.
                e.printStackTrace();
                return chain.a(chain.f().i().a());
            }
        } else {
            return chain.a(chain.f().i().a());
        }
    }
}

/*
 * Runs a Calldorado spam search for one number and records the verdict in BlockingManager. The
 * search callback reaches reportSearchResult through SearchResultCallbackAdapter and the static
 * forwardSearchResult. Null or empty numbers are skipped, and exceptions thrown by the search call
 * are logged.
 */
package app.callblock;

import android.content.Context;
import android.text.TextUtils;

import com.calldorado.Calldorado;

import com.zenrelix.call.blocker.caller.id.callmaster.BlockingManager;

public class CalldoradoSearchTask implements Runnable {
    public final Context context;
    public final String phoneNumber;

    public CalldoradoSearchTask(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(phoneNumber)) {
            timber.log.Timber.w("PhoneNumber is null - returning!");
            return;
        }

        try {
            timber.log.Timber.d("Calling calldorado spam search with number: %s", phoneNumber);
            Calldorado.search(context, phoneNumber, true,
                    new SearchResultCallbackAdapter(this));
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * Stores the spam flag under the number this task was created with, whatever number the
     * callback reports.
     */
    private void reportSearchResult(String phone, String result, boolean b) {
        timber.log.Timber.d("searchCalldorado callback result called");
        BlockingManager.getInstance().putSpamResult(phoneNumber, b);
    }

    /**
     * Static bridge that lets the callback adapter reach the private reportSearchResult.
     */
    public static void forwardSearchResult(CalldoradoSearchTask task,
            String phone,
            String result,
            boolean b) {

        task.reportSearchResult(phone, result, b);
    }
}

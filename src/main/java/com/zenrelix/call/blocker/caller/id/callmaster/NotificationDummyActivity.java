package com.zenrelix.call.blocker.caller.id.callmaster;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the caller-ID service's foreground notification: a tap opens nothing and only
 * collapses the notification shade, so the activity closes at once.
 */
public class NotificationDummyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

/*
 * Handles the dismissal intent built by NotificationHelper.createNotificationIntent: it saves the
 * current time in whole seconds as the app-used time and resets the new-recordings count to zero.
 */
package app.audio2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.audio.PreferenceStore;

public class NotificationReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle extras = intent.getExtras();
    extras.getInt(NotificationHelper.NOTIFICATION_ID);

    long millis = System.currentTimeMillis();
    int seconds = (int) (millis / 1000);
    PreferenceStore.getInstance().setAppUsedTime(seconds);
    PreferenceStore.getInstance().setNewRecordingsCount(0);
  }
}

/*
 * Starts the caller ID service with CallerIdService.startServiceCompat on any broadcast it
 * receives, logging an exception instead of letting it escape.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class BootReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context,Intent intent)
  {
    try
    {
      CallerIdService.startServiceCompat(context);
    }
    catch (Exception ex)
    {
      Timber.e(ex);
    }
  }
}

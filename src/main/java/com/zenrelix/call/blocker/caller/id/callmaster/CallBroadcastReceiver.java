/*
 * Forwards phone-state broadcasts to one shared CallStateListener. onReceive creates the listener
 * on first use. It then maps the ringing, idle and off-hook state strings to TelephonyManager
 * call-state codes and passes each one on with the incoming number and this receiver.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.audio2.CallStateListener;

import timber.log.Timber;

public class CallBroadcastReceiver extends BroadcastReceiver
{
  public static CallStateListener callHandler;

  /**
   * Creates the listener lazily, once per process. If construction throws, the failure is logged,
   * the field stays null, and the next call tries again.
   */
  public static CallStateListener getCallHandler(Context context)
  {
    if (callHandler == null)
    {
      try
      {
        callHandler = new CallStateListener(context);
      }
      catch (Throwable ex)
      {
        Timber.e(ex);
      }
    }

    return callHandler;
  }

  @Override
  public void onReceive(Context context,Intent intent)
  {
    Timber.d("CallBroadcastReceiver::onReceive intent: %s", intent.getExtras());

    getCallHandler(context);

    String action = intent.getAction();
    // Only the phone-state action is handled, compared without regard to case; any other action,
    // or a missing or unknown state, does nothing.
    if(action!=null && action.equalsIgnoreCase("android.intent.action.PHONE_STATE"))
    {
      String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
      String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
      Timber.d("CallBroadcastReceiver->Incoming number : %s STATE: %s", number, state );

      if(state!=null)
      {
        if(state.equals(TelephonyManager.EXTRA_STATE_RINGING))
          callHandler.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, number, this);
        else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE))
          callHandler.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, number, this);
        else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
          callHandler.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, number, this);
      }
    }
  }
}

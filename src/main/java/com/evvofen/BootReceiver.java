/*
 * Receives whatever broadcasts it is registered for and only logs each intent's action under the
 * BootReceiver tag.
 */
package com.evvofen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i("BootReceiver", intent.getAction());
  }
}

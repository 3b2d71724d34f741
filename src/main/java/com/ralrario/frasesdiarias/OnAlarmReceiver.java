/*
 * Stores the broadcast's context in Global, which AppService reads when it is built, then starts
 * AppService while holding a wake lock.
 */
package com.ralrario.frasesdiarias;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class OnAlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Global.getInstance().setContext(context);
    WakefulIntentService.sendWakefulWork(context, AppService.class);
  }
}

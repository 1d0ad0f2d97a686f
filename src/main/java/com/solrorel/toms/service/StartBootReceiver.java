/*
 * Handles broadcasts. After boot it schedules the alarm through AlarmReceiver.setAlarm. For the
 * com.nikita.generator.service action whose "action" extra is notification, it shows notification
 * 1 with the "body" extra as its text.
 */
package com.solrorel.toms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrorel.nikita.utility.Utility;

public class StartBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utility.i("StartBootReceiver", "onReceive");
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())){
            AlarmReceiver.setAlarm(context);
        }

        if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
        }
        if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
        }
        if (intent.getAction().equals(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)) {
        }

        // String.valueOf turns a missing extra into the text "null", so neither the comparison nor
        // the notification body gets a null reference.
        if(intent.getAction().equals("com.nikita.generator.service") && String.valueOf(intent.getStringExtra("action")).equalsIgnoreCase("notification")) {
            SmartNotification.showNotification(context, 1, "Title", String.valueOf(intent.getStringExtra("body")));
        }
    }
}

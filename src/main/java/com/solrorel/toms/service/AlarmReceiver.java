/*
 * Receives broadcasts and starts SmartService as a wakeful service for three of them: its own
 * alarm action "tomsservice", connectivity changes and Wi-Fi state changes. It also owns the
 * alarms that deliver those broadcasts. setAlarm schedules an inexact repeating wake-up alarm
 * about every three minutes and enables this receiver component. restartAlarm cancels a fixed set
 * of other alarm actions before calling setAlarm. SmartService calls completeWakefulIntent once
 * its work ends, which releases the wake lock that startWakefulService took here.
 */
package com.solrorel.toms.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.solrorel.nikita.utility.Utility;
import com.smart.data.Nson;

import java.util.Calendar;

/**
 * Receiver class to handle alarms set with AlarmManager and/or connectivity
 * changes by starting the sync service.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("AlarmReceiver", "action:" + Thread.currentThread().getName() + ":" + intent.getAction() + " : " + Utility.Now());
        // String.valueOf turns a missing action into the text "null", so the comparisons below
        // never throw on an intent without an action.
        String action = String.valueOf(intent.getAction());
        String origin = intent.getStringExtra("Origin");

        // "tomsservice" is the action of the repeating alarm from setAlarm. SmartService
        // broadcasts progress under "com.solrorel.toms.service", and that action is excluded so
        // those broadcasts never start another sync.
        if (action.equals("tomsservice")) {
            Intent service = new Intent(context, SmartService.class);
            service.setAction(action);
            startWakefulService(context, service);
        } else if(!action.equalsIgnoreCase("com.solrorel.toms.service")) {

            // Connectivity and Wi-Fi state changes start the service with the received action
            // copied onto the intent. Every other action, including "gps", "order" and the other
            // alarm actions built below, falls through and does nothing.
            if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Intent service = new Intent(context, SmartService.class);
                service.setAction(action);
                startWakefulService(context, service);
            } else if(action.equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                Intent service = new Intent(context, SmartService.class);
                service.setAction(action);
                startWakefulService(context, service);
            }
        }


    }

    private boolean isTrue(Intent intent) {
        boolean hasil = false;
        Object object = intent.getStringExtra("NIKITAEXTRA");
        if (object != null) {
            hasil = false;
        }
        return true;
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public boolean isOnline(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Each of these builders makes a broadcast to this receiver with its own action and request
     * code 0. PendingIntent matching ignores extras, so a builder called with an empty Nson still
     * matches, and can cancel, an alarm first set with other extras. FLAG_UPDATE_CURRENT replaces
     * the stored extras with the new ones.
     */
    private static PendingIntent getPendingIntentGPSsend(Context ctx, Nson nson) {
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.setAction("gpssend");
        putExtra(intent, nson);
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getPendingIntentGPS(Context ctx, Nson nson) {
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.setAction("gps");
        putExtra(intent, nson);
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getPendingIntentOrder(Context ctx, Nson nson) {
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.setAction("order");
        putExtra(intent, nson);
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getPendingIntentPending(Context ctx, Nson nson) {
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.setAction("pending");
        putExtra(intent, nson);
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getPendingIntentBackground(Context ctx, Nson nson) {
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        // Cancelling matches only an alarm whose intent used this exact action string.
        intent.setAction("backgorund");
        putExtra(intent, nson);
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getPendingIntentNikitaNR(Context ctx, Nson nson) {
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.setAction("nikitanr");
        putExtra(intent, nson);
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getPendingIntentNikitaRz(Context ctx, Nson nson) {
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.setAction("nikitarz");
        putExtra(intent, nson);
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Does nothing if either argument is null; otherwise it stores the Nson as JSON under
     * "NIKITAEXTRA".
     */
    private static void putExtra(Intent intent, Nson nson) {
        if (nson != null && intent != null) {
            intent.putExtra("NIKITAEXTRA", nson.toJson());
        }
    }

    /**
     * The first trigger is now and the interval is 3 * 60000 = 180000 ms, though an inexact alarm
     * lets the system shift and batch deliveries. The PendingIntent always uses the same
     * component, action and request code 0, so calling this again replaces the existing alarm
     * instead of adding a second one.
     */
    public static void setAlarm(Context ctx) {
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        // Start repeating from now.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Create an intent to receive the broadcast and start the service.
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.setAction("tomsservice");
        intent.putExtra("Origin", "AlarmReceiver");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Schedule the alarm for every interval.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 3 * 60000, pendingIntent);

        // Any "nikitanr" alarm is cancelled each time the repeating alarm is set.
        cancelAlarmBroadcast(ctx, getPendingIntentNikitaNR(ctx, Nson.newObject()));

        // Enable the receiver

        ComponentName receiver = new ComponentName(ctx, AlarmReceiver.class);
        PackageManager pm = ctx.getPackageManager();

        // Enables this receiver component at runtime; DONT_KILL_APP keeps the running app process
        // alive through the change.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * The seven cancelled actions do not include "tomsservice"; that alarm is replaced by setAlarm
     * because its PendingIntent matches the one already stored.
     */
    public static void restartAlarm(Context context) {
        cancelAlarmBroadcast(context);
        setAlarm(context);
    }

    public static void cancelAlarmBroadcast(Context context) {

        cancelAlarmBroadcast(context, getPendingIntentBackground(context, Nson.newObject()));
        cancelAlarmBroadcast(context, getPendingIntentGPS(context, Nson.newObject()));
        cancelAlarmBroadcast(context, getPendingIntentGPSsend(context, Nson.newObject()));
        cancelAlarmBroadcast(context, getPendingIntentOrder(context, Nson.newObject()));
        cancelAlarmBroadcast(context, getPendingIntentPending(context, Nson.newObject()));
        cancelAlarmBroadcast(context, getPendingIntentNikitaRz(context, Nson.newObject()));
        cancelAlarmBroadcast(context, getPendingIntentNikitaNR(context, Nson.newObject()));

    }

    /**
     * Only an alarm whose PendingIntent matches this one by component, action and request code is
     * removed.
     */
    public static void cancelAlarmBroadcast(Context ctx, PendingIntent pIntent) {
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pIntent);
    }

    /**
     * Switches this receiver component on or off; while it is disabled, broadcasts addressed to it
     * are not delivered.
     */
    private void androidComponentEnabledSetting(Context ctx, boolean enable) {
        ComponentName receiver = new ComponentName(ctx, AlarmReceiver.class);
        PackageManager pm = ctx.getPackageManager();
        pm.setComponentEnabledSetting(receiver, enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

}

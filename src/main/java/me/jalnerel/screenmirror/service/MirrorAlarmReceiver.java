/*
 * Keeps mirroring restarting on a self-renewing wake-up alarm. setAlarm schedules a broadcast 5
 * seconds ahead that carries the start extras, and onReceive passes them to
 * ScreenMirrorService.startActionStartMirror, which calls setAlarm again, so the cycle repeats
 * until cancelAlarm clears it.
 */
package me.jalnerel.screenmirror.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MirrorAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "MirrorAlarmReceiver";

    private static final int CHECK_INTERVAL_SEC = 5;


    /**
     * Set on each alarm delivery and cleared by cancelAlarm; setAlarm alone leaves it unchanged.
     */
    private static boolean isRunning = false;


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: Alarm triggered");
        ScreenMirrorService.startActionStartMirror(context,intent);
        isRunning = true;
    }



    public static boolean isIsRunning() {
        return isRunning;
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MirrorAlarmReceiver.class);
        // Matches the alarm from setAlarm because the request code 101 and the target class are
        // the same; extras play no part in PendingIntent matching.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(alarmIntent);
        isRunning = false;
    }

    public static void setAlarm(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent receiverIntent = new Intent(context, MirrorAlarmReceiver.class);
        receiverIntent.putExtras(intent.getExtras());
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 101, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Example: armed at time T, it fires at T + 5000 ms even while the device sleeps. Reusing
        // the request code with FLAG_UPDATE_CURRENT replaces an earlier pending alarm rather than
        // adding a second one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + CHECK_INTERVAL_SEC * 1000, alarmIntent);
    }

}

/*
 * Schedules a repeating alarm that fires ServiceRestartBroadcastReceiver about every 30 minutes,
 * and can cancel it. init() must run before the static methods, because they go through the single
 * instance and its AlarmManager and would hit a null instance otherwise. Scheduling and cancelling
 * each rebuild an equal PendingIntent, so both act on the same alarm.
 */
package com.tools.bucket.lab.roundscreencorners.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tools.bucket.lab.roundscreencorners.broadcast_receivers.ServiceRestartBroadcastReceiver;

import java.util.Calendar;

public class CornersServiceRestartHelper {

    private static final int SERVICE_RESTART_REQUEST_CODE = 0;

    private static CornersServiceRestartHelper instance;

    private AlarmManager alarmManager;

    private CornersServiceRestartHelper() {
    }

    public static void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        instance = new CornersServiceRestartHelper();
        instance.alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
    }

    public static void scheduleServiceRestart(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Cancelling before setting makes repeated calls replace the alarm, and each call moves
        // the first firing to 30 minutes from now.
        PendingIntent pendingIntent = instance.createPendingIntent(applicationContext);
        instance.cancelTimedNotificationFromPendingIntent(pendingIntent);
        instance.setTimedNotificationFromPendingIntent(pendingIntent);
    }

    public static void cancelScheduleRestart(Context context) {
        Context applicationContext = context.getApplicationContext();
        PendingIntent pendingIntent = instance.createPendingIntent(applicationContext);
        instance.cancelTimedNotificationFromPendingIntent(pendingIntent);
    }

    private PendingIntent createPendingIntent(Context context) {
        Intent intentAction = new Intent(context, ServiceRestartBroadcastReceiver.class);

        // Request code 0 and flags 0 give an equal PendingIntent on every call. That is what lets
        // cancel() match the alarm set earlier.
        return PendingIntent.getBroadcast(context, SERVICE_RESTART_REQUEST_CODE, intentAction, 0);
    }

    private void setTimedNotificationFromPendingIntent(PendingIntent pendingIntent) {
        Calendar calendar = Calendar.getInstance();
        // 1000 ms × 60 × 30 = 1,800,000 ms, which is 30 minutes. This value is used both as the
        // first delay and as the repeat interval.
        long timeToWaitMillis = 1000L * 60 * 30;

        long atTime = calendar.getTimeInMillis() + timeToWaitMillis;

        // RTC_WAKEUP wakes the device at the wall-clock time. Being inexact, the firings may be
        // shifted by the system.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, atTime, timeToWaitMillis, pendingIntent);
    }

    private void cancelTimedNotificationFromPendingIntent(PendingIntent pendingIntent) {
        alarmManager.cancel(pendingIntent);
    }
}

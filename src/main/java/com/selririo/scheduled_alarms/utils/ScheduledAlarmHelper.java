/*
 * Schedules and cancels alarms with the system AlarmManager and mirrors each in the database so it
 * can be scheduled again later. init must run first: it registers the AlarmInfo and
 * AlarmInfoFactory types and stores the factory class name that AlarmSchedulerBroadcastReceiver
 * uses when an alarm fires. Each alarm is keyed by its int alarmId, which serves as the
 * PendingIntent request code, the intent extra and the record's _id.
 */
package com.selririo.scheduled_alarms.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selririo.scheduled_alarms.broadcast_receivers.AlarmSchedulerBroadcastReceiver;
import com.selririo.scheduled_alarms.model.AlarmInfo;
import com.selririo.scheduled_alarms.model.AlarmInfoFactory;

import java.util.ArrayList;
import java.util.List;

import lab.bucket.tools.com.database_repository.DatabaseRepository;

public class ScheduledAlarmHelper {

    public static final String ALARM_ID_KEY = "ALARM_ID_KEY";

    private AlarmManager alarmManager;

    /**
     * Created lazily by getInstance; alarmManager is cached on it after the first schedule or
     * cancel.
     */
    private static ScheduledAlarmHelper instance;

    private ScheduledAlarmHelper() {

    }

    public static ScheduledAlarmHelper getInstance() {
        if (instance == null) {
            instance = new ScheduledAlarmHelper();
        }
        return instance;
    }

    /**
     * Only the class name is stored, so the receiver's reflection needs a public no-argument
     * constructor on it.
     */
    public void init(Context context, Class<? extends ScheduledAlarmsFactory> scheduledAlarmsFactoryClass) {
        Context applicationContext = context.getApplicationContext();
        List<Class> types = new ArrayList<>();
        types.add(AlarmInfo.class);
        types.add(AlarmInfoFactory.class);
        DatabaseRepository.getInstance(applicationContext.getApplicationContext())
                .registerTypes(types);

        AlarmInfoFactory alarmInfoFactory = new AlarmInfoFactory();
        alarmInfoFactory.className = scheduledAlarmsFactoryClass.getName();
        DatabaseRepository
                .getInstance(applicationContext.getApplicationContext())
                .put(alarmInfoFactory)
                .subscribe();
    }
    
    /**
     * Must run before set or cancel, since alarmManager starts null.
     */
    private void initAlarmManager(Context context) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager)context.getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
        }
    }

    public void scheduleAlarm(Context context, AlarmInfo alarmInfo) {
        Context applicationContext = context.getApplicationContext();
        initAlarmManager(applicationContext);
        PendingIntent pendingIntent = createPendingIntent(applicationContext, alarmInfo.alarmId);
        // Cancelling first makes scheduling an existing id replace the old alarm instead of adding
        // another.
        cancelScheduledAlarmFromPendingIntent(pendingIntent);
        setScheduledAlarmFromPendingIntent(pendingIntent, alarmInfo.triggerAtMillis, alarmInfo.intervalMillis);

        // Using alarmId as _id makes put overwrite the earlier record and lets cancelAlarm delete
        // by id alone; for alarmId 7 the request code, extra and _id are all 7.
        alarmInfo._id = (long) alarmInfo.alarmId;
        DatabaseRepository.getInstance(applicationContext)
                .put(alarmInfo)
                .subscribe();
    }

    public void cancelAlarm(Context context, int alarmId) {
        Context applicationContext = context.getApplicationContext();
        initAlarmManager(applicationContext);
        PendingIntent pendingIntent = createPendingIntent(applicationContext, alarmId);
        cancelScheduledAlarmFromPendingIntent(pendingIntent);

        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo._id = (long) alarmId;
        DatabaseRepository.getInstance(applicationContext)
                .delete(alarmInfo)
                .subscribe();
    }

    /**
     * PendingIntent matching ignores extras, so the request code tells alarms apart and the same
     * alarmId yields a PendingIntent that cancel recognises.
     */
    private PendingIntent createPendingIntent(Context context, int alarmId) {
        Context applicationContext = context.getApplicationContext();
        Intent intent = new Intent(applicationContext, AlarmSchedulerBroadcastReceiver.class);
        intent.putExtra(ALARM_ID_KEY, alarmId);
        return PendingIntent.getBroadcast(applicationContext, alarmId, intent, 0);
    }

    private void setScheduledAlarmFromPendingIntent(PendingIntent pendingIntent, long triggerAtMillis, long intervalMillis) {
        // An intervalMillis of -1 means one shot; any other value repeats inexactly from
        // triggerAtMillis, as wall-clock time that wakes the device.
        if (intervalMillis == -1) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    triggerAtMillis, intervalMillis, pendingIntent);
        }
    }

    private void cancelScheduledAlarmFromPendingIntent(PendingIntent pendingIntent) {
        alarmManager.cancel(pendingIntent);
    }
}

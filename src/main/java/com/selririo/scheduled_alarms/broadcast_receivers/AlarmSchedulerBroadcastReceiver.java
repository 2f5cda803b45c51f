/*
 * Runs when a scheduled alarm fires: it reads the alarm id from the intent, loads the stored
 * factory record, builds the ScheduledAlarmsFactory from its class name by reflection and passes
 * it the id. ScheduledAlarmHelper creates the intents carrying the id and stores the factory class
 * name in init.
 */
package com.selririo.scheduled_alarms.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selririo.scheduled_alarms.model.AlarmInfoFactory;
import com.selririo.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.selririo.scheduled_alarms.utils.ScheduledAlarmsFactory;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Constructor;

import lab.bucket.tools.com.database_repository.DatabaseRepository;

public class AlarmSchedulerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Returned when the intent has no alarm id extra; intents without extras or without the id are
     * ignored.
     */
    private static final int NO_ALARM = -1;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            final int id = intent.getIntExtra(ScheduledAlarmHelper.ALARM_ID_KEY, NO_ALARM);
            if (id != NO_ALARM) {
                // firstOrError turns the lookup into a Single that fails when no factory record
                // exists, so that case reaches onError, not onSuccess.
                DatabaseRepository.getInstance(context.getApplicationContext())
                        .get(AlarmInfoFactory.class, AlarmInfoFactory.DEFAULT_ID)
                        .firstOrError()
                        .subscribe(new SingleObserver<AlarmInfoFactory>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(AlarmInfoFactory alarmInfoFactory) {
                                // The class needs a public no-argument constructor and must
                                // implement ScheduledAlarmsFactory; any failure, such as a missing
                                // class or a bad cast, is printed and the alarm is dropped.
                                try {
                                    Class<?> factory = Class.forName(alarmInfoFactory.className);
                                    Constructor<?> constructor = factory.getConstructor();
                                    ScheduledAlarmsFactory scheduledAlarmsFactory = (ScheduledAlarmsFactory) constructor.newInstance();
                                    scheduledAlarmsFactory.onAlarmReceived(context.getApplicationContext(), id);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            }
        }
    }
}

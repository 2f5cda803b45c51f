/*
 * On any broadcast it reads every stored AlarmInfo record and hands each to ScheduledAlarmHelper,
 * which registers it again with the AlarmManager and stores it again under its alarm id.
 */
package com.selririo.scheduled_alarms.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selririo.scheduled_alarms.model.AlarmInfo;
import com.selririo.scheduled_alarms.utils.ScheduledAlarmHelper;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

import lab.bucket.tools.com.database_repository.DatabaseRepository;

public class AlarmSchedulerBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Reads the whole AlarmInfo table as one list.
        DatabaseRepository.getInstance(context.getApplicationContext())
                .getAll(AlarmInfo.class)
                .subscribe(new SingleObserver<List<AlarmInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<AlarmInfo> alarmInfos) {
                        // An empty list schedules nothing; rescheduling an id that is already set
                        // cancels its earlier PendingIntent first, so repeats do not stack.
                        for (AlarmInfo alarmInfo : alarmInfos) {
                            ScheduledAlarmHelper.getInstance().scheduleAlarm(context, alarmInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}

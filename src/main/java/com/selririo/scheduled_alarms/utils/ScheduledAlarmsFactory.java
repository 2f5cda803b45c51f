package com.selririo.scheduled_alarms.utils;

import android.content.Context;

/**
 * Receives every fired alarm. Subclasses need a public no-argument constructor, since the
 * receiver builds them by reflection from the name given to ScheduledAlarmHelper.init.
 */
public abstract class ScheduledAlarmsFactory {

    /**
     * Called for each fired alarm, with the alarmId it was scheduled under.
     */
    public abstract void onAlarmReceived(Context context, int alarmId);
}

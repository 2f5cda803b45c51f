package com.selririo.scheduled_alarms.model;

/**
 * One scheduled alarm, stored so that it can be registered again after a reboot. The row id
 * mirrors alarmId.
 */
public class AlarmInfo {
    /**
     * Boxed, so a new object has no id and Cupboard inserts it.
     */
    public Long _id;
    public int alarmId;
    public long triggerAtMillis;
    /**
     * -1 for a single alarm.
     */
    public long intervalMillis = -1;
}

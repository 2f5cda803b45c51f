package com.selririo.scheduled_alarms.model;

/**
 * Stored name of the ScheduledAlarmsFactory class that receives the alarms. There is only one
 * row, under DEFAULT_ID.
 */
public class AlarmInfoFactory {
    public static final Long DEFAULT_ID = 1L;

    /**
     * A fixed id, so storing again replaces the single row instead of adding one.
     */
    public Long _id = DEFAULT_ID;
    public String className;
}

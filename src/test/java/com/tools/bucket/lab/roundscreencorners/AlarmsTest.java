/*
 * Robolectric tests of scheduled alarms and app start-up. They schedule, replace, cancel and
 * reload alarms through ScheduledAlarmHelper and DatabaseRepository, and fire the pending intents
 * the shadow alarm manager records. They then check the notifications, started activities and
 * services that result, and compare the stored alarm rows with the alarms actually set.
 */
package com.tools.bucket.lab.roundscreencorners;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selririo.scheduled_alarms.model.AlarmInfo;
import com.selririo.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.tools.bucket.lab.roundscreencorners.data.PrefsRepository;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;
import com.tools.bucket.lab.roundscreencorners.services.CornersService;
import com.tools.bucket.lab.roundscreencorners.utils.CornersApplication;
import com.tools.bucket.lab.roundscreencorners.utils.CustomScheduledAlarmsFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;

import lab.bucket.tools.com.database_repository.DatabaseRepository;

import static com.tools.bucket.lab.roundscreencorners.CornersServiceTest.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmsTest extends AppTestBase {

    /**
     * Shadow of the app's AlarmManager, which records each alarm set instead of firing it.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Builds an alarm that is not yet saved, with _id still null; an intervalMillis of -1 means a
     * single alarm.
     */
    private static AlarmInfo alarmInfo(int alarmId, long triggerAtMillis, long intervalMillis) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.alarmId = alarmId;
        alarmInfo.triggerAtMillis = triggerAtMillis;
        alarmInfo.intervalMillis = intervalMillis;
        return alarmInfo;
    }

    private static List<AlarmInfo> storedAlarms() {
        return DatabaseRepository.getInstance(app()).getAll(AlarmInfo.class).blockingGet();
    }

    @Test
    public void rateAlarmPostsTheRateNotificationThatOpensTheStorePage() throws Exception {
        // A single rate alarm at 60,000 ms, one minute after time zero.
        ScheduledAlarmHelper.getInstance().scheduleAlarm(app(), alarmInfo(CustomScheduledAlarmsFactory.ALARM_ID_RATE, 60000, -1));
        assertEquals(1, storedAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(60000, alarm.triggerAtTime);

        // Fires the alarm by hand, and idle lets the queued work run before the notification is
        // read.
        alarm.operation.send();
        idle();
        Notification notification = notifications().getNotification(0);
        assertEquals(R.layout.notification_rate, notification.contentView.getLayoutId());
        // Tapping the notification must open the store page for this app's own package.
        notification.contentIntent.send();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app().getPackageName()), store.getData());
    }

    @Test
    public void alarmsAreSetOnceOrRepeatingAndReplacedOrCancelledById() {
        ScheduledAlarmHelper helper = ScheduledAlarmHelper.getInstance();
        helper.scheduleAlarm(app(), alarmInfo(5, 1000, -1));
        helper.scheduleAlarm(app(), alarmInfo(6, 2000, 30000));
        // Same id 5 again: the first alarm is replaced, so 2 alarms and 2 rows remain, not 3.
        helper.scheduleAlarm(app(), alarmInfo(5, 3000, -1));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(2, storedAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            if (alarm.triggerAtTime == 2000) {
                assertEquals(30000, alarm.interval);
            } else {
                assertEquals(3000, alarm.triggerAtTime);
                // A single alarm shows interval 0 in the shadow, not the stored -1.
                assertEquals(0, alarm.interval);
            }
        }

        // Cancelling by id removes both the set alarm and its row, leaving only id 6.
        helper.cancelAlarm(app(), 5);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(6, storedAlarms().get(0).alarmId);
    }

    @Test
    public void onlyTheRateAlarmIdPosts() {
        // Id 3 is not the rate id, so the factory must post nothing.
        new CustomScheduledAlarmsFactory().onAlarmReceived(app(), 3);
        idle();
        assertEquals(0, notifications().size());
    }

    @Test
    public void bootSetsEveryStoredAlarmAgain() {
        DatabaseRepository repository = DatabaseRepository.getInstance(app());
        AlarmInfo rate = alarmInfo(0, 1000, -1);
        rate._id = 0L;
        AlarmInfo daily = alarmInfo(9, 2000, 86400000);
        daily._id = 9L;
        // Put straight into the database, so no alarm is set with AlarmManager before the boot
        // broadcast.
        repository.put(rate).blockingGet();
        repository.put(daily).blockingGet();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // The boot broadcast must set one alarm for each stored row, 2 here.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(2, alarms().getScheduledAlarms().size());
    }

    @Test
    public void restartAlarmAndTaskRemovalStartTheServiceWhenItIsNotRunning() throws Exception {
        // Creating the service alone must set its restart alarm, repeating every 30 minutes
        // (1,800,000 ms).
        CornersService service = Robolectric.buildService(CornersService.class).create().get();
        ShadowAlarmManager.ScheduledAlarm restart = alarms().getNextScheduledAlarm();
        assertEquals(30 * 60 * 1000, restart.interval);

        restart.operation.send();
        idle();
        assertEquals(CornersService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // While the service is not listed as running, removing the task must start it again.
        service.onTaskRemoved(null);
        idle();
        assertEquals(CornersService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), CornersService.class);
        // The service is now listed as running, so the next task removal must start nothing.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        service.onTaskRemoved(null);
        idle();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void startStoresTheVersionCodeAndClearsPerAppSettingsOnlyWhenLeavingVersion6() {
        RoundableInfo custom = new RoundableInfo();
        custom.identifier = "org.example.maps";
        custom.isCustom = true;
        DatabaseRepository.getInstance(app()).put(custom).blockingGet();
        // With stored version 7, start-up must store 15 and keep the custom per-app row.
        PrefsRepository.getInstance(app()).setValue(PrefsRepository.CURRENT_APP_VERSION_CODE, 7);

        ((CornersApplication) app()).onCreate();
        assertEquals(15, PrefsRepository.getInstance(app()).getValue(PrefsRepository.CURRENT_APP_VERSION_CODE));
        assertEquals(1, DatabaseRepository.getInstance(app()).getAll(RoundableInfo.class).blockingGet().size());

        // With stored version 6, the next start must delete every RoundableInfo row.
        PrefsRepository.getInstance(app()).setValue(PrefsRepository.CURRENT_APP_VERSION_CODE, 6);
        ((CornersApplication) app()).onCreate();
        assertEquals(0, DatabaseRepository.getInstance(app()).getAll(RoundableInfo.class).blockingGet().size());
    }
}

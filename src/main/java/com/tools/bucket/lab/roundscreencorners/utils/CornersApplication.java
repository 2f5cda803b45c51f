/*
 * Runs one-time setup when the process starts. It registers the per-app record type with the
 * database, initialises the alarm helper with the rate-notification factory and gives analytics
 * the application context. It then initialises the service restart helper, whose static methods
 * need the instance created here, and finally records the installed version code.
 */
package com.tools.bucket.lab.roundscreencorners.utils;

import android.app.Application;

import com.selririo.preferenceshelper.PreferencesHelper;
import com.selririo.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.tools.bucket.lab.roundscreencorners.data.PrefsRepository;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;

import lab.bucket.tools.com.database_repository.DatabaseRepository;

public class CornersApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseRepository.getInstance(this).registerType(RoundableInfo.class);
        ScheduledAlarmHelper.getInstance().init(this, CustomScheduledAlarmsFactory.class);
        AnalyticsUtils.getInstance().setContext(getApplicationContext());
        CornersServiceRestartHelper.init(this);
        manageAppVersion();
    }

    private void manageAppVersion() {
        PreferencesHelper prefsRepository = PrefsRepository.getInstance(this);
        int oldVersion = (Integer) prefsRepository.getValue(PrefsRepository.CURRENT_APP_VERSION_CODE);
        int newVersion = 15;


        // The stored code is compared with the hard-coded 15. Only a store coming from code 6 has
        // its per-app records wiped, and subscribe() starts the deletion without waiting for it to
        // finish.
        if (oldVersion == 6 && newVersion >= 7) {
            // clear all per-app customizations when upgrading from version 6 to 7 or later
            DatabaseRepository.getInstance(this).deleteAll(RoundableInfo.class).subscribe();
        }
        prefsRepository.setValue(PrefsRepository.CURRENT_APP_VERSION_CODE, newVersion);
    }
}

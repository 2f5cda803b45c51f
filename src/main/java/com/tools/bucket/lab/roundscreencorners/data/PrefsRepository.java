package com.tools.bucket.lab.roundscreencorners.data;

import android.content.Context;

import com.selririo.preferenceshelper.PreferencesHelper;

/**
 * @brief Singleton class that gives access to the application's preferences from anywhere inside the application's classes
 * through a single shared PreferencesHelper instance.
 */

public class PrefsRepository extends PreferencesHelper {

    /**
     * Keys of the stored preferences. Each one is registered with its default in the constructor,
     * so a new key needs an addPreference call there as well.
     */
    public static final String CURRENT_APP_VERSION_CODE = "CURRENT_APP_VERSION_CODE";

    public static final String ONBOARDING_INTRO_SHOWN = "ONBOARDING_INTRO_SHOWN";
    public static final String ONBOARDING_USAGE_STATS_REFUSED = "ONBOARDING_USAGE_STATS_REFUSED";

    public static final String OVERLAY_SETTING_ENABLED = "OVERLAY_SETTING_ENABLED";
    public static final String TIMED_RATE_NOTIFICATION_INITIALIZED = "TIMED_RATE_NOTIFICATION_INITIALIZED";
    public static final String CONTROL_NOTIFICATION_ENABLED = "CONTROL_NOTIFICATION_ENABLED";

    /**
     * PrefsRepository constructor method. Registers every preference with its default value.
     * @param context The context used to access the preferences.
     */
    private PrefsRepository(Context context) {
        super(context);

        // -1 is the value read until a version code has been stored.
        addPreference(CURRENT_APP_VERSION_CODE, -1);
        addPreference(ONBOARDING_INTRO_SHOWN, false);
        addPreference(ONBOARDING_USAGE_STATS_REFUSED, false);
        addPreference(OVERLAY_SETTING_ENABLED, false);
        addPreference(TIMED_RATE_NOTIFICATION_INITIALIZED, false);
        // This is the only preference that starts as true, so the control notification is on until
        // the user turns it off.
        addPreference(CONTROL_NOTIFICATION_ENABLED, true);
    }

    /**
     * This method returns the shared instance that allows access to the preferences from anywhere in the entire app.
     * @param context The context used to create the instance the first time.
     * @return the shared preferences helper instance of the application.
     */
    public static PreferencesHelper getInstance(Context context) {
        // instance is inherited from PreferencesHelper and created lazily without synchronization.
        // Only the context of the first call is used; later calls ignore their argument.
        if (instance == null) {
            instance = new PrefsRepository(context);
        }

        return instance;
    }
}

/*
 * Drives MainActivity under Robolectric through onboarding, relaunches with different stored
 * preferences and permission states, back navigation with its exit dialog, the pressed look of the
 * onboarding button, and the typed preference defaults. Each test sets permission state first and
 * then calls launch(), which registers local-broadcast receivers before building the activity, so
 * the broadcasts list holds every add-views, remove-views and usage-stats action the activity
 * sends, in order. The controller from the latest launch() is what tests pause and resume.
 * Preference values are read back through the same PrefsRepository instance the activity uses.
 */
package com.tools.bucket.lab.roundscreencorners;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.selririo.preferenceshelper.PreferencesHelper;
import com.tools.bucket.lab.roundscreencorners.activities.MainActivity;
import com.tools.bucket.lab.roundscreencorners.data.PrefsRepository;
import com.tools.bucket.lab.roundscreencorners.dialogs.ExitDialogFragment;
import com.tools.bucket.lab.roundscreencorners.fragments.GeneralSettingsFragment;
import com.tools.bucket.lab.roundscreencorners.fragments.MainMenuFragment;
import com.tools.bucket.lab.roundscreencorners.fragments.OnboardingIntroFragment1;
import com.tools.bucket.lab.roundscreencorners.fragments.OnboardingIntroFragment2;
import com.tools.bucket.lab.roundscreencorners.fragments.OnboardingOverlaySettingFragment;
import com.tools.bucket.lab.roundscreencorners.fragments.OnboardingUsageStatsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.tools.bucket.lab.roundscreencorners.AlarmsTest.alarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Action names in arrival order. Tests check the whole list, its last entry, or whether it
     * holds an action.
     */
    private final List<String> broadcasts = new ArrayList<>();

    /**
     * Replaced on every launch(). Only the latest activity can be paused or resumed through it.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        // Receivers are added on every call and never unregistered. After a second launch() in the
        // same test, each later broadcast is recorded once for each launch so far.
        for (String action : new String[]{"ADD_VIEWS_ACTION", "REMOVE_VIEWS_ACTION", "USAGE_STATS_ENABLED_ACTION"}) {
            LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    broadcasts.add(intent.getAction());
                }
            }, new IntentFilter(action));
        }
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views can be found and tapped.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void tapButton(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    private static PreferencesHelper prefs() {
        return PrefsRepository.getInstance(app());
    }

    /**
     * Returns the raw Object, so assertEquals(false, ...) compares against a boxed Boolean, and 15
     * against a boxed Integer.
     */
    private static Object pref(String key) {
        return prefs().getValue(key);
    }

    @Test
    public void onboardingFlowEndsOnTheMainMenuWithEachStepStored() throws Exception {
        permissions(false, false);
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(page(activity) instanceof OnboardingIntroFragment1);

        // The first tap only changes the page. The intro flag is still false until the second tap
        // leaves the second intro page.
        tapButton(activity, R.id.onboarding_button_1);
        assertTrue(page(activity) instanceof OnboardingIntroFragment2);
        assertEquals(false, pref(PrefsRepository.ONBOARDING_INTRO_SHOWN));

        tapButton(activity, R.id.onboarding_button_1);
        assertTrue(page(activity) instanceof OnboardingOverlaySettingFragment);
        assertEquals(true, pref(PrefsRepository.ONBOARDING_INTRO_SHOWN));

        // On the overlay page the same button starts the overlay permission screen for a result,
        // with this app's package: URI and the activity's own request code.
        tapButton(activity, R.id.onboarding_button_1);
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:" + app().getPackageName(), overlay.intent.getDataString());
        assertEquals(MainActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE, overlay.requestCode);
        // The grant is put in place before the result is delivered, as it would be once the user
        // comes back from the settings screen.
        permissions(true, false);
        shadow.receiveResult(overlay.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(page(activity) instanceof OnboardingUsageStatsFragment);
        // Exactly one add-views broadcast so far, and no remove or usage broadcast. The single
        // scheduled alarm is the rate alarm that the later step reads back.
        assertEquals(Arrays.asList("ADD_VIEWS_ACTION"), broadcasts);
        assertEquals(true, pref(PrefsRepository.OVERLAY_SETTING_ENABLED));
        assertEquals(true, pref(PrefsRepository.TIMED_RATE_NOTIFICATION_INITIALIZED));
        assertEquals(1, alarms().getScheduledAlarms().size());

        // On the usage-stats page, button 2 opens usage access settings and button 1 declines.
        tapButton(activity, R.id.onboarding_button_2);
        ShadowActivity.IntentForResult usage = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.intent.getAction());
        assertEquals(MainActivity.ACTION_MANAGE_USAGE_STATS_PERMISSION_REQUEST_CODE, usage.requestCode);
        // The overlay is taken away while the user is in the usage access settings.
        controller.pause();
        idle();
        // Pausing alone is enough to make remove-views the newest broadcast.
        assertEquals("REMOVE_VIEWS_ACTION", broadcasts.get(broadcasts.size() - 1));
        permissions(true, true);
        shadow.receiveResult(usage.intent, Activity.RESULT_OK, null);
        controller.resume();
        idle();
        assertTrue(broadcasts.contains("USAGE_STATS_ENABLED_ACTION"));
        // Usage-stats-enabled was sent at some point, and add-views is newest again, so resuming
        // restores the overlay after the earlier removal.
        assertEquals("ADD_VIEWS_ACTION", broadcasts.get(broadcasts.size() - 1));
        assertTrue(page(activity) instanceof MainMenuFragment);

        // A second grant, once the clock has moved on, leaves the rate alarm at its first time.
        long rateAt = alarms().peekNextScheduledAlarm().triggerAtTime;
        // The pause moves System.currentTimeMillis on. A trigger time recomputed from the clock
        // would then differ, so the equality shows the alarm kept its first time. Without the
        // sleep, a recomputation in the same millisecond could pass unnoticed.
        Thread.sleep(5);
        shadow.receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertEquals(rateAt, alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void laterLaunchGoesToTheFirstUnfinishedStep() {
        permissions(false, false);
        prefs().setValue(PrefsRepository.ONBOARDING_INTRO_SHOWN, true);
        assertTrue(page(launch()) instanceof OnboardingOverlaySettingFragment);

        permissions(true, false);
        assertTrue(page(launch()) instanceof OnboardingUsageStatsFragment);

        prefs().setValue(PrefsRepository.ONBOARDING_USAGE_STATS_REFUSED, true);
        assertTrue(page(launch()) instanceof MainMenuFragment);

        prefs().setValue(PrefsRepository.ONBOARDING_USAGE_STATS_REFUSED, false);
        permissions(true, true);
        assertTrue(page(launch()) instanceof MainMenuFragment);
    }

    @Test
    public void refusedPermissionsStayOnTheirPage() {
        permissions(false, false);
        prefs().setValue(PrefsRepository.ONBOARDING_INTRO_SHOWN, true);
        MainActivity activity = launch();
        tapButton(activity, R.id.onboarding_button_1);
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with the permission still off leaves the page, the stored flag and
        // the alarms untouched, and sends no broadcast.
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(page(activity) instanceof OnboardingOverlaySettingFragment);
        assertTrue(broadcasts.isEmpty());
        assertEquals(false, pref(PrefsRepository.OVERLAY_SETTING_ENABLED));
        assertEquals(0, alarms().getScheduledAlarms().size());

        // Not now skips usage access from then on.
        permissions(true, false);
        activity = launch();
        assertTrue(page(activity) instanceof OnboardingUsageStatsFragment);
        // Button 1 on the usage page is the decline choice. It stores the refusal and goes
        // straight to the menu.
        tapButton(activity, R.id.onboarding_button_1);
        assertEquals(true, pref(PrefsRepository.ONBOARDING_USAGE_STATS_REFUSED));
        assertTrue(page(activity) instanceof MainMenuFragment);
    }

    @Test
    public void backReturnsToTheMenuAndOnTheMenuAsksBeforeExit() {
        permissions(true, true);
        prefs().setValue(PrefsRepository.ONBOARDING_INTRO_SHOWN, true);
        MainActivity activity = launch();

        tapButton(activity, R.id.general_settings_button);
        assertTrue(page(activity) instanceof GeneralSettingsFragment);
        tapButton(activity, R.id.app_bar_back_button);
        assertTrue(page(activity) instanceof MainMenuFragment);

        tapButton(activity, R.id.general_settings_button);
        activity.onBackPressed();
        idle();
        assertTrue(page(activity) instanceof MainMenuFragment);

        activity.onBackPressed();
        idle();
        AlertDialog dialog = exitDialog(activity);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        exitDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Finds the dialog fragment by its simple class name used as the tag, so the activity must add
     * it under that tag. A missing fragment ends in an exception here rather than a failed
     * assertion.
     */
    private static AlertDialog exitDialog(MainActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ExitDialogFragment.class.getSimpleName());
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void gummyButtonShrinksAndShowsPressedWhileHeldAndActsOnlyWhenReleasedOnIt() {
        permissions(false, false);
        MainActivity activity = launch();
        View button = activity.findViewById(R.id.onboarding_button_1);
        float x = button.getWidth() / 2f;
        // Down at the horizontal middle, one pixel below the top, so inside the view. The
        // one-second looper idle lets the shrink animation finish before the scale is read.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(button.getScaleX() < 1f && button.getScaleY() < 1f);
        assertTrue(button.isPressed());

        // Released outside: it comes back and the page stays.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, -50, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, button.getScaleX(), 0.001f);
        assertFalse(button.isPressed());
        assertTrue(page(activity) instanceof OnboardingIntroFragment1);
    }

    @Test
    public void typedPreferencesGiveTheirDefaultsUntilStored() {
        // Fresh preferences give the declared defaults. setValue writes to the default
        // SharedPreferences, which are read back with the opposite fallbacks (true, -1), so the
        // assertions can only pass on the stored values.
        PreferencesHelper prefs = prefs();
        assertEquals(false, prefs.getValue(PrefsRepository.ONBOARDING_INTRO_SHOWN));
        assertEquals(true, prefs.getValue(PrefsRepository.CONTROL_NOTIFICATION_ENABLED));
        // The application has already stored its version code over the default of -1.
        assertEquals(15, prefs.getValue(PrefsRepository.CURRENT_APP_VERSION_CODE));

        prefs.setValue(PrefsRepository.CONTROL_NOTIFICATION_ENABLED, false);
        prefs.setValue(PrefsRepository.CURRENT_APP_VERSION_CODE, 7);
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app());
        assertFalse(stored.getBoolean(PrefsRepository.CONTROL_NOTIFICATION_ENABLED, true));
        assertEquals(7, stored.getInt(PrefsRepository.CURRENT_APP_VERSION_CODE, -1));
        assertEquals(7, prefs.getValue(PrefsRepository.CURRENT_APP_VERSION_CODE));
    }
}

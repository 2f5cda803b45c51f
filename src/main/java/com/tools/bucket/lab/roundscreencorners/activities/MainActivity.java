/*
 * Hosts every screen of the app as a fragment swapped into the single activity_main_root
 * container, and keeps CornersService in step with the user's choices through local broadcasts. On
 * create it starts the service if needed and, once overlay permission exists, tells the service to
 * add its views, schedules a one-time rate alarm and records the enabling in preferences and
 * analytics. goToNecessaryStartingPage picks the screen from saved flags and current permissions;
 * it runs on resume, after permission results and from onboarding callbacks. The
 * wentToUsageStatsSettings flag ties onUsageStatsOpenClicked, onPause and onResume together. Back
 * presses pop the back stack or, when it is empty, show an exit dialog.
 */
package com.tools.bucket.lab.roundscreencorners.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.selririo.preferenceshelper.PreferencesHelper;
import com.selririo.scheduled_alarms.model.AlarmInfo;
import com.selririo.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.tools.bucket.lab.roundscreencorners.R;
import com.tools.bucket.lab.roundscreencorners.data.PrefsRepository;
import com.tools.bucket.lab.roundscreencorners.dialogs.ExitDialogFragment;
import com.tools.bucket.lab.roundscreencorners.dialogs.UsageStatsDialogFragment;
import com.tools.bucket.lab.roundscreencorners.fragments.GeneralSettingsFragment;
import com.tools.bucket.lab.roundscreencorners.fragments.IndividualSettingsFragment;
import com.tools.bucket.lab.roundscreencorners.fragments.InstalledAppOptionsFragment;
import com.tools.bucket.lab.roundscreencorners.fragments.MainMenuFragment;
import com.tools.bucket.lab.roundscreencorners.fragments.OnboardingIntroFragment1;
import com.tools.bucket.lab.roundscreencorners.fragments.OnboardingIntroFragment2;
import com.tools.bucket.lab.roundscreencorners.fragments.OnboardingOverlaySettingFragment;
import com.tools.bucket.lab.roundscreencorners.fragments.OnboardingUsageStatsFragment;
import com.tools.bucket.lab.roundscreencorners.listeners.OnAppBarBackButtonPressedListener;
import com.tools.bucket.lab.roundscreencorners.listeners.OnWindowFocusChangedListener;
import com.tools.bucket.lab.roundscreencorners.listeners.UsageStatsSettingsListener;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;
import com.tools.bucket.lab.roundscreencorners.models.SettingsFragment;
import com.tools.bucket.lab.roundscreencorners.services.CornersService;
import com.tools.bucket.lab.roundscreencorners.utils.AnalyticsConstants;
import com.tools.bucket.lab.roundscreencorners.utils.AnalyticsUtils;
import com.tools.bucket.lab.roundscreencorners.utils.AppUtils;
import com.tools.bucket.lab.roundscreencorners.utils.CustomScheduledAlarmsFactory;
import com.tools.bucket.lab.roundscreencorners.utils.OverlayUtils;

import java.util.Calendar;

import lab.bucket.tools.com.foregroundappchecker.utils.UsageStatsUtils;

/**
 * Implements the callback interfaces of its fragments and dialogs, so those screens report button
 * presses here and this activity alone decides navigation and which broadcasts reach the service.
 */
public class MainActivity extends AppCompatActivity
        implements MainMenuFragment.OnFragmentInteractionListener,
        IndividualSettingsFragment.OnFragmentInteractionListener,
        SettingsFragment.OnFragmentInteractionListener,
        OnboardingIntroFragment1.OnFragmentInteractionListener,
        OnboardingIntroFragment2.OnFragmentInteractionListener,
        OnboardingOverlaySettingFragment.OnFragmentInteractionListener,
        ExitDialogFragment.OnFragmentInteractionListener,
        UsageStatsSettingsListener, OnAppBarBackButtonPressedListener {

    /**
     * The two request codes differ (0 and 1) so onActivityResult can tell whether the overlay
     * settings screen or the usage stats settings screen has returned.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 0;
    public static int ACTION_MANAGE_USAGE_STATS_PERMISSION_REQUEST_CODE = 1;

    /**
     * Holds the persisted flags that drive navigation and one-time actions: intro shown, overlay
     * enabled, usage stats refused and rate notification initialized.
     */
    private PreferencesHelper prefsRepository;
    /**
     * Set just before the system usage stats screen is opened and cleared on the next resume, so
     * the overlay is hidden only during that visit.
     */
    private boolean wentToUsageStatsSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Must be assigned before any flag is read below and before onResume calls
        // goToNecessaryStartingPage.
        prefsRepository =
                PrefsRepository.getInstance(MainActivity.this);
        // Starts the service only when it is not already running; the application context is used
        // so the start is not tied to this activity.
        if (!AppUtils.isServiceRunning(
                getApplicationContext(), CornersService.class)) {
            getApplicationContext().startService(new Intent(this, CornersService.class));
        }
        // If already allowed, start showing the overlay
        if (OverlayUtils.isOverlaySettingEnabled(this)) {
            // The service listens for this local broadcast and adds its views; nothing is sent
            // when permission is missing, so the overlay stays off until the user grants it.
            Intent intent = new Intent(CornersService.ADD_VIEWS_ACTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            initTimedRateNotification();
            // Prevents Analytics from saving data if option was ALREADY enabled
            if (!((boolean) prefsRepository.getValue(PrefsRepository.OVERLAY_SETTING_ENABLED))) {
                AnalyticsUtils.getInstance().sendEvent(
                        AnalyticsConstants.CATEGORY_OVERLAY_SETTING_ENABLED,
                                AnalyticsConstants.ACTION_OVERLAY_SETTING_ENABLED,
                                AnalyticsConstants.LABEL_OVERLAY_SETTING_ENABLED_AUTO);
            }
            // Stored after the check above, so the auto-enabled analytics event fires only on the
            // first launch that finds permission already granted.
            prefsRepository.setValue(PrefsRepository.OVERLAY_SETTING_ENABLED, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In this case, we know that the user went to system usage stats settings
        if (wentToUsageStatsSettings) {
            // Removes the overlay views while the user is on the system screen; onResume adds them
            // back.
            Intent intent = new Intent(CornersService.REMOVE_VIEWS_ACTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wentToUsageStatsSettings) {
            // Cleared before re-adding views so that later pause and resume cycles, which are not
            // visits to usage stats settings, leave the overlay alone.
            wentToUsageStatsSettings = false;
            Intent intent = new Intent(CornersService.ADD_VIEWS_ACTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        // Goes to necessary starting page (onBoarding or mainMenu) if not on one of the settings pages
        Fragment currentFragment
                = getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
        // The three settings screens are reached from the main menu with back stack entries, so
        // resuming leaves the user where they were; any other screen, or no fragment at all on
        // first launch, is re-evaluated, e.g. an onboarding page moves on once its permission has
        // been granted.
        if (currentFragment == null
                || (!(currentFragment instanceof InstalledAppOptionsFragment)
                && !(currentFragment instanceof GeneralSettingsFragment)
                && !(currentFragment instanceof IndividualSettingsFragment))) {
            // Re-picks the screen because a permission may have changed while the activity was in
            // the background.
            goToNecessaryStartingPage();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Fragment currentFragment
                = getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
        // Passes window focus changes only to fragments that implement the listener; other
        // fragments ignore them.
        if (currentFragment instanceof OnWindowFocusChangedListener) {
            ((OnWindowFocusChangedListener)currentFragment)
                    .onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Both permission checks are re-queried here rather than trusting resultCode, since the system
     * settings screens report the outcome only through the permission state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If returned from overlay setting and enabled it, show overlay
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (OverlayUtils.isOverlaySettingEnabled(this)) {
                Intent intent = new Intent(CornersService.ADD_VIEWS_ACTION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                // With overlay permission now granted, the routing moves past the overlay
                // onboarding page to the usage stats page or the main menu.
                goToNecessaryStartingPage();
                initTimedRateNotification();
                // Prevents Analytics from saving data if option was ALREADY enabled
                if (!((boolean) prefsRepository.getValue(PrefsRepository.OVERLAY_SETTING_ENABLED))) {
                    AnalyticsUtils.getInstance().sendEvent(
                            AnalyticsConstants.CATEGORY_OVERLAY_SETTING_ENABLED,
                            AnalyticsConstants.ACTION_OVERLAY_SETTING_ENABLED,
                            AnalyticsConstants.LABEL_OVERLAY_SETTING_ENABLED_MANUAL);
                }
                // As in onCreate, the flag is written after the check so the manual-enable
                // analytics event is recorded only the first time.
                prefsRepository.setValue(PrefsRepository.OVERLAY_SETTING_ENABLED, true);
            }
        }
        // Does nothing when the user returns without granting usage stats access; the current
        // screen stays in place.
        if (requestCode == ACTION_MANAGE_USAGE_STATS_PERMISSION_REQUEST_CODE) {
            if (UsageStatsUtils.isUserStatsPermissionEnabled(this)) {
                // Tells the service that usage stats access is now available.
                Intent intent = new Intent(CornersService.USAGE_STATS_ENABLED_ACTION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                Fragment currentFragment
                        = getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
                // From the usage stats onboarding page the user moves on; from the main menu they
                // go straight into individual settings, since the permission check in
                // onIndividualSettingsButtonPressed now passes.
                if (currentFragment instanceof OnboardingUsageStatsFragment) {
                    goToNecessaryStartingPage();
                } else if (currentFragment instanceof MainMenuFragment) {
                    // If on the main menu, opens the individual settings
                    onIndividualSettingsButtonPressed();
                }
                AnalyticsUtils.getInstance().sendEvent(
                        AnalyticsConstants.CATEGORY_USAGE_STATS_ENABLED, "", "");
            }
        }
    }

    /**
     * Opens general settings as a back stack entry so a back press pops it and returns to the main
     * menu.
     */
    @Override
    public void onGeneralSettingsButtonPressed() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The general identifier makes the shared settings fragment edit the global settings
        // rather than a single app.
        GeneralSettingsFragment generalSettingsFragment = GeneralSettingsFragment
                .newInstance(RoundableInfo.GENERAL_IDENTIFIER,
                        GeneralSettingsFragment.class);
        // The third and fourth animations are played when this entry is popped, so going back
        // slides in the opposite direction.
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(R.id.activity_main_root, generalSettingsFragment,
                GeneralSettingsFragment.class.getSimpleName());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Individual settings need usage stats access, so the screen opens only when that permission
     * is already granted.
     */
    @Override
    public void onIndividualSettingsButtonPressed() {
        // If previously obtained this permission, show app settings
        if (UsageStatsUtils.isUserStatsPermissionEnabled(this)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            IndividualSettingsFragment individualSettingsFragment
                    = new IndividualSettingsFragment();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            ft.replace(R.id.activity_main_root, individualSettingsFragment,
                    IndividualSettingsFragment.class.getSimpleName());
            ft.addToBackStack(null);
            ft.commit();
        // Otherwise, ask for this permission via a dialog
        } else {
            // Without the permission, a dialog is shown instead and no fragment transaction takes
            // place.
            UsageStatsDialogFragment usageStatsDialogFragment = new UsageStatsDialogFragment();
            usageStatsDialogFragment.show(getSupportFragmentManager(),
                    UsageStatsDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Opens the options of the app picked in the individual settings list, passing its identifier
     * to the new fragment and adding a back stack entry.
     */
    @Override
    public void onSelectedApp(String roundableIdentifier) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        InstalledAppOptionsFragment installedAppOptionsFragment = InstalledAppOptionsFragment
                .newInstance(roundableIdentifier, InstalledAppOptionsFragment.class);
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(R.id.activity_main_root, installedAppOptionsFragment,
                InstalledAppOptionsFragment.class.getSimpleName());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Status and settings changes both send the same action, so the service reloads its whole list
     * of roundable infos after either one.
     */
    @Override
    public void onModifiedRoundableStatus() {
        Intent intent = new Intent(CornersService.UPDATE_ROUNDABLE_INFOS_LIST_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onModifiedRoundableSettings() {
        Intent intent = new Intent(CornersService.UPDATE_ROUNDABLE_INFOS_LIST_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * The routing sees the first intro page in the container and replaces it with the second.
     */
    @Override
    public void onboarding1IntroNextClicked() {
        goToNecessaryStartingPage();
    }

    @Override
    public void onboarding2IntroNextClicked() {
        // Sets onboarding as already shown
        prefsRepository.setValue(PrefsRepository.ONBOARDING_INTRO_SHOWN, true);
        // With the flag saved first, the routing skips both intro pages and goes on to the overlay
        // permission step.
        goToNecessaryStartingPage();
    }

    @Override
    public void onboardingOverlaySettingsOpenClicked() {
        // The request code lets onActivityResult check the overlay permission when the settings
        // screen returns.
        OverlayUtils.askForScreenOverlayService(MainActivity.this,
                ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onUsageStatsOpenClicked() {
        // Set before launching so onPause, which runs as the system screen opens, removes the
        // overlay views.
        wentToUsageStatsSettings = true;
        UsageStatsUtils.askForUsageStats(MainActivity.this,
                ACTION_MANAGE_USAGE_STATS_PERMISSION_REQUEST_CODE);
    }


    @Override
    public void onUsageStatsNotNowClicked() {
        // Saving the refusal makes the routing skip the usage stats onboarding page from now on,
        // even without the permission.
        prefsRepository.setValue(PrefsRepository.ONBOARDING_USAGE_STATS_REFUSED, true);
        goToNecessaryStartingPage();
    }

    /**
     * Called from the exit dialog; finishing the activity does not stop CornersService.
     */
    @Override
    public void onExitClicked() {
        finish();
    }

    /**
     * Checks its conditions in a fixed order: intro not yet shown, then missing overlay
     * permission, then usage stats neither granted nor refused, then the main menu. For a fresh
     * install with no permissions, each call returns the first unmet step: intro 1, intro 2, then
     * overlay. No branch adds a back stack entry, so back from these screens opens the exit
     * dialog.
     */
    private void goToNecessaryStartingPage() {
        if (!((boolean) prefsRepository.getValue(PrefsRepository.ONBOARDING_INTRO_SHOWN))) {
            // The intro pages take two calls: if page 1 is not showing it is placed, otherwise
            // page 2 replaces it.
            if (!(getSupportFragmentManager().findFragmentById(R.id.activity_main_root)
                    instanceof OnboardingIntroFragment1)) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                OnboardingIntroFragment1 onboardingIntroFragment1
                        = new OnboardingIntroFragment1();
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right);
                ft.replace(R.id.activity_main_root, onboardingIntroFragment1,
                        OnboardingIntroFragment1.class.getSimpleName());
                ft.commit();
            } else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                OnboardingIntroFragment2 onboardingIntroFragment2
                        = new OnboardingIntroFragment2();
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right);
                ft.replace(R.id.activity_main_root, onboardingIntroFragment2,
                        OnboardingIntroFragment2.class.getSimpleName());
                ft.commit();
            }
        } else if (!OverlayUtils.isOverlaySettingEnabled(this)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            OnboardingOverlaySettingFragment onboardingOverlaySettingFragment
                    = new OnboardingOverlaySettingFragment();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            ft.replace(R.id.activity_main_root, onboardingOverlaySettingFragment,
                    OnboardingOverlaySettingFragment.class.getSimpleName());
            ft.commit();
        } else if (!((boolean) prefsRepository
                .getValue(PrefsRepository.ONBOARDING_USAGE_STATS_REFUSED))
                && !UsageStatsUtils.isUserStatsPermissionEnabled(this)) {
            // Shown only when usage stats access is missing and the user has not chosen "not now".
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            OnboardingUsageStatsFragment onboardingUsageStatsFragment
                    = new OnboardingUsageStatsFragment();
            ft.replace(R.id.activity_main_root, onboardingUsageStatsFragment,
                    OnboardingUsageStatsFragment.class.getSimpleName());
            ft.commit();
        } else if (!(getSupportFragmentManager().findFragmentById(R.id.activity_main_root)
                instanceof MainMenuFragment)) {
            // Skipped when the main menu is already showing, so repeated calls such as each
            // onResume do not rebuild it or replay its animation.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            MainMenuFragment mainMenuFragment
                    = new MainMenuFragment();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            ft.replace(R.id.activity_main_root, mainMenuFragment,
                    MainMenuFragment.class.getSimpleName());
            ft.commit();
        }
    }

    /**
     * Schedules the rate alarm only once; the saved flag stops both onCreate and onActivityResult
     * from scheduling it again.
     */
    private void initTimedRateNotification() {
        // The stored value is compared with the boxed false, so the alarm is scheduled only when
        // the flag reads false.
        if (prefsRepository.getValue(PrefsRepository.TIMED_RATE_NOTIFICATION_INITIALIZED)
                .equals(false)) {
            AlarmInfo alarmInfo = new AlarmInfo();
            alarmInfo.alarmId = CustomScheduledAlarmsFactory.ALARM_ID_RATE;
            // Fires one minute from now: 1000 * 60 gives 60000 ms, so a current time of 1000000 ms
            // yields a trigger time of 1060000 ms.
            alarmInfo.triggerAtMillis = Calendar.getInstance().getTimeInMillis() + 1000 * 60;
            alarmInfo.intervalMillis = -1;
            ScheduledAlarmHelper.getInstance().scheduleAlarm(this, alarmInfo);
            // Saved after scheduling so later enable paths leave the existing alarm alone.
            prefsRepository.setValue(PrefsRepository.TIMED_RATE_NOTIFICATION_INITIALIZED, true);
        }
    }

    /**
     * The app bar back button and the system back button share the same behaviour.
     */
    @Override
    public void onAppBarBackButtonPressed() {
        goBack();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Back stack entries exist only for the settings screens; on the main menu or any onboarding
     * page there is nothing to pop, so the exit dialog opens.
     */
    private void goBack() {
        if (!goToPreviousFragment()) {
            // No previous fragment, so ask whether to exit
            ExitDialogFragment exitDialogFragment = new ExitDialogFragment();
            exitDialogFragment.show(getSupportFragmentManager(),
                    ExitDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Returns true when an entry was there to pop and false when the stack was empty, which tells
     * goBack whether to ask about exiting.
     */
    private boolean goToPreviousFragment() {
        boolean popped = false;
        // Goes to previous fragment if there's one
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The pop is queued rather than applied at once, so the previous screen appears after
            // this method returns.
            getSupportFragmentManager().popBackStack();
            popped = true;
        }
        return popped;
    }

}

/*
 * Covers the per-app settings reached from the main menu, with two fake launchable apps installed
 * first. Without usage access, a dialog asks for it: granting it opens the installed-app list, and
 * refusing stores the refusal. In the list, each row's switch stores a custom profile, and a row
 * opens a page that edits that app's own profile. On resume the list is read again into a new
 * adapter. Only apps with a launcher activity are listed. Profiles are found by using the package
 * name's hashCode as the row id, as stored does.
 */
package com.tools.bucket.lab.roundscreencorners;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tools.bucket.lab.roundscreencorners.activities.MainActivity;
import com.tools.bucket.lab.roundscreencorners.data.PrefsRepository;
import com.tools.bucket.lab.roundscreencorners.dialogs.UsageStatsDialogFragment;
import com.tools.bucket.lab.roundscreencorners.fragments.IndividualSettingsFragment;
import com.tools.bucket.lab.roundscreencorners.fragments.InstalledAppOptionsFragment;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import lab.bucket.tools.com.database_repository.DatabaseRepository;

import static com.tools.bucket.lab.roundscreencorners.GeneralSettingsTest.option;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

public class IndividualSettingsTest extends AppTestBase {

    /**
     * Package names double as profile identifiers; their hashCode is the database id.
     */
    static final String MAPS = "org.example.maps";
    static final String NOTES = "org.example.notes";

    private MainActivity launchOnMenu(boolean usageStats) throws Exception {
        install(MAPS, "Maps", Intent.CATEGORY_LAUNCHER);
        // Apps are installed before launch so the list reads them when it loads.
        install(NOTES, "Notes", Intent.CATEGORY_LAUNCHER);
        return launchOnMainMenu(usageStats);
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view_installed_apps);
    }

    /** The row of the app with that name, laid out so that it can be touched. */
    private static View row(MainActivity activity, String name) {
        RecyclerView list = list(activity);
        // The list is measured and laid out at 480 by 2000 px so the RecyclerView creates its
        // child rows; a search that finds no match returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.text_view_app_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static List<String> names(MainActivity activity) {
        RecyclerView list = list(activity);
        // Called only for its layout side effect; the null it returns is ignored.
        row(activity, "");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_app_name)).getText().toString());
        }
        return names;
    }

    private static View onPage(MainActivity activity, int id) {
        return page(activity).getView().findViewById(id);
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.text_view_status)).getText().toString();
    }

    static RoundableInfo stored(String packageName) {
        return DatabaseRepository.getInstance(app()).get(RoundableInfo.class, packageName.hashCode()).blockingFirst();
    }

    @Test
    public void withoutUsageAccessTheDialogAsksForItAndThenOpensTheList() throws Exception {
        MainActivity activity = launchOnMenu(false);
        // Without usage access, the button shows the usage-stats dialog, found by its class's
        // simple name as tag.
        tap(activity.findViewById(R.id.individual_settings_button));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(UsageStatsDialogFragment.class.getSimpleName());
        tap(dialog.getDialog().findViewById(R.id.enable_usage_stats_button));
        // The dialog's enable button starts the usage-access settings screen for a result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, request.intent.getAction());

        // Access is granted before the result arrives, so on the result the app finds it and opens
        // the list.
        permissions(true, true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(page(activity) instanceof IndividualSettingsFragment);
    }

    @Test
    public void theDialogsOtherButtonClosesItAndStoresTheRefusal() throws Exception {
        MainActivity activity = launchOnMenu(false);
        // launchOnMainMenu stored the refusal as true; it is reset so the assertion at 651 proves
        // the cancel button wrote it.
        PrefsRepository.getInstance(app()).setValue(PrefsRepository.ONBOARDING_USAGE_STATS_REFUSED, false);
        tap(activity.findViewById(R.id.individual_settings_button));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(UsageStatsDialogFragment.class.getSimpleName());
        tap(dialog.getDialog().findViewById(R.id.cancel_button));
        assertEquals(true, PrefsRepository.getInstance(app()).getValue(PrefsRepository.ONBOARDING_USAGE_STATS_REFUSED));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UsageStatsDialogFragment.class.getSimpleName()));
        // Cancelling starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void rowsAreStoredAndTheAppPageEditsItsOwnProfile() throws Exception {
        MainActivity activity = launchOnMenu(true);
        tap(activity.findViewById(R.id.individual_settings_button));
        settle();
        // The progress bar is hidden once the list has loaded and been posted back.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        View maps = row(activity, "Maps");
        assertTrue(status(maps).endsWith(app().getString(R.string.installed_app_option_status_default)));

        // The row's switch saves a custom profile for that app with corners disabled, and the
        // row's status changes to custom.
        maps.findViewById(R.id.switch_apply).performClick();
        idle();
        RoundableInfo mapsInfo = stored(MAPS);
        assertTrue(mapsInfo.isCustom);
        assertFalse(mapsInfo.areCornersEnabled);
        // The row is looked up again after the change, since the list rebinds it.
        assertTrue(status(row(activity, "Maps")).endsWith(app().getString(R.string.installed_app_option_status_custom)));

        // Tapping a row opens that app's own options page, titled with its label.
        row(activity, "Notes").performClick();
        idle();
        assertTrue(page(activity) instanceof InstalledAppOptionsFragment);
        assertEquals("Notes", ((TextView) onPage(activity, R.id.app_bar_title)).getText().toString());
        assertTrue(((TextView) onPage(activity, R.id.individual_setting_description)).getText().toString().contains("Notes"));
        // Not custom yet: only the mode option shows.
        assertEquals(View.GONE, onPage(activity, R.id.option_status).getVisibility());
        option(activity, R.id.option_mode, R.id.boolean_option_switch).performClick();
        idle();
        assertEquals(View.VISIBLE, onPage(activity, R.id.option_status).getVisibility());
        assertEquals(View.VISIBLE, onPage(activity, R.id.option_color).getVisibility());
        option(activity, R.id.option_top_right_enabled, R.id.boolean_option_switch).performClick();
        idle();
        RoundableInfo notesInfo = stored(NOTES);
        assertTrue(notesInfo.isCustom);
        assertFalse(notesInfo.topRightCornerEnabled);
        // Turning mode off hides them again and stores the profile as not custom.
        option(activity, R.id.option_mode, R.id.boolean_option_switch).performClick();
        idle();
        assertEquals(View.GONE, onPage(activity, R.id.option_top_right_enabled).getVisibility());
        assertFalse(stored(NOTES).isCustom);

        activity.onBackPressed();
        // settle because going back reloads the list off the main thread.
        settle();
        assertTrue(page(activity) instanceof IndividualSettingsFragment);
        assertTrue(status(row(activity, "Maps")).endsWith(app().getString(R.string.installed_app_option_status_custom)));
        // The Maps switch reflects its stored disabled corners.
        assertFalse(((CompoundButton) row(activity, "Maps").findViewById(R.id.switch_apply)).isChecked());
    }

    @Test
    public void aRefreshLeavesTheShownRowsAloneAndThenListsWhatIsInstalled() throws Exception {
        MainActivity activity = launchOnMenu(true);
        tap(activity.findViewById(R.id.individual_settings_button));
        settle();
        // The first adapter is kept to show that the reload replaces it rather than changing it.
        RecyclerView.Adapter<?> shown = list(activity).getAdapter();
        int rows = shown.getItemCount();
        // The user leaves, removes an app and comes back: the list is read again on resume.
        shadowOf(app().getPackageManager()).removePackage(NOTES);
        // A pause and resume through the instrumentation make the activity read the installed apps
        // again.
        getInstrumentation().callActivityOnPause(activity);
        getInstrumentation().callActivityOnResume(activity);
        settle();
        // The old adapter keeps its count; the new one holds one row fewer, without Notes.
        assertEquals(rows, shown.getItemCount());
        assertEquals(rows - 1, list(activity).getAdapter().getItemCount());
        assertFalse(names(activity).contains("Notes"));
    }

    @Test
    public void onlyLaunchableAppsAreListedWithTheirStoredRows() throws Exception {
        // Installed, but with no launcher activity, so it must not be listed.
        install("org.example.service", "Service", null);
        // A stored custom profile for a package that is not installed, with its id built the same
        // way stored looks it up.
        RoundableInfo gone = new RoundableInfo();
        gone.identifier = "org.example.removed";
        gone.isCustom = true;
        gone._id = (long) gone.identifier.hashCode();
        DatabaseRepository.getInstance(app()).put(gone).blockingGet();

        MainActivity activity = launchOnMenu(true);
        tap(activity.findViewById(R.id.individual_settings_button));
        settle();
        List<String> names = names(activity);
        assertTrue(names.contains("Maps") && names.contains("Notes"));
        assertFalse(names.contains("Service"));
        // Every item the adapter holds is laid out as a named row, so no blank row appears for the
        // stored package that is not installed.
        assertEquals(names.size(), list(activity).getAdapter().getItemCount());
        for (String name : names) {
            assertFalse(name.isEmpty());
        }
    }
}

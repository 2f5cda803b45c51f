/*
 * Opens the general settings page from the main menu while CornersService runs, then checks three
 * things. Each control edit lands in the stored general RoundableInfo and, in the same pass, in
 * the service's live RoundedShapeView. The page re-reads the stored values when reopened. The
 * control-notification switch posts and cancels notification 1. The static helpers option, drag
 * and find locate and drive controls inside the page and dialogs, and IndividualSettingsTest
 * reuses option.
 */
package com.tools.bucket.lab.roundscreencorners;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.AbsSeekBar;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.tools.bucket.lab.roundscreencorners.activities.MainActivity;
import com.tools.bucket.lab.roundscreencorners.custom_views.RoundedShapeView;
import com.tools.bucket.lab.roundscreencorners.data.PrefsRepository;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;
import com.tools.bucket.lab.roundscreencorners.models.SettingsFragment;
import com.tools.bucket.lab.roundscreencorners.utils.CornersSettingsHelper;
import com.tools.bucket.lab.roundscreencorners.utils.DisplayUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import lab.bucket.tools.com.database_repository.DatabaseRepository;

import static com.tools.bucket.lab.roundscreencorners.CornersServiceTest.cornersView;
import static com.tools.bucket.lab.roundscreencorners.CornersServiceTest.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class GeneralSettingsTest extends AppTestBase {

    private MainActivity openGeneralSettings() throws InterruptedException {
        MainActivity activity = launchOnMainMenu(false);
        // The service is started before the page opens, so cornersView has a view to find.
        CornersServiceTest.startService();
        tap(activity.findViewById(R.id.general_settings_button));
        // settle, not just idle, because the page's data is loaded off the main thread and posted
        // back.
        settle();
        return activity;
    }

    private static RoundableInfo stored() {
        return DatabaseRepository.getInstance(app())
                .get(RoundableInfo.class, RoundableInfo.GENERAL_IDENTIFIER.hashCode()).blockingFirst();
    }

    static View option(MainActivity activity, int optionId, int childId) {
        // Each option is a container found by optionId on the current page, and its control by
        // childId inside it.
        return page(activity).getView().findViewById(optionId).findViewById(childId);
    }

    /** Drags a seek bar as a finger would, to the given share of its width. */
    static void drag(AbsSeekBar seekBar, float share) {
        // The touch lands inside the padded track: width 300, paddings 20 and 20, share 0.5 gives
        // x = 20 + 260 * 0.5 = 150.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * share;
        touch(seekBar, x, seekBar.getHeight() / 2f);
    }

    @Test
    public void editsAreStoredAndRedrawnByTheService() throws Exception {
        MainActivity activity = openGeneralSettings();
        RoundedShapeView corners = cornersView();
        // The general entry has no mode option.
        assertEquals(View.GONE, page(activity).getView().findViewById(R.id.option_mode).getVisibility());

        // performClick flips the switch; its listener stores the change and the service redraws.
        option(activity, R.id.option_top_left_enabled, R.id.boolean_option_switch).performClick();
        idle();
        assertFalse(stored().topLeftCornerEnabled);
        assertFalse(corners.isTopLeftCorner());

        SeekBar radius = (SeekBar) option(activity, R.id.option_bottom_right_radius, R.id.radius_option_seekbar);
        drag(radius, 0.5f);
        // The seek bar's progress is the radius in dp, the same number stored; 457 checks the drag
        // moved it off the default 20.
        int dp = radius.getProgress();
        assertNotEquals(20, dp);
        assertEquals(dp, stored().bottomRightCornerRadius);
        assertEquals(DisplayUtils.dpToPx(app(), dp), corners.getBottomRightCornerRadius(), 0);

        option(activity, R.id.option_color, R.id.color_option_button).performClick();
        idle();
        // The colour button opens an AlertDialog; find walks its decor view to reach the wheel.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // A touch at the rim of the wheel, straight below its centre.
        touch(wheel, wheel.getWidth() / 2f, wheel.getHeight());
        // The colour the wheel now reports is the one expected after the positive button commits.
        int picked = wheel.getSelectedColor();
        assertNotEquals(android.graphics.Color.BLACK, picked);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(picked, stored().color);
        assertEquals(picked, corners.getCornersColor());

        // Turning the status off stores corners disabled, turns every corner off in the drawing
        // and hides the other options.
        option(activity, R.id.option_status, R.id.boolean_option_switch).performClick();
        idle();
        assertFalse(stored().areCornersEnabled);
        assertFalse(corners.isTopRightCorner() || corners.isBottomLeftCorner() || corners.isBottomRightCorner());
        assertEquals(View.GONE, page(activity).getView().findViewById(R.id.option_top_right_enabled).getVisibility());
        assertEquals(View.GONE, page(activity).getView().findViewById(R.id.option_color).getVisibility());

        // Leaving and coming back shows what is stored.
        activity.onBackPressed();
        idle();
        // Reopening after back rebuilds the page, whose controls must show the stored values
        // rather than fresh defaults.
        tap(activity.findViewById(R.id.general_settings_button));
        settle();
        assertFalse(((CompoundButton) option(activity, R.id.option_top_left_enabled, R.id.boolean_option_switch)).isChecked());
        assertFalse(((CompoundButton) option(activity, R.id.option_status, R.id.boolean_option_switch)).isChecked());
        assertEquals(dp, ((SeekBar) option(activity, R.id.option_bottom_right_radius, R.id.radius_option_seekbar)).getProgress());
    }

    @Test
    public void pointedAtAnEntryWithNoRecordTheHelperSavesTheDefaultsItShows() throws Exception {
        MainActivity activity = openGeneralSettings();
        SeekBar radius = (SeekBar) option(activity, R.id.option_bottom_right_radius, R.id.radius_option_seekbar);
        drag(radius, 0.5f);
        // The page's helper is read from its private field by reflection, so it can be pointed at
        // another entry.
        CornersSettingsHelper helper = (CornersSettingsHelper) field(SettingsFragment.class, "cornersSettingsHelper").get(page(activity));
        // MAPS has no stored row, so the helper shows defaults and the dragged radius falls back
        // to 20.
        helper.updateModel(IndividualSettingsTest.MAPS);
        idle();
        assertEquals(20, radius.getProgress());

        // The first edit after the switch saves a MAPS row that also holds the shown defaults,
        // such as radius 20, not the earlier drag.
        option(activity, R.id.option_top_right_enabled, R.id.boolean_option_switch).performClick();
        idle();
        RoundableInfo maps = IndividualSettingsTest.stored(IndividualSettingsTest.MAPS);
        assertFalse(maps.topRightCornerEnabled);
        assertEquals(20, maps.bottomRightCornerRadius);
    }

    @Test
    public void controlNotificationSwitchRemovesAndPostsTheNotification() throws Exception {
        MainActivity activity = openGeneralSettings();
        // Notification 1 was posted when the service started.
        assertTrue(notifications().getNotification(1) != null);
        View notificationSwitch = option(activity, R.id.notification_option, R.id.boolean_option_switch);

        // Switching off stores false and cancels the notification; switching on stores true and
        // posts it again.
        notificationSwitch.performClick();
        idle();
        assertEquals(false, PrefsRepository.getInstance(app()).getValue(PrefsRepository.CONTROL_NOTIFICATION_ENABLED));
        assertEquals(null, notifications().getNotification(1));

        notificationSwitch.performClick();
        idle();
        assertEquals(true, PrefsRepository.getInstance(app()).getValue(PrefsRepository.CONTROL_NOTIFICATION_ENABLED));
        assertTrue(notifications().getNotification(1) != null);
    }

    /**
     * A depth-first, parent-before-children search that returns the first view of the type, or
     * null if the tree holds none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Drives CornersService under Robolectric and checks three things: the overlay views it adds
 * through the window manager, the general profile it stores and draws, and its control
 * notification with the status dialog that the notification's action opens. Permissions must be
 * set before startService, because what the service attaches at start depends on them. The static
 * helpers (startService, overlayViews, cornersView, notifications, send) are reused by the
 * settings tests. The service and the views it registers are read back through the shadowed
 * WindowManager and NotificationManager rather than through the service object.
 */
package com.tools.bucket.lab.roundscreencorners;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;

import com.tools.bucket.lab.roundscreencorners.activities.CornersStatusChangeActivity;
import com.tools.bucket.lab.roundscreencorners.custom_views.RoundedShapeView;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;
import com.tools.bucket.lab.roundscreencorners.services.CornersService;
import com.tools.bucket.lab.roundscreencorners.utils.DisplayUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import lab.bucket.tools.com.database_repository.DatabaseRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CornersServiceTest extends AppTestBase {

    @Test
    public void overlayIsAttachedAndDrawsTheStoredGeneralProfile() {
        permissions(true, false);
        CornersService service = startService();
        List<View> views = overlayViews();
        // The service adds two overlay views: the RoundedShapeView that cornersView picks out, and
        // one other.
        assertEquals(2, views.size());
        RoundedShapeView corners = cornersView();
        // The corners view is sized to DisplayUtils.getRealDisplaySize in both dimensions, so it
        // spans the whole real display.
        Point display = DisplayUtils.getRealDisplaySize(app());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) corners.getLayoutParams();
        assertEquals(display.x, params.width);
        assertEquals(display.y, params.height);
        // First run: the defaults are stored and drawn.
        RoundableInfo general = DatabaseRepository.getInstance(app())
                .get(RoundableInfo.class, RoundableInfo.GENERAL_IDENTIFIER.hashCode()).blockingFirst();
        // With nothing stored beforehand, the stored general profile has corners enabled, a black
        // colour, all corners on and a 20 dp radius.
        assertTrue(general.areCornersEnabled);
        assertEquals(Color.BLACK, corners.getCornersColor());
        assertTrue(corners.isTopLeftCorner() && corners.isBottomRightCorner());
        // The radius is compared in pixels after dpToPx, with a delta of 0, so the float must
        // match exactly.
        assertEquals(DisplayUtils.dpToPx(app(), 20), corners.getTopLeftCornerRadius(), 0);

        // Each broadcast goes through LocalBroadcastManager and is followed by idle, so the
        // service's receiver has run before the next assertion.
        send(CornersService.REMOVE_VIEWS_ACTION);
        assertTrue(overlayViews().isEmpty());
        send(CornersService.ADD_VIEWS_ACTION);
        assertEquals(2, overlayViews().size());

        // A rotation while detached puts back the probe view alone; adding still shows both.
        send(CornersService.REMOVE_VIEWS_ACTION);
        // Calling onConfigurationChanged directly stands in for a rotation while the views are
        // removed.
        service.onConfigurationChanged(app().getResources().getConfiguration());
        send(CornersService.ADD_VIEWS_ACTION);
        assertEquals(2, overlayViews().size());
        // isAttachedToWindow shows the corners view is truly attached again, not just listed by
        // the shadow window manager.
        assertTrue(cornersView().isAttachedToWindow());
    }

    @Test
    public void withoutThePermissionNothingIsAttachedUntilAsked() {
        // With overlay drawing refused, starting the service attaches nothing; the explicit add
        // broadcast still attaches both views.
        permissions(false, false);
        startService();
        assertTrue(overlayViews().isEmpty());
        send(CornersService.ADD_VIEWS_ACTION);
        assertEquals(2, overlayViews().size());
    }

    @Test
    public void notificationActionTogglesTheCornersAndShowsTheNewStatus() throws Exception {
        permissions(true, false);
        startService();
        // Notification id 1 is the control notification posted at start; while corners are on, its
        // single action is titled "disable".
        Notification notification = notifications().getNotification(1);
        assertEquals(1, notification.actions.length);
        assertEquals(app().getString(R.string.notification_main_status_disable), notification.actions[0].title);

        // Sending the action's PendingIntent runs the toggle; idle lets the stored profile, the
        // drawing and the notification catch up.
        notification.actions[0].actionIntent.send();
        idle();
        RoundableInfo general = DatabaseRepository.getInstance(app())
                .get(RoundableInfo.class, RoundableInfo.GENERAL_IDENTIFIER.hashCode()).blockingFirst();
        assertFalse(general.areCornersEnabled);
        RoundedShapeView corners = cornersView();
        assertFalse(corners.isTopLeftCorner() || corners.isTopRightCorner()
                || corners.isBottomLeftCorner() || corners.isBottomRightCorner());
        // The re-posted notification now offers "enable".
        assertEquals(app().getString(R.string.notification_main_status_enable),
                notifications().getNotification(1).actions[0].title);

        // The toggle also starts CornersStatusChangeActivity; getNextStartedActivity takes that
        // intent off Robolectric's queue.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(CornersStatusChangeActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the started intent itself, so whatever the toggle put in it
        // reaches the activity.
        CornersStatusChangeActivity activity = Robolectric.buildActivity(CornersStatusChangeActivity.class, started).setup().get();
        idle();
        // The activity's first fragment is a DialogFragment holding an AlertDialog; its body is
        // read from the platform message TextView.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ((android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().getFragments().get(0)).getDialog();
        assertNotNull(dialog);
        assertEquals(app().getString(R.string.dialog_corners_status_changed_body_disabled),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        idle();
        // Dismissing the dialog finishes the hosting activity.
        assertTrue(activity.isFinishing());
    }

    static CornersService startService() {
        // startCommand(0, 1) delivers flags 0 and start id 1; idle then runs whatever the service
        // posted to the main looper.
        CornersService service = Robolectric.buildService(CornersService.class).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    static List<View> overlayViews() {
        // Shadow.extract gives the shadow that records every view added to the window manager.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    static RoundedShapeView cornersView() {
        for (View view : overlayViews()) {
            if (view instanceof RoundedShapeView) {
                return (RoundedShapeView) view;
            }
        }
        // A failed lookup throws rather than returning null, so a test fails here with a clear
        // message.
        throw new AssertionError("corners view not attached");
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static void send(String action) {
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(action));
        idle();
    }
}

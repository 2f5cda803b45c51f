/*
 * Checks that CornersService styles the corner view from the stored profile of the app in front,
 * falling back to the general profile for apps without one, and that foreground tracking follows
 * custom profiles and the screen state. Each test installs a home app and a launcher app and
 * grants both permissions. It then stores profiles, starts the service, and moves apps to the
 * front through usage events. Profiles stored after the service starts take effect only after the
 * update broadcast is sent.
 */
package com.tools.bucket.lab.roundscreencorners;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.tools.bucket.lab.roundscreencorners.custom_views.RoundedShapeView;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;
import com.tools.bucket.lab.roundscreencorners.services.CornersService;
import com.tools.bucket.lab.roundscreencorners.utils.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import java.util.concurrent.TimeUnit;

import lab.bucket.tools.com.database_repository.DatabaseRepository;
import lab.bucket.tools.com.foregroundappchecker.models.App;

import static com.tools.bucket.lab.roundscreencorners.CornersServiceTest.cornersView;
import static com.tools.bucket.lab.roundscreencorners.CornersServiceTest.send;
import static com.tools.bucket.lab.roundscreencorners.IndividualSettingsTest.MAPS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PerAppProfileTest extends AppTestBase {

    private static final String HOME = "org.example.home";

    private CornersService service;
    private RoundedShapeView corners;

    @Before
    public void installApps() throws Exception {
        install(HOME, "Home", Intent.CATEGORY_HOME);
        install(MAPS, "Maps", Intent.CATEGORY_LAUNCHER);
        permissions(true, true);
    }

    /**
     * Every profile gets a top-left radius of 30 dp, which tells it apart from the general
     * profile's 20 dp. The same identifier always yields the same _id, so storing it again, as the
     * tracking test does, reuses the earlier id. blockingGet waits for the write before the
     * service reads it.
     */
    private static void store(String identifier, boolean custom, boolean enabled, int color) {
        RoundableInfo info = new RoundableInfo();
        info.identifier = identifier;
        info.isCustom = custom;
        info.areCornersEnabled = enabled;
        info.color = color;
        info.topLeftCornerRadius = 30;
        info._id = (long) identifier.hashCode();
        DatabaseRepository.getInstance(app()).put(info).blockingGet();
    }

    private void startService() {
        service = CornersServiceTest.startService();
        corners = cornersView();
    }

    /**
     * The app came to the front a moment ago (a query's end time is exclusive); the checker's next
     * poll sees it.
     */
    private static void bringToFront(String packageName) {
        UsageStatsManager usageStats = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStats).addEvent(packageName, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private boolean anyCorner() {
        return corners.isTopLeftCorner() || corners.isTopRightCorner()
                || corners.isBottomLeftCorner() || corners.isBottomRightCorner();
    }

    @Test
    public void theAppInFrontGetsItsCustomProfileAndOthersTheGeneralOne() {
        store(MAPS, true, true, Color.RED);
        startService();
        ShadowService shadowService = shadowOf(service);
        // A custom profile stored before start puts the service in the foreground at once, with
        // notification id 1.
        assertEquals(1, shadowService.getLastForegroundNotificationId());

        bringToFront(MAPS);
        assertEquals(Color.RED, corners.getCornersColor());
        // Radii are compared in pixels, so 30 dp goes through dpToPx.
        assertEquals(DisplayUtils.dpToPx(app(), 30), corners.getTopLeftCornerRadius(), 0);

        bringToFront(HOME);
        assertEquals(Color.BLACK, corners.getCornersColor());
        assertEquals(DisplayUtils.dpToPx(app(), 20), corners.getTopLeftCornerRadius(), 0);

        // A package that is not installed, and then an App built with null, both fall back to the
        // general black profile, even right after the custom app was in front.
        bringToFront(MAPS);
        bringToFront("org.example.unknown");
        assertEquals(Color.BLACK, corners.getCornersColor());

        bringToFront(MAPS);
        service.onForegroundAppChanged(new App(null));
        assertEquals(Color.BLACK, corners.getCornersColor());
    }

    @Test
    public void generalStatusOffHidesEveryCornerWhateverTheApp() {
        store(MAPS, true, true, Color.RED);
        store(RoundableInfo.GENERAL_IDENTIFIER, false, false, Color.BLACK);
        startService();
        bringToFront(MAPS);
        assertFalse(anyCorner());
    }

    @Test
    public void trackingFollowsCustomProfilesAndTheScreen() {
        startService();
        ShadowService shadowService = shadowOf(service);
        bringToFront(MAPS);
        // Nothing custom yet: no tracking, no foreground state.
        assertEquals(0, shadowService.getLastForegroundNotificationId());

        store(MAPS, true, true, Color.RED);
        send(CornersService.UPDATE_ROUNDABLE_INFOS_LIST_ACTION);
        bringToFront(MAPS);
        assertEquals(Color.RED, corners.getCornersColor());
        assertEquals(1, shadowService.getLastForegroundNotificationId());

        // While the screen is off, moving the home app to the front leaves Maps' red in place.
        // After the screen comes back on and the checker polls again, the general black applies.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        bringToFront(HOME);
        assertEquals(Color.RED, corners.getCornersColor());
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Color.BLACK, corners.getCornersColor());

        // Storing Maps again as not custom and broadcasting the update stops the foreground state,
        // and Maps then gets the general profile.
        store(MAPS, false, true, Color.RED);
        send(CornersService.UPDATE_ROUNDABLE_INFOS_LIST_ACTION);
        assertTrue(shadowService.isForegroundStopped());
        bringToFront(MAPS);
        assertEquals(Color.BLACK, corners.getCornersColor());
    }
}

package com.tools.bucket.lab.roundscreencorners;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.selririo.preferenceshelper.PreferencesHelper;
import com.selririo.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.tools.bucket.lab.roundscreencorners.activities.MainActivity;
import com.tools.bucket.lab.roundscreencorners.data.PrefsRepository;
import com.tools.bucket.lab.roundscreencorners.utils.AnalyticsUtils;
import com.tools.bucket.lab.roundscreencorners.utils.CornersServiceRestartHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.List;

import lab.bucket.tools.com.database_repository.DatabaseRepository;
import lab.bucket.tools.com.foregroundappchecker.ForegroundAppChecker;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: Robolectric keeps static fields between tests of one sandbox, while each
 * test gets a new Application and data folder, so the singletons are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void resetSingletons() throws Exception {
        // The listeners list is static. It is cleared in place, so registrations from this test do
        // not reach the next one.
        ForegroundAppChecker.stop();
        ((List<?>) field(ForegroundAppChecker.class, "listeners").get(null)).clear();
        // With the instance set to null, the next getInstance builds a new object against the next
        // test's Application and data folder.
        field(PreferencesHelper.class, "instance").set(null, null);
        field(DatabaseRepository.class, "instance").set(null, null);
        field(ScheduledAlarmHelper.class, "instance").set(null, null);
        field(CornersServiceRestartHelper.class, "instance").set(null, null);
        field(AnalyticsUtils.class, "instance").set(null, null);
        // The support library's own singleton keeps the receivers of earlier tests' services.
        field(LocalBroadcastManager.class, "mInstance").set(null, null);
    }

    /**
     * getDeclaredField sees only fields declared on that class itself. If a field is renamed, it
     * throws and the teardown fails.
     */
    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants or takes back the overlay and usage access permissions, as the user would. */
    protected static void permissions(boolean overlay, boolean usageStats) {
        // This sets what Settings.canDrawOverlays reports to the app.
        ShadowSettings.setCanDrawOverlays(overlay);
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is an app op for this app's own uid and package. MODE_IGNORED stands for a
        // refusal.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                usageStats ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Installs an app; with a category, it has a main activity in that category. */
    protected static void install(String packageName, String label, String category) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // A non-localized label is returned as it is, with no resources needed for the fake
        // package.
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.installPackage(packageInfo);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        // Without a category the package is installed but has no main activity to be found.
        if (category != null) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packageManager.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(category);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packageManager.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * A user past onboarding (usage access given, or refused) opens the app on the main menu,
     * with the overlay permission granted.
     */
    protected static MainActivity launchOnMainMenu(boolean usageStats) {
        // Permissions and onboarding flags are set before the activity is built, because it reads
        // them while starting.
        permissions(true, usageStats);
        PrefsRepository.getInstance(app()).setValue(PrefsRepository.ONBOARDING_INTRO_SHOWN, true);
        // The refusal is stored even when usage access is granted, so onboarding does not open
        // either way.
        PrefsRepository.getInstance(app()).setValue(PrefsRepository.ONBOARDING_USAGE_STATS_REFUSED, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        // Only runs what is due now. Posts that are delayed wait for the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets work that the app handed to another thread finish, then runs what it posted back. */
    protected static void settle() throws InterruptedException {
        // 20 rounds of 20ms give about 400ms in all. Background work that takes longer leaves the
        // following asserts seeing the old state.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** A touch that goes down and up in the middle of the view, as a finger would. */
    protected static void tap(View view) {
        // The view must be laid out, or the middle is 0,0.
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A touch that goes down and up at the given point of the view. */
    protected static void touch(View view, float x, float y) {
        // The down event is at time 0 and the up at 50ms, well under the long-press timeout, so
        // this counts as a click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}

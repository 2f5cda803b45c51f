/*
 * Keeps rounded-corner overlays drawn over the whole screen from a long-running service and
 * changes their look to match whichever app is in the foreground. A full-screen invisible probe
 * view is added next to the corner overlay, and comparing its size with the real display size
 * positions the overlay over areas such as the system bars. Settings come from a database: a
 * general entry is loaded or created first, then the full list, and the current entry is picked
 * from the foreground package reported by ForegroundAppChecker. Local broadcasts from other parts
 * of the app trigger re-reading the list, adding or removing the overlays, and refreshing the
 * notification. Foreground-app tracking runs only while usage-stats permission is granted and at
 * least one app-specific custom entry exists.
 */
package com.tools.bucket.lab.roundscreencorners.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selririo.preferenceshelper.PreferencesHelper;
import com.tools.bucket.lab.roundscreencorners.custom_views.RoundedShapeView;
import com.tools.bucket.lab.roundscreencorners.data.PrefsRepository;
import com.tools.bucket.lab.roundscreencorners.models.RoundableInfo;
import com.tools.bucket.lab.roundscreencorners.utils.AppUtils;
import com.tools.bucket.lab.roundscreencorners.utils.CornersServiceRestartHelper;
import com.tools.bucket.lab.roundscreencorners.utils.DisplayUtils;
import com.tools.bucket.lab.roundscreencorners.utils.MainNotificationHelper;
import com.tools.bucket.lab.roundscreencorners.utils.OverlayUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import lab.bucket.tools.com.database_repository.DatabaseRepository;
import lab.bucket.tools.com.foregroundappchecker.ForegroundAppChecker;
import lab.bucket.tools.com.foregroundappchecker.listeners.ForegroundAppChangedListener;
import lab.bucket.tools.com.foregroundappchecker.models.App;
import lab.bucket.tools.com.foregroundappchecker.utils.UsageStatsUtils;

public class CornersService extends Service implements ForegroundAppChangedListener {

    private WindowManager windowManager;

    private BroadcastReceiver usageStatsEnabledBroadcastReceiver;
    private BroadcastReceiver updateRoundableInfosListBroadcastReceiver;
    private BroadcastReceiver removeViewsBroadcastReceiver;
    private BroadcastReceiver addViewsBroadcastReceiver;
    private BroadcastReceiver screenOnOffBroadcastReceiver;
    private BroadcastReceiver mainNotificationStatusReceiver;

    private DatabaseRepository databaseRepository;
    private PreferencesHelper prefsRepository;
    private MainNotificationHelper mainNotificationHelper;

    private RoundedShapeView roundedShapeView;
    private WindowManager.LayoutParams roundedShapeViewParams;

    private View fakeView;
    private WindowManager.LayoutParams fakeViewParams;

    /**
     * Position of the corner overlay relative to its bottom/end gravity edges: the probe view's
     * size minus the real display size, so usually zero or negative.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    private Point realDisplaySize;
    /**
     * The general entry whose corners switch also acts as a master switch for every per-app entry.
     */
    private RoundableInfo defaultRoundableInfo;
    /**
     * The entry currently drawn; either defaultRoundableInfo or a custom entry whose identifier
     * equals the foreground package name.
     */
    private RoundableInfo currentRoundableInfo;
    private String foregroundAppPackageName = "";
    private List<RoundableInfo> roundableInfos = new ArrayList<>();

    /**
     * Actions for local broadcasts that other parts of the app send to drive this service; each
     * has a receiver registered in initialize and unregistered in onDestroy.
     */
    public final static String USAGE_STATS_ENABLED_ACTION = "USAGE_STATS_ENABLED_ACTION";
    public final static String UPDATE_ROUNDABLE_INFOS_LIST_ACTION = "UPDATE_ROUNDABLE_INFOS_LIST_ACTION";
    public final static String REMOVE_VIEWS_ACTION = "REMOVE_VIEWS_ACTION";
    public final static String ADD_VIEWS_ACTION = "ADD_VIEWS_ACTION";
    public final static String MAIN_NOTIFICATION_STATUS_CHANGED_ACTION = "MAIN_NOTIFICATION_STATUS_CHANGED_ACTION";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it for memory.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initialize();

        // Adding the overlays is skipped without the draw-over-apps setting, since the window
        // manager would reject them; ADD_VIEWS_ACTION can add them later.
        if (OverlayUtils.isOverlaySettingEnabled(this)) addViews();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        final Intent broadcastIntent = new Intent("YouWillNeverKillMe");
        sendBroadcast(broadcastIntent);
    }

    private void initialize() {
        ForegroundAppChecker.addListener(this);
        // Registered before any views exist, so foreground-app callbacks may arrive early;
        // checkIfUpdateCurrentRoundableInfo copes because the default entry is set at the end of
        // this method.
        CornersServiceRestartHelper.scheduleServiceRestart(this);

        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        databaseRepository = DatabaseRepository.getInstance(this);
        prefsRepository = PreferencesHelper.getInstance(this);
        mainNotificationHelper = new MainNotificationHelper(this);

        // Creating rounded shape views and its window manager params.
        roundedShapeViewParams = new WindowManager.LayoutParams();
        // A system overlay that never takes focus or touches and may extend past screen limits, so
        // it can cover the status and navigation bar areas as well.
        roundedShapeViewParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        roundedShapeViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // With bottom/end gravity, x and y count inward from the bottom and end edges, so the
        // negative offsets push the window beyond the probe view's edges.
        roundedShapeViewParams.gravity = Gravity.BOTTOM | Gravity.END;
        roundedShapeViewParams.format = PixelFormat.TRANSLUCENT;

        roundedShapeView = new RoundedShapeView(this);

        // Creating fake view and its window manager params.
        fakeViewParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);

        // The probe view fills only the area an ordinary full-screen window may use, and its size
        // shows how much of the real display lies outside that area.
        fakeView = new View(this);

        // Right after addView the probe view may not be laid out yet, so its size can be stale;
        // this listener recomputes the offsets and re-places the overlay every time its layout
        // changes, including after rotation or bar changes.
        fakeView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                calculateScreenParameters();
                updateRoundedShapeViewParams();

                try {
                    windowManager.updateViewLayout(roundedShapeView, roundedShapeViewParams);
                } catch (Exception ex) {
                    // Fails if the corner overlay is not attached; the error is only logged.
                    ex.printStackTrace();
                }
            }
        });

        usageStatsEnabledBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                manageForegroundService();
            }
        };

        IntentFilter usageStatsEnabledIntentFilter = new IntentFilter(CornersService.USAGE_STATS_ENABLED_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(usageStatsEnabledBroadcastReceiver, usageStatsEnabledIntentFilter);

        updateRoundableInfosListBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateRoundableInfosList();
            }
        };

        IntentFilter updateRoundableInfosListIntentFilter = new IntentFilter(CornersService.UPDATE_ROUNDABLE_INFOS_LIST_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(updateRoundableInfosListBroadcastReceiver, updateRoundableInfosListIntentFilter);

        removeViewsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removeViews();
            }
        };

        IntentFilter removeViewsIntentFilter = new IntentFilter(CornersService.REMOVE_VIEWS_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(removeViewsBroadcastReceiver, removeViewsIntentFilter);

        addViewsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                addViews();
            }
        };

        IntentFilter addViewsIntentFilter = new IntentFilter(CornersService.ADD_VIEWS_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(addViewsBroadcastReceiver, addViewsIntentFilter);

        mainNotificationStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                manageMainNotification();
            }
        };

        IntentFilter mainNotificationStatusFilter = new IntentFilter(CornersService.MAIN_NOTIFICATION_STATUS_CHANGED_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mainNotificationStatusReceiver, mainNotificationStatusFilter);

        screenOnOffBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action != null) {
                    if (action.equals(Intent.ACTION_SCREEN_OFF)) { // Device screen turned off.
                        // Tracking the foreground app stops while the screen is off and restarts
                        // on screen-on only if some app-specific entry needs it.
                        ForegroundAppChecker.stop();
                    } else if (action.equals(Intent.ACTION_SCREEN_ON)) { // Device screen turned on.
                        if (shouldUsageStatsBeUsed()) ForegroundAppChecker.start(CornersService.this);
                    }
                }
            }
        };

        IntentFilter screenOnOffIntentFilter = new IntentFilter();
        screenOnOffIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOnOffIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnOffBroadcastReceiver, screenOnOffIntentFilter);

        // Must run before manageMainNotification below, which dereferences defaultRoundableInfo.
        provideDefaultRoundableInfo();

        manageMainNotification();
    }

    private void manageForegroundService() {
        try {
            if (shouldUsageStatsBeUsed()) {
                // Before the general entry exists, corners are reported as enabled.
                boolean areCornersEnabled = defaultRoundableInfo != null ? defaultRoundableInfo.areCornersEnabled : true;
                Notification notification = mainNotificationHelper.updateNotification(areCornersEnabled);
                startForeground(MainNotificationHelper.MAIN_NOTIFICATION_ID, notification);

                ForegroundAppChecker.start(CornersService.this);
            } else {
                ForegroundAppChecker.stop();
                // When tracking is not needed, the notification stays only if the user enabled it;
                // stopForeground(true) removes it, stopForeground(false) keeps it.
                stopForeground(!(boolean) prefsRepository.getValue(PrefsRepository.CONTROL_NOTIFICATION_ENABLED));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only when usage-stats permission is granted and the list holds a custom entry other
     * than the general one; an empty list gives false.
     */
    private boolean shouldUsageStatsBeUsed() {
        boolean result = false;

        if (UsageStatsUtils.isUserStatsPermissionEnabled(this)) {
            for (RoundableInfo roundableInfo : roundableInfos) {
                if (!roundableInfo.identifier.equals(RoundableInfo.GENERAL_IDENTIFIER)
                        && roundableInfo.isCustom) {
                    result = true; break;
                }
            }
        }

        return result;
    }

    public void addViews() {
        try {
            // Removing first makes repeated calls safe, because adding a view that is already
            // attached throws.
            removeViews();

            windowManager.addView(fakeView, fakeViewParams);

            // Offsets use the probe view's size, so the probe must be attached first; the layout
            // listener corrects them once it is laid out.
            calculateScreenParameters();
            updateRoundedShapeViewParams();
            windowManager.addView(roundedShapeView, roundedShapeViewParams);

            // Reloading the general entry and the list reapplies the saved look to the freshly
            // attached overlay.
            provideDefaultRoundableInfo();
            updateRoundableInfosList();
        } catch (Exception ex) {
        }
    }

    public void removeViews() {
        // Each view is removed on its own, since either may be attached without the other.
        try {
            windowManager.removeView(roundedShapeView);
        } catch (Exception ex) {
        }
        try {
            windowManager.removeView(fakeView);
        } catch (Exception ex) {
        }
    }

    private void manageMainNotification() {
        // The stored preference value is cast to boolean, so it has to be stored as a Boolean; the
        // updateNotification call below also needs defaultRoundableInfo to be non-null.
        boolean isUserSetToSeeMainNotification = (boolean) prefsRepository.getValue(PrefsRepository.CONTROL_NOTIFICATION_ENABLED);

        if (isUserSetToSeeMainNotification) {
            mainNotificationHelper.updateNotification(defaultRoundableInfo.areCornersEnabled);
        } else {
            mainNotificationHelper.removeNotification();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receivers in the same way they were registered: five through
        // LocalBroadcastManager and the screen receiver through the Context.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(usageStatsEnabledBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateRoundableInfosListBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeViewsBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addViewsBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mainNotificationStatusReceiver);
        unregisterReceiver(screenOnOffBroadcastReceiver);
        // The listener is removed before stopping, so no callback reaches this destroyed service.
        ForegroundAppChecker.removeListener(this);
        ForegroundAppChecker.stop();
        removeViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        calculateScreenParameters();
        updateRoundedShapeViewParams();

        try {
            // After a rotation the overlay is resized to the new real display size. If the update
            // fails, the probe view is attached instead, and its layout listener then re-places
            // the overlay.
            windowManager.updateViewLayout(roundedShapeView, roundedShapeViewParams);
        } catch (Exception ex) {
            ex.printStackTrace();

            try {
                windowManager.addView(fakeView, fakeViewParams);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    @Override
    public void onForegroundAppChanged(App foregroundApp) {
        // Only the package name is kept; the entry is re-chosen from the latest list on every
        // change.
        foregroundAppPackageName = foregroundApp.getPackageName();

        checkIfUpdateCurrentRoundableInfo();
    }

    private void calculateScreenParameters() {
        // Example: a probe view of 1080x1794 on a 1080x1920 display gives offsetX 0 and offsetY
        // -126, so the overlay extends 126px beyond the probe view's bottom edge and covers the
        // navigation bar area.
        realDisplaySize = DisplayUtils.getRealDisplaySize(this);

        offsetX = fakeView.getWidth() - realDisplaySize.x;
        offsetY = fakeView.getHeight() - realDisplaySize.y;
    }

    private void updateRoundedShapeViewParams() {
        roundedShapeViewParams.width = realDisplaySize.x;
        roundedShapeViewParams.height = realDisplaySize.y;
        roundedShapeViewParams.x = offsetX;
        roundedShapeViewParams.y = offsetY;
    }

    private void provideDefaultRoundableInfo() {
        // A fresh in-memory general entry is applied at once so the overlay has settings before
        // the database answers; its _id is the identifier's hash code, widened to long.
        defaultRoundableInfo = new RoundableInfo();
        defaultRoundableInfo.identifier = RoundableInfo.GENERAL_IDENTIFIER;

        long defaultRoundableInfoId = defaultRoundableInfo.identifier.hashCode();
        defaultRoundableInfo._id = defaultRoundableInfoId;

        currentRoundableInfo = defaultRoundableInfo;
        updateRoundedShapeForRoundable();

        databaseRepository.get(RoundableInfo.class, defaultRoundableInfoId).firstOrError().subscribe(new SingleObserver<RoundableInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(RoundableInfo roundableInfo) {
                defaultRoundableInfo = roundableInfo;

                // Applied only if no app-specific entry was selected while the query ran, so a
                // late reply cannot override a per-app look.
                if (currentRoundableInfo.identifier.equals(defaultRoundableInfo.identifier)) {
                    currentRoundableInfo = defaultRoundableInfo;
                    updateRoundedShapeForRoundable();

                    manageMainNotification();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // No stored general entry: the new one is saved, and this method runs again to
                // read it back. If saving fails, the in-memory entry stays in use.
                databaseRepository.put(defaultRoundableInfo).subscribe(new SingleObserver<RoundableInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(RoundableInfo roundableInfo) {
                        provideDefaultRoundableInfo();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
            }
        });
    }

    private void checkIfUpdateCurrentRoundableInfo() {
        try {
            RoundableInfo previousRoundableInfo = currentRoundableInfo;
            boolean isDefaultRoundable = true;

            if (foregroundAppPackageName != null) {
                String activeLauncherPackageName = AppUtils.getActiveLauncherPackageName(this);

                // On the launcher, or when no launcher is known, the general entry is used even if
                // the launcher package has a custom entry.
                if (activeLauncherPackageName != null && !activeLauncherPackageName.equals("")
                        && !foregroundAppPackageName.equals(activeLauncherPackageName)) {

                    // The whole list is scanned without stopping at a match, so if several custom
                    // entries share the package name, the last one wins; matching entries that are
                    // not custom are ignored.
                    for (RoundableInfo nextRoundableInfo : roundableInfos) {
                        if (nextRoundableInfo != null && nextRoundableInfo.identifier.equals(foregroundAppPackageName)) {
                            if (nextRoundableInfo.isCustom) {
                                currentRoundableInfo = nextRoundableInfo;
                                isDefaultRoundable = false;
                            }
                        }
                    }
                }
            }

            if (isDefaultRoundable) currentRoundableInfo = defaultRoundableInfo;

            // Redraws when the selected entry changed by equals, and always while this app itself
            // is in front, so edits made in its own screens show at once. Example: going from the
            // launcher to a package with a custom entry replaces the default, so the overlay is
            // redrawn.
            if (currentRoundableInfo != null && (!currentRoundableInfo.equals(previousRoundableInfo) ||
                    (foregroundAppPackageName != null && foregroundAppPackageName.equals(getApplicationContext().getPackageName())))) {
                updateRoundedShapeForRoundable();
                manageMainNotification();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the general entry with the list's copy carrying the same identifier, so changes
     * saved in the database take effect.
     */
    private void updateDefaultRoundableInfo() {
        if (defaultRoundableInfo != null) {
            for (RoundableInfo roundableInfo : roundableInfos) {
                if (roundableInfo.identifier.equals(defaultRoundableInfo.identifier)) defaultRoundableInfo = roundableInfo;
            }
        }
    }

    public void updateRoundableInfosList() {
        databaseRepository.getAll(RoundableInfo.class).subscribe(new SingleObserver<List<RoundableInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(List<RoundableInfo> roundableInfos) {
                // The whole list is replaced, then the default and current entries are re-chosen
                // from it; foreground tracking is re-evaluated last because custom entries may
                // have been added or removed. Query errors leave the previous list.
                CornersService.this.roundableInfos = roundableInfos;
                updateDefaultRoundableInfo();
                checkIfUpdateCurrentRoundableInfo();

                manageForegroundService();
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    public void updateRoundedShapeForRoundable() {
        // Corners are drawn only if both the general switch and the current entry allow them;
        // otherwise all four are hidden, and the color and radii keep their previous values.
        if (defaultRoundableInfo.areCornersEnabled && currentRoundableInfo.areCornersEnabled) {
            roundedShapeView.setCornersColor(currentRoundableInfo.color);

            roundedShapeView.setTopLeftCorner(currentRoundableInfo.topLeftCornerEnabled);
            roundedShapeView.setTopRightCorner(currentRoundableInfo.topRightCornerEnabled);
            roundedShapeView.setBottomLeftCorner(currentRoundableInfo.bottomLeftCornerEnabled);
            roundedShapeView.setBottomRightCorner(currentRoundableInfo.bottomRightCornerEnabled);

            // Radii are stored in dp and converted through DisplayUtils.dpToPx before being passed
            // to the view.
            float topLeftCornerRadius = DisplayUtils.dpToPx(this, currentRoundableInfo.topLeftCornerRadius);
            float topRightCornerRadius = DisplayUtils.dpToPx(this, currentRoundableInfo.topRightCornerRadius);
            float bottomLeftCornerRadius = DisplayUtils.dpToPx(this, currentRoundableInfo.bottomLeftCornerRadius);
            float bottomRightCornerRadius = DisplayUtils.dpToPx(this, currentRoundableInfo.bottomRightCornerRadius);

            roundedShapeView.setTopLeftCornerRadius(topLeftCornerRadius);
            roundedShapeView.setTopRightCornerRadius(topRightCornerRadius);
            roundedShapeView.setBottomLeftCornerRadius(bottomLeftCornerRadius);
            roundedShapeView.setBottomRightCornerRadius(bottomRightCornerRadius);
        } else {
            roundedShapeView.setTopLeftCorner(false);
            roundedShapeView.setTopRightCorner(false);
            roundedShapeView.setBottomLeftCorner(false);
            roundedShapeView.setBottomRightCorner(false);
        }
    }
}

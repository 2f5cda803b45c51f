/*
 * Tracks which app is in front by polling. start posts a runnable on the main thread that, every
 * second, reads the last hour of usage events and takes the package of the last move to the
 * foreground. When that package differs from the one reported before, it notifies every listener.
 * All state is static and shared, so a process has at most one poll loop; stop ends it and forgets
 * the last package.
 */
package lab.bucket.tools.com.foregroundappchecker;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import lab.bucket.tools.com.foregroundappchecker.listeners.ForegroundAppChangedListener;
import lab.bucket.tools.com.foregroundappchecker.models.App;

/**
 * Polls UsageStatsManager on the main looper while started and tells the listeners whenever the
 * app last moved to the foreground changes. Needs the usage access permission.
 */
public class ForegroundAppChecker {

    private static final long POLL_INTERVAL_MILLIS = 1000;
    /**
     * How far back the events are read on each poll.
     */
    private static final long EVENTS_WINDOW_MILLIS = 1000 * 60 * 60;

    /**
     * Read and changed on the main thread by the poll. addListener ignores a listener that is
     * already present.
     */
    private static final List<ForegroundAppChangedListener> listeners = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while polling. It serves as the started flag and as the handle for removing
     * the pending post.
     */
    private static Runnable pollRunnable;
    /**
     * Last package reported: null before the first report and after stop.
     */
    private static String foregroundPackageName;

    public static void addListener(ForegroundAppChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ForegroundAppChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts polling at once; does nothing while already started.
     */
    public static void start(Context context) {
        if (pollRunnable != null) {
            return;
        }
        // Taken from the application context, so the runnable keeps no activity alive.
        final UsageStatsManager usageStatsManager = (UsageStatsManager) context.getApplicationContext()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                String packageName = readForegroundPackageName(usageStatsManager);
                // A null result, when the window holds no foreground event, keeps the last app and
                // reports nothing.
                if (packageName != null && !packageName.equals(foregroundPackageName)) {
                    foregroundPackageName = packageName;
                    // Iterates over a copy, so a listener may add or remove listeners during its
                    // own callback.
                    for (ForegroundAppChangedListener listener : new ArrayList<>(listeners)) {
                        listener.onForegroundAppChanged(new App(packageName));
                    }
                }
                // Reposts itself after each run, so the loop continues until stop removes it.
                handler.postDelayed(this, POLL_INTERVAL_MILLIS);
            }
        };
        handler.post(pollRunnable);
    }

    /**
     * Stops polling; the next start reports the foreground app again.
     */
    public static void stop() {
        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
            pollRunnable = null;
        }
        foregroundPackageName = null;
    }

    private static String readForegroundPackageName(UsageStatsManager usageStatsManager) {
        long now = System.currentTimeMillis();
        UsageEvents usageEvents = usageStatsManager.queryEvents(now - EVENTS_WINDOW_MILLIS, now);
        String packageName = null;
        UsageEvents.Event event = new UsageEvents.Event();
        // Each match overwrites the last, so the latest move to the foreground wins. For example,
        // A, then B, then A again gives A.
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }
}

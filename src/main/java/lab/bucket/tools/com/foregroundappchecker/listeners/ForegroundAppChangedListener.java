/*
 * Callback that ForegroundAppChecker calls on the main thread when the foreground app changes.
 */
package lab.bucket.tools.com.foregroundappchecker.listeners;

import lab.bucket.tools.com.foregroundappchecker.models.App;

public interface ForegroundAppChangedListener {
    void onForegroundAppChanged(App foregroundApp);
}

package lab.bucket.tools.com.foregroundappchecker.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

public class UsageStatsUtils {

    /**
     * True when the user has given this app usage access in the system settings.
     */
    public static boolean isUserStatsPermissionEnabled(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing when the check is refused.
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts. MODE_DEFAULT, the state before the user chooses, reads as not
        // enabled.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens the usage access settings; the result comes back to the activity under requestCode.
     */
    public static void askForUsageStats(Activity activity, int requestCode) {
        // This screen lists every app, not only this one. Check isUserStatsPermissionEnabled on
        // return.
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        activity.startActivityForResult(intent, requestCode);
    }
}

package com.tools.bucket.lab.roundscreencorners.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class OverlayUtils {

    /**
     * Before Android 6 the permission is granted at install time.
     */
    public static boolean isOverlaySettingEnabled(Context context) {
        // The version test short-circuits, so canDrawOverlays, which exists only from API 23, is
        // never called on older devices.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens this app's page of the overlay permission; the result comes back under requestCode.
     */
    public static void askForScreenOverlayService(Activity activity, int requestCode) {
        // The settings action exists only from API 23. The package uri selects this app's entry.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}

/*
 * Static helpers that query the system about running services and installed apps, and that open an
 * outside page. Each method takes a Context and keeps no state between calls. The launcher and
 * app-name lookups return null or an empty string instead of throwing. The page opener tries an
 * app link first and falls back to a web address.
 */
package com.tools.bucket.lab.roundscreencorners.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to Integer.MAX_VALUE services so the list is not cut short. The match
        // compares only the class name with the component's class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static List<ApplicationInfo> getAppsWithLaunchIntent(Context context) {
        final PackageManager pm = context.getPackageManager();

        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> filteredPackages = new ArrayList<>();

        for (ApplicationInfo applicationInfo : packages) {
            // A package is kept only if the package manager yields a launch intent for it, so
            // packages without a launchable activity are left out.
            Intent launchIntent = pm.getLaunchIntentForPackage(applicationInfo.packageName);
            if (launchIntent != null) {
                filteredPackages.add(applicationInfo);
            }
        }

        return filteredPackages;
    }

    public static String getActiveLauncherPackageName(Context context) {
        try {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            final PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY resolves the home intent to the default launcher. If nothing
            // resolves, resolveInfo is null, and the catch below turns the resulting exception
            // into a null return.
            ResolveInfo resolveInfo = pm.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
            return resolveInfo.activityInfo.packageName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppNameFromPackage(Context context, String packageName) {
        //and here you can get the application name
        String name = "";
        try {
            final PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            // An unknown package throws NameNotFoundException. A label that is a CharSequence but
            // not a String fails the cast. Both are caught, and the caller then gets the empty
            // string.
            name = ai != null ? (String) pm.getApplicationLabel(ai) : "";
        } catch (Exception ignored) {
        }
        return name;
    }

    public static void openFacebookPage(Context context, String pageName, String pageId) {
        String facebookUrl = "https://www.facebook.com/" + pageName;
        try {
            String uri = "fb://page/" + pageId;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}

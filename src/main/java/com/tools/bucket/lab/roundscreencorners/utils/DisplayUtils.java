/*
 * Display helpers: converts dp to pixels at the current density, and reads the full physical
 * screen size.
 */
package com.tools.bucket.lab.roundscreencorners.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * Scales by the display density and then rounds, e.g. 16 dp at density 2.75 gives 44 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The whole display in pixels, system bars included.
     */
    public static Point getRealDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize fills the point in place with the whole display, not reduced by the system
        // bars.
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }
}

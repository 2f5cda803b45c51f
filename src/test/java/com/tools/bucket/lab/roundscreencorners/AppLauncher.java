package com.tools.bucket.lab.roundscreencorners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tools.bucket.lab.roundscreencorners.activities.MainActivity;
import com.tools.bucket.lab.roundscreencorners.services.CornersService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the device. It builds MainActivity (CornersApplication first, from
 * the manifest), starts the CornersService that the activity asked for, prints which screen shows
 * and writes a screenshot of the window to target/screenshot.png. Not run by a plain mvn test;
 * run it with mvn test -Dtest=AppLauncher.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        // setup() runs create, start, resume and visible, so the window is attached and laid out
        // before anything below reads it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records started services instead of running them. This intent is the one the
        // activity asked for, or null if it asked for none.
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (serviceIntent != null) {
            // Flags 0 and start id 1 stand for the first start of the service.
            Robolectric.buildService(CornersService.class, serviceIntent).create().startCommand(0, 1);
        }
        idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
        System.out.println("Showing: " + (page == null ? "nothing" : page.getClass().getSimpleName()));

        View window = activity.getWindow().getDecorView();
        // The qualifiers give a 360dp by 640dp screen at xhdpi, which is twice mdpi, so about 720
        // by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels only under NATIVE graphics mode.
        window.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}

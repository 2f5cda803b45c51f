/*
 * Under native graphics mode, drawing really rasterises, so pixel alpha shows what the view
 * paints. Each test starts from a 200 x 300 view with all four radii at 20.
 */
package com.tools.bucket.lab.roundscreencorners;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.tools.bucket.lab.roundscreencorners.custom_views.RoundedShapeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * Draws the view into a bitmap, 200 x 300 px, and reads its pixels: painted means covered by the
 * corner colour.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedShapeViewTest extends AppTestBase {

    private RoundedShapeView view;

    @Before
    public void layOut() {
        view = new RoundedShapeView(app());
        view.setTopLeftCornerRadius(20);
        view.setTopRightCornerRadius(20);
        view.setBottomLeftCornerRadius(20);
        view.setBottomRightCornerRadius(20);
        view.layout(0, 0, 200, 300);
    }

    /**
     * Draws onto a fresh transparent bitmap on each call, so any setter change made before it is
     * included.
     */
    private boolean painted(int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return Color.alpha(bitmap.getPixel(x, y)) > 0;
    }

    @Test
    public void paintsOnlyTheRoundedCorners() {
        assertEquals(true, painted(1, 1));
        assertEquals(true, painted(198, 298));
        assertEquals(false, painted(100, 150));
        // The middle of the top edge lies between the two top arcs, so it stays clear.
        assertEquals(false, painted(100, 1));

        view.setCornersColor(Color.RED);
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The bottom-left pixel carries the set colour exactly, alpha included.
        assertEquals(Color.RED, bitmap.getPixel(1, 298));
    }

    @Test
    public void aCornerTurnedOffIsLeftSquare() {
        view.setTopLeftCorner(false);
        assertEquals(false, painted(1, 1));
        assertEquals(true, painted(198, 1));
    }

    @Test
    public void negativeRadiiCountAsZero() {
        // The getter also reads 0, and the top-right corner is drawn square while the others stay
        // round.
        view.setTopRightCornerRadius(-15);
        assertEquals(0f, view.getTopRightCornerRadius(), 0);
        assertEquals(false, painted(198, 1));
        assertEquals(true, painted(1, 1));
    }

    @Test
    public void radiiLargerThanTheViewAreDrawnClampedAndKept() {
        view.setBottomLeftCornerRadius(500);
        assertEquals(500f, view.getBottomLeftCornerRadius(), 0);
        // Drawn with half the width, 100 px: the corner is covered well past 20 px, the middle is not.
        assertEquals(true, painted(20, 270));
        assertEquals(false, painted(100, 150));
        assertEquals(false, painted(100, 200));
    }
}

/*
 * Paints one color over the parts of the view outside a rounded rectangle that spans its full
 * bounds, leaving the inside untouched. The outline comes from four radii and four on/off flags.
 * It is rebuilt on each size change and by each setter, then drawn in onDraw with an inverse fill,
 * so only the corner areas get paint. Each radius starts at 20dp. A corner whose flag is off stays
 * square, so nothing is painted there.
 */
package com.tools.bucket.lab.roundscreencorners.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.tools.bucket.lab.roundscreencorners.utils.DisplayUtils;

public class RoundedShapeView extends View {

    //internal data
    private float bottomLeftCornerRadius;
    private float bottomRightCornerRadius;
    /**
     * Rebuilt by createPaint whenever the color changes, because the color is read only when the
     * paint is made.
     */
    private Paint paint;
    /**
     * Null until createPath first runs, from onSizeChanged or a setter.
     */
    private Path path;
    private float topLeftCornerRadius;
    private float topRightCornerRadius;
    private int cornersColor = Color.BLACK;
    /**
     * True draws a curve at that corner; false keeps the square rectangle corner.
     */
    private boolean topLeftCorner = true;
    private boolean topRightCorner = true;
    private boolean bottomLeftCorner = true;
    private boolean bottomRightCorner = true;

    public RoundedShapeView(Context context) {
        super(context);
        init();
    }

    public RoundedShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        calculateInitRadius();
        createPaint();
    }

    private void calculateInitRadius() {
        // 20dp is turned into pixels by DisplayUtils, so the default radius depends on screen
        // density.
        int initRadius = DisplayUtils.dpToPx(getContext(), 20);
        topLeftCornerRadius = initRadius;
        topRightCornerRadius = initRadius;
        bottomLeftCornerRadius = initRadius;
        bottomRightCornerRadius = initRadius;
    }

    private void createPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(cornersColor);
        // SRC_OUT keeps the source color only where the destination under it is transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The outline depends on getWidth and getHeight, so it must be rebuilt after any size
        // change.
        createPath();
        invalidate();
    }

    private void createPath() {
        path = roundedRect(0, 0, this.getWidth(), this.getHeight());
        // An inverse fill paints everything outside the outline, which within the view's bounds is
        // the four corner areas.
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    private Path roundedRect(float left, float top, float right, float bottom) {
        Path path = new Path();
        // Negative radii are written back to the fields as 0, so after the next rebuild a getter
        // returns 0, not the negative value set.
        if (topLeftCornerRadius < 0) { topLeftCornerRadius = 0; }
        if (topRightCornerRadius < 0) { topRightCornerRadius = 0; }
        if (bottomLeftCornerRadius < 0) { bottomLeftCornerRadius = 0; }
        if (bottomRightCornerRadius < 0) { bottomRightCornerRadius = 0; }

        float width = right-left;
        float height = bottom-top;

        float bottomLeftCornerRadiusTmp = bottomLeftCornerRadius;
        float bottomRightCornerRadiusTmp = bottomRightCornerRadius;
        float topLeftCornerRadiusTmp = topLeftCornerRadius;
        float topRightCornerRadiusTmp = topRightCornerRadius;
        // Only the copies are clamped, each by half the shorter side, since a corner takes its
        // radius from both edges it joins. A 100x300 view with a bottom radius of 60 draws 50, and
        // 60 comes back once the view is large enough.
        float maxRadius = Math.min(width, height)/2;
        if (bottomLeftCornerRadius > maxRadius)  { bottomLeftCornerRadiusTmp = maxRadius; }
        if (bottomRightCornerRadius > maxRadius) { bottomRightCornerRadiusTmp = maxRadius; }
        if (topLeftCornerRadius > maxRadius) { topLeftCornerRadiusTmp = maxRadius; }
        if (topRightCornerRadius > maxRadius) { topRightCornerRadiusTmp = maxRadius; }

        // top right corner
        path.moveTo(right, top + topRightCornerRadiusTmp);
        if (topRightCorner) {
            // The control point sits on the real corner. With r = 50 the curve goes from (right,
            // top + 50) to (right - 50, top), bending toward (right, top).
            path.rQuadTo(0, -topRightCornerRadiusTmp, -topRightCornerRadiusTmp, -topRightCornerRadiusTmp);
        } else {
            path.rLineTo(0, -topRightCornerRadiusTmp);
            path.rLineTo(-topRightCornerRadiusTmp, 0);
        }

        // top left corner
        path.rLineTo(-width + topRightCornerRadiusTmp + topLeftCornerRadiusTmp, 0);
        if (topLeftCorner) {
            path.rQuadTo(-topLeftCornerRadiusTmp, 0, -topLeftCornerRadiusTmp, topLeftCornerRadiusTmp);
        } else {
            path.rLineTo(-topLeftCornerRadiusTmp, 0);
            path.rLineTo(0, topLeftCornerRadiusTmp);
        }

        // bottom left corner
        path.rLineTo(0, height - topLeftCornerRadiusTmp - bottomLeftCornerRadiusTmp);
        if (bottomLeftCorner) {
            path.rQuadTo(0, bottomLeftCornerRadiusTmp, bottomLeftCornerRadiusTmp, bottomLeftCornerRadiusTmp);
        } else {
            path.rLineTo(0, bottomLeftCornerRadiusTmp);
            path.rLineTo(bottomLeftCornerRadiusTmp, 0);
        }

        // bottom right corner
        path.rLineTo(width - bottomLeftCornerRadiusTmp - bottomRightCornerRadiusTmp, 0);
        if (bottomRightCorner) {
            path.rQuadTo(bottomRightCornerRadiusTmp, 0, bottomRightCornerRadiusTmp, -bottomRightCornerRadiusTmp);
        } else {
            path.rLineTo(bottomRightCornerRadiusTmp, 0);
            path.rLineTo(0, -bottomRightCornerRadiusTmp);
        }
        //back to top right corner
        path.rLineTo(0, -height + bottomRightCornerRadiusTmp + topRightCornerRadiusTmp);
        path.close();

        return path;
    }

    public boolean isTopLeftCorner() {
        return topLeftCorner;
    }

    public void setTopLeftCorner(boolean topLeftCorner) {
        this.topLeftCorner = topLeftCorner;
        // Called before layout, width and height are 0, so maxRadius is 0 and every corner draws
        // with radius 0 until onSizeChanged rebuilds the path.
        createPath();
        invalidate();
    }

    public boolean isTopRightCorner() {
        return topRightCorner;
    }

    public void setTopRightCorner(boolean topRightCorner) {
        this.topRightCorner = topRightCorner;
        createPath();
        invalidate();
    }

    public boolean isBottomLeftCorner() {
        return bottomLeftCorner;
    }

    public void setBottomLeftCorner(boolean bottomLeftCorner) {
        this.bottomLeftCorner = bottomLeftCorner;
        createPath();
        invalidate();
    }

    public boolean isBottomRightCorner() {
        return bottomRightCorner;
    }

    public void setBottomRightCorner(boolean bottomRightCorner) {
        this.bottomRightCorner = bottomRightCorner;
        createPath();
        invalidate();
    }

    public float getTopLeftCornerRadius() {
        return topLeftCornerRadius;
    }

    public void setTopLeftCornerRadius(float topLeftCornerRadius) {
        // The value is stored as given. Clamping to half the shorter side applies only to the
        // drawn copy, so the getter still returns the full value.
        this.topLeftCornerRadius = topLeftCornerRadius;
        createPath();
        invalidate();
    }

    public float getTopRightCornerRadius() {
        return topRightCornerRadius;
    }

    public void setTopRightCornerRadius(float topRightCornerRadius) {
        this.topRightCornerRadius = topRightCornerRadius;
        createPath();
        invalidate();
    }

    public float getBottomLeftCornerRadius() {
        return bottomLeftCornerRadius;
    }

    public void setBottomLeftCornerRadius(float bottomLeftCornerRadius) {
        this.bottomLeftCornerRadius = bottomLeftCornerRadius;
        createPath();
        invalidate();
    }

    public float getBottomRightCornerRadius() {
        return bottomRightCornerRadius;
    }

    public void setBottomRightCornerRadius(float bottomRightCornerRadius) {
        this.bottomRightCornerRadius = bottomRightCornerRadius;
        createPath();
        invalidate();
    }

    public int getCornersColor() {
        return cornersColor;
    }

    public void setCornersColor(int cornersColor) {
        this.cornersColor = cornersColor;
        // Only the paint is rebuilt; the path keeps its shape and just changes color on the next
        // draw.
        createPaint();
        invalidate();
    }
}

package com.selririo.gummybutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dramerio.gummybutton.R;

/**
 * A button that wraps its content: it shrinks and shows its pressed state while held, comes back
 * when released, and runs its action when a touch goes down and up on it.
 */
public class GummyButton extends FrameLayout {

    private float scaleUnpressed;
    private float scalePressed;
    /**
     * Durations are in milliseconds, as ViewPropertyAnimator.setDuration takes them.
     */
    private int durationXPressed;
    private int durationYPressed;
    private int durationXUnpressed;
    private int durationYUnpressed;
    private OnClickListener action;

    public GummyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GummyButton);
        scaleUnpressed = a.getFloat(R.styleable.GummyButton_scaleUnpressed, 1f);
        scalePressed = a.getFloat(R.styleable.GummyButton_scalePressed, 0.9f);
        durationXPressed = a.getInt(R.styleable.GummyButton_durationXPressed, 100);
        durationYPressed = a.getInt(R.styleable.GummyButton_durationYPressed, 100);
        durationXUnpressed = a.getInt(R.styleable.GummyButton_durationXUnpressed, 150);
        durationYUnpressed = a.getInt(R.styleable.GummyButton_durationYUnpressed, 150);
        a.recycle();
        setClickable(true);
        // Starts at the released scale, so the first press animates down from it.
        setScaleX(scaleUnpressed);
        setScaleY(scaleUnpressed);
    }

    public void setAction(OnClickListener action) {
        this.action = action;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action returns true, so the button keeps the whole gesture once it has taken the
        // down event.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                scaleTo(scalePressed, durationXPressed, durationYPressed);
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                scaleTo(scaleUnpressed, durationXUnpressed, durationYUnpressed);
                // Released outside the button, the touch is taken as cancelled.
                if (action != null && event.getX() >= 0 && event.getX() <= getWidth()
                        && event.getY() >= 0 && event.getY() <= getHeight()) {
                    // The bounds are in this view's coordinates and include the edges. On a 200 px
                    // wide button, x = 200 still fires.
                    action.onClick(event);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                scaleTo(scaleUnpressed, durationXUnpressed, durationYUnpressed);
                return true;
            default:
                return true;
        }
    }

    private void scaleTo(float scale, int durationX, int durationY) {
        // Cancelling first stops a running press or release, so the new animation starts from the
        // current scale.
        animate().cancel();
        animate().scaleX(scale).setDuration(durationX).start();
        // The two axes may take different times, so Y runs as its own animation.
        animate().scaleY(scale).setDuration(durationY).start();
    }

    /**
     * The listener gets the up event that triggered it.
     */
    public interface OnClickListener {
        void onClick(MotionEvent event);
    }
}

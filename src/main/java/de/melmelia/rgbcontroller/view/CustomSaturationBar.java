/*
 * Extends the colour picker's saturation bar so that a listener is told when the finger is lifted
 * off the slider. The listener is called first, and then the event is passed on so the bar's usual
 * dragging still works.
 */
package de.melmelia.rgbcontroller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.larswerkman.holocolorpicker.SaturationBar;

public class CustomSaturationBar extends SaturationBar {

    private OnSliderReleasedListener onSliderReleasedListener;

    public CustomSaturationBar(Context context) {
        super(context);
    }

    public CustomSaturationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSaturationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSliderReleasedListener(OnSliderReleasedListener onSliderReleasedListener) {
        this.onSliderReleasedListener = onSliderReleasedListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // setOnSliderReleasedListener must be called before the user can touch the bar, since
            // the listener is called here without a null check.
            onSliderReleasedListener.action();
        }
        // Returning the superclass result keeps the bar's own drag handling and value updates.
        return super.onTouchEvent(event);
    }

    public interface OnSliderReleasedListener {
        void action();
    }
}

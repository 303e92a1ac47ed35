/*
 * Holds the single text view shown in one timer mode spinner entry.
 */
package de.melmelia.rgbcontroller.view;

import android.widget.TextView;

public class TimerModeSpinnerViewHolder {
    public TextView textView;
}

/*
 * Plain holder for an item row's layout and its wait-time and fade-time TextViews, with no
 * behaviour.
 */
package de.melmelia.rgbcontroller.lightmode.view;

import android.widget.LinearLayout;
import android.widget.TextView;

public class LightModeItemListViewHolder {
    public LinearLayout image;
    public TextView wait_time;
    public TextView fade_time;
}

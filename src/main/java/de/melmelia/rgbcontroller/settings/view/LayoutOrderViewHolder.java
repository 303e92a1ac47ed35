/*
 * Holds the title, active checkbox and up/down buttons of one layout-order row.
 */
package de.melmelia.rgbcontroller.settings.view;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class LayoutOrderViewHolder {
    public TextView text;
    public CheckBox active;
    public Button buttonUp;
    public Button buttonDown;
}

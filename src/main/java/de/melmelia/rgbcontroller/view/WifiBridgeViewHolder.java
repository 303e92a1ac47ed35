/*
 * Holds the check box, text label and WifiBridge shown in one list row.
 */
package de.melmelia.rgbcontroller.view;

import android.widget.CheckBox;
import android.widget.TextView;

import de.melmelia.rgbcontroller.network.WifiBridge;

public class WifiBridgeViewHolder {
    public CheckBox checkBox;
    public TextView textView;
    public WifiBridge wifiBridge;
}

/*
 * Holds the check box, name label and WifiBridgeGroup shown in one list row.
 */
package de.melmelia.rgbcontroller.view;

import android.widget.CheckBox;
import android.widget.TextView;

import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;

public class WifiBridgeGroupViewHolder {
    public CheckBox checkBox;
    public TextView name;
    public WifiBridgeGroup wifiBridgeGroup;
}

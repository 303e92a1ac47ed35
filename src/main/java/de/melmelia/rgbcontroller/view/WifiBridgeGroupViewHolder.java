package de.melmelia.rgbcontroller.view;

import android.widget.CheckBox;
import android.widget.TextView;

public class WifiBridgeGroupViewHolder {
    public CheckBox checkBox;
    public TextView name;
}

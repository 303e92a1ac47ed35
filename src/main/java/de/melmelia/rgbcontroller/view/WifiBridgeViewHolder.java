package de.melmelia.rgbcontroller.view;

import android.widget.CheckBox;
import android.widget.TextView;

public class WifiBridgeViewHolder {
    public CheckBox checkBox;
    public TextView textView;
}

/*
 * Plain holder for a row's edit ImageView and name TextView, with no behaviour.
 */
package de.melmelia.rgbcontroller.lightmode.view;

import android.widget.ImageView;
import android.widget.TextView;

public class LightModeListViewHolder {
    public ImageView image_edit;
    public TextView name;
}

/*
 * Holds the name label, edit button and image views of one light show list row.
 */
package de.melmelia.rgbcontroller.view;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class LightShowListViewHolder {
    public TextView name;
    public ImageButton edit_image;
    public ImageView image;
}

/*
 * Plain holder bundling one ImageView and one TextView reference, with no behavior.
 */
package de.melmelia.rgbcontroller.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class NavigationDrawerListViewHolder {
	
	public ImageView image;
	public TextView text;
	
}

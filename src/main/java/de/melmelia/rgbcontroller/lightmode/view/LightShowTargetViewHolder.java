/*
 * Plain holder for the views of one light-show target entry: header, delete button, light-mode
 * spinner, groups list and item layout, plus an expanded flag and a LightShowMode reference. It
 * has no behaviour; callers fill and read the public fields.
 */
package de.melmelia.rgbcontroller.lightmode.view;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.melmelia.rgbcontroller.lightmode.item.LightShowMode;

public class LightShowTargetViewHolder{
    public RelativeLayout linearLayout_header;
    public ImageButton imageButton_delete;
    public TextView textView_lightmode;
    public Spinner spinner_lightmodes;
    public TextView textView_groups;
    public ListView listView_groups;
    public LinearLayout linearLayout_item;
    public boolean isExpanded;
    public LightShowMode lightShowMode;
}

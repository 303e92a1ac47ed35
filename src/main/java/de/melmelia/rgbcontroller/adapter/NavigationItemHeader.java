/*
 * Drawer row showing an icon and a label. Its tap action defaults to DO_NOTHING and can be changed
 * with setClickAction, so the same class serves both plain headings and actionable menu entries.
 */
package de.melmelia.rgbcontroller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.melmelia.rgbcontroller.R;

public class NavigationItemHeader extends NavigationItem {
	
	private ClickAction clickAction;
	
	public NavigationItemHeader(String text, int img_resource_id){
		super(text);
		this.img_resource_id = img_resource_id;
		clickAction = ClickAction.DO_NOTHING;
	}
	
	@Override
	public ClickAction getAction() {
		return clickAction;
	}
	
	public void setClickAction(ClickAction clickAction){
		this.clickAction = clickAction;
	}
	
	@Override
	public View setup(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.drawer_list_item, null, false);
		
		bindView(context, view);
		
		return view;
	}
	
	@Override
	public void bindView(final Context context, View view) {
		
		
		ImageView image = (ImageView) view.findViewById(R.id.drawer_list_item_image);
		TextView text = (TextView) view.findViewById(R.id.drawer_list_item_text);
		
		// The icon comes from the resource id given to the constructor, and the label comes from
		// the text stored at construction.
		image.setImageResource(img_resource_id);
		text.setText(this.text);
	}
}

/*
 * Base type for drawer rows: each subclass reports which ClickAction a tap triggers, builds its
 * own row view in setup, and fills an existing view in bindView.
 */
package de.melmelia.rgbcontroller.adapter;

import android.content.Context;
import android.view.View;

public abstract class NavigationItem {
	
	public enum ClickAction {
		OPEN_SETTINGS, SELECT_DEVICE, OPEN_TRIGGER, OPEN_DONATION, OPEN_LIGHTMODE, DO_NOTHING, ADD_DEVICE, OPEN_ABOUT
	}
	
	public String text;
	public int img_resource_id;
	
	public NavigationItem(String text){
		this.text = text;
	}
	
	abstract public ClickAction getAction();
	
	abstract public View setup(Context context);
	
	abstract public void bindView(Context context, View view);
}

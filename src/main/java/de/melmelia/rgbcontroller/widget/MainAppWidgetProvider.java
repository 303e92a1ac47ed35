/*
 * Defines a home-screen widget provider that keeps the AppWidgetProvider base behaviour and holds
 * shared string constants for widget intents and preferences. Each broadcast goes to onReceive,
 * which hands it to the base class; the base class then calls onUpdate, onEnabled or onDisabled.
 * No state is shared between calls.
 */
package de.melmelia.rgbcontroller.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class MainAppWidgetProvider extends AppWidgetProvider {
	/**
	 * Action names for item and group on/off clicks; each value is distinct, so a receiver can
	 * tell the clicks apart by comparing the intent action.
	 */
	public static final String ITEM_CLICK_ACTION            = "de.melmelia.rgbcontroller.widget.ITEM_CLICK_ACTION"; 
	public static final String GROUP_CLICK_ACTION_ALL_ON   = "de.melmelia.rgbcontroller.widget.GROUP_CLICK_ACTION_ALL_ON"; 
	public static final String GROUP_CLICK_ACTION_ALL_OFF  = "de.melmelia.rgbcontroller.widget.GROUP_CLICK_ACTION_ALL_OFF"; 
	public static final String GROUP_CLICK_ACTION_GROUP1_ON  = "de.melmelia.rgbcontroller.widget.GROUP_CLICK_ACTION_1_ON"; 
	public static final String GROUP_CLICK_ACTION_GROUP1_OFF  = "de.melmelia.rgbcontroller.widget.GROUP_CLICK_ACTION_1_OFF"; 
	public static final String GROUP_CLICK_ACTION_GROUP2_ON  = "de.melmelia.rgbcontroller.widget.GROUP_CLICK_ACTION_2_ON"; 
	public static final String GROUP_CLICK_ACTION_GROUP2_OFF  = "de.melmelia.rgbcontroller.widget.GROUP_CLICK_ACTION_2_OFF";
	public static final String GROUP_CLICK_ACTION_GROUP3_ON  = "de.melmelia.rgbcontroller.widget.GROUP_CLICK_ACTION_3_ON"; 
	public static final String GROUP_CLICK_ACTION_GROUP3_OFF  = "de.melmelia.rgbcontroller.widget.GROUP_CLICK_ACTION_3_OFF"; 
	public static final String GROUP_CLICK_ACTION_GROUP4_ON  = "de.melmelia.rgbcontroller.widget.GROUP_CLICK_ACTION_4_ON"; 
	public static final String GROUP_CLICK_ACTION_GROUP4_OFF  = "de.melmelia.rgbcontroller.widget.GROUP_CLICK_ACTION_4_OFF"; 
	public static final String EXTRA_ITEM                   = "de.melmelia.rgbcontroller.widget.EXTRA_ITEM";
	public static final String PREFS_WIDGETS = "shared_prefs_widgets"; 
	public static final String PRESET_WIDGED_ID_WIFIBRIDGE_ID_ = "widged_id_wifibridge_id_";
	public static final String PRESET_WIDGED_ID_CNT_ = "widged_id_cnt_";
	public static final String BRIGHTNESS = "brightness";

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The super call keeps the base dispatch of widget broadcasts to the lifecycle callbacks
		// below; without it they would not run.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	/**
	 * Empty, so nothing happens when the first widget instance is added.
	 */
	@Override
	public void onEnabled(Context context) {
	}
	
	/**
	 * Empty, so nothing happens when the last widget instance is removed.
	 */
	@Override
	public void onDisabled(Context context) {
	}
}

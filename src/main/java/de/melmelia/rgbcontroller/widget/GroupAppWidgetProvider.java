/*
 * Runs a home-screen widget with on and off buttons for all groups and for groups 1 to 4, across
 * the Wi-Fi bridges chosen for that widget. updateAppWidget reads the bridge ids stored per widget
 * by the configuration activity and shows the bridge names and their per-group names. It also
 * wires each button to a broadcast back to this class that carries the action and the widget id.
 * onReceive resolves that widget's bridges again, saves each as selected and sends it the matching
 * group command. It then reloads the bridges and hands the intent to the parent class.
 */
package de.melmelia.rgbcontroller.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.RemoteViews;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;
import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;
import de.melmelia.rgbcontroller.database.WifibridgeGroupSQLiteHelper;
import de.melmelia.rgbcontroller.network.CommunicationService;
import de.melmelia.rgbcontroller.network.LEDController;
import de.melmelia.rgbcontroller.network.WifiBridge;
import de.melmelia.rgbcontroller.util.MyTracker;

import java.util.ArrayList;
import java.util.List;

public class GroupAppWidgetProvider extends MainAppWidgetProvider {
		
	@Override
	public void onReceive(Context context, Intent intent) {
		// Button broadcasts carry this extra. Other intents fall back to the invalid id; if no
		// count is stored under it, cnt is 0 and no command is sent.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		SharedPreferences sharedpreferences = context.getSharedPreferences(MainAppWidgetProvider.PREFS_WIDGETS, Context.MODE_PRIVATE);
		int cnt = sharedpreferences.getInt(MainAppWidgetProvider.PRESET_WIDGED_ID_CNT_ + appWidgetId, 0);
		
		WifiBridgeSQLiteHelper wifiBridgeSQLiteHelper = new WifiBridgeSQLiteHelper(context);
		for (int i = 0; i < cnt; i++) {
			int wifi_bridge_id = sharedpreferences.getInt(MainAppWidgetProvider.PRESET_WIDGED_ID_WIFIBRIDGE_ID_ + appWidgetId + "_" + (i+1), 0);

			WifiBridge wifiBridge = wifiBridgeSQLiteHelper.getWifiBridgeById(wifi_bridge_id);
			// Skips stored ids for which the lookup returns no bridge.
			if (wifiBridge == null)
				continue;
			// The bridge is saved as selected before its command is sent. reloadWifibridges below
			// runs only after every bridge has been handled.
			wifiBridge.selected = true;
			wifiBridgeSQLiteHelper.updateWifiBridge(wifiBridge);
			
			MyTracker.getTracker(context).sendEvent(MyTracker.CATEGORY_WIDGET, MyTracker.ACTION_CLICK, intent.getAction());
				
			// Each bridge gets the same command. An _ON action passes true and the matching _OFF
			// action passes false with the same command constant; for example, GROUP2_OFF sends
			// GROUP_2_ALL_ON with false. An unmatched action sends nothing.
			if(intent.getAction().equals(GROUP_CLICK_ACTION_ALL_ON)){
				CommunicationService.sendGroupOnOrOff(context, wifi_bridge_id, LEDController.ALL_ON, true);
			}else if(intent.getAction().equals(GROUP_CLICK_ACTION_ALL_OFF)){
				CommunicationService.sendGroupOnOrOff(context, wifi_bridge_id, LEDController.ALL_ON, false);
			}else if(intent.getAction().equals(GROUP_CLICK_ACTION_GROUP1_ON)){
				CommunicationService.sendGroupOnOrOff(context, wifi_bridge_id, LEDController.GROUP_1_ALL_ON, true);
			}else if(intent.getAction().equals(GROUP_CLICK_ACTION_GROUP1_OFF)){
				CommunicationService.sendGroupOnOrOff(context, wifi_bridge_id, LEDController.GROUP_1_ALL_ON, false);
			}else if(intent.getAction().equals(GROUP_CLICK_ACTION_GROUP2_ON)){
				CommunicationService.sendGroupOnOrOff(context, wifi_bridge_id, LEDController.GROUP_2_ALL_ON, true);
			}else if(intent.getAction().equals(GROUP_CLICK_ACTION_GROUP2_OFF)){
				CommunicationService.sendGroupOnOrOff(context, wifi_bridge_id, LEDController.GROUP_2_ALL_ON, false);
			}else if(intent.getAction().equals(GROUP_CLICK_ACTION_GROUP3_ON)){
				CommunicationService.sendGroupOnOrOff(context, wifi_bridge_id, LEDController.GROUP_3_ALL_ON, true);
			}else if(intent.getAction().equals(GROUP_CLICK_ACTION_GROUP3_OFF)){
				CommunicationService.sendGroupOnOrOff(context, wifi_bridge_id, LEDController.GROUP_3_ALL_ON, false);
			}else if(intent.getAction().equals(GROUP_CLICK_ACTION_GROUP4_ON)){
				CommunicationService.sendGroupOnOrOff(context, wifi_bridge_id, LEDController.GROUP_4_ALL_ON, true);
			}else if(intent.getAction().equals(GROUP_CLICK_ACTION_GROUP4_OFF)){
				CommunicationService.sendGroupOnOrOff(context, wifi_bridge_id, LEDController.GROUP_4_ALL_ON, false);
			}
		}
		// Runs once after the loop, whatever the action, even when cnt was 0.
		CommunicationService.reloadWifibridges(context);
		
		// Called last, so the parent's own handling sees the intent after the commands were sent.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Redraws each listed widget separately, from its own stored configuration.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
		}
	}

	/**
	 * Static, so the configuration activity can draw a widget right after saving its bridges. With
	 * no stored count, the widget shows empty names and group labels but still gets all ten
	 * buttons.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.group_app_widget);
		
		final PendingIntent all_on = buildIntent(context, GROUP_CLICK_ACTION_ALL_ON, appWidgetId);
		final PendingIntent group1_on = buildIntent(context, GROUP_CLICK_ACTION_GROUP1_ON, appWidgetId);
		final PendingIntent group2_on = buildIntent(context, GROUP_CLICK_ACTION_GROUP2_ON, appWidgetId);
		final PendingIntent group3_on = buildIntent(context, GROUP_CLICK_ACTION_GROUP3_ON, appWidgetId);
		final PendingIntent group4_on = buildIntent(context, GROUP_CLICK_ACTION_GROUP4_ON, appWidgetId);
		final PendingIntent all_off = buildIntent(context, GROUP_CLICK_ACTION_ALL_OFF, appWidgetId);
		final PendingIntent group1_off = buildIntent(context, GROUP_CLICK_ACTION_GROUP1_OFF, appWidgetId);
		final PendingIntent group2_off = buildIntent(context, GROUP_CLICK_ACTION_GROUP2_OFF, appWidgetId);
		final PendingIntent group3_off = buildIntent(context, GROUP_CLICK_ACTION_GROUP3_OFF, appWidgetId);
		final PendingIntent group4_off = buildIntent(context, GROUP_CLICK_ACTION_GROUP4_OFF, appWidgetId);

		SharedPreferences sharedpreferences = context.getSharedPreferences(MainAppWidgetProvider.PREFS_WIDGETS, Context.MODE_PRIVATE);
		int cnt = sharedpreferences.getInt(MainAppWidgetProvider.PRESET_WIDGED_ID_CNT_ + appWidgetId, 0);

		List<WifiBridge> wifiBridges = new ArrayList<>();
		// Holds the bridge names joined by commas in slot order; for example, bridges named A and
		// B give "A, B". Skipped ids add no stray separator, because the comma is added only when
		// text already exists.
		String wifibridge_str = "";
		for (int i = 0; i < cnt; i++) {
			int wifi_bridge_id = sharedpreferences.getInt(MainAppWidgetProvider.PRESET_WIDGED_ID_WIFIBRIDGE_ID_ + appWidgetId + "_" + (i+1), 0);

			WifiBridgeSQLiteHelper wifiBridgeSQLiteHelper = new WifiBridgeSQLiteHelper(context);
			WifiBridge wifiBridge = wifiBridgeSQLiteHelper.getWifiBridgeById(wifi_bridge_id);
			if (wifiBridge == null)
				continue;
			// generateNames names the groups of selected bridges only: the widget's own bridges count as selected
			wifiBridge.selected = true;
			if (!TextUtils.isEmpty(wifibridge_str))
				wifibridge_str += ", ";
			wifibridge_str += wifiBridge.getName();

			// Only bridges that were found go to generateNames, so its group labels line up with
			// the names shown above.
			wifiBridges.add(wifiBridge);
		}
		views.setTextViewText(R.id.textView, wifibridge_str);
		
		views.setOnClickPendingIntent(R.id.button_all_on, all_on);
		views.setOnClickPendingIntent(R.id.button_group1_on, group1_on);
		views.setOnClickPendingIntent(R.id.button_group2_on, group2_on);
		views.setOnClickPendingIntent(R.id.button_group3_on, group3_on);
		views.setOnClickPendingIntent(R.id.button_group4_on, group4_on);
		views.setOnClickPendingIntent(R.id.button_all_off, all_off);
		views.setOnClickPendingIntent(R.id.button_group1_off, group1_off);
		views.setOnClickPendingIntent(R.id.button_group2_off, group2_off);
		views.setOnClickPendingIntent(R.id.button_group3_off, group3_off);
		views.setOnClickPendingIntent(R.id.button_group4_off, group4_off);
		
		generateNames(context,views,wifiBridges);

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	private static PendingIntent buildIntent(Context context, String action, int appWidgetId) {
		Intent intent = new Intent(context, GroupAppWidgetProvider.class);
		// The action, not the request code, tells the ten buttons of one widget apart.
		// PendingIntents that differ only in their extras would be treated as the same one.
		intent.setAction(action);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// request code per widget so each widget keeps its own extras
		return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		// Fires when the first widget of this provider is placed. The tracker label is fixed for
		// this widget type.
		MyTracker.getTracker(context).sendEvent(MyTracker.CATEGORY_WIDGET, MyTracker.ACTION_ADDTOHOMESCREEN, "GroupONOFFWidget");
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		
		// Fires when the last widget of this provider is removed.
		MyTracker.getTracker(context).sendEvent(MyTracker.CATEGORY_WIDGET, MyTracker.ACTION_REMOVEFROMHOMESCREEN, "GroupONOFFWidget");
	}
	
	/**
	 * Builds one label for each of groups 1 to 4, listing that group's name on every selected
	 * bridge in order. A group with no stored record shows its number instead. For example, two
	 * bridges where only the first names group 1 "Desk" give "Desk, 1" for group 1 and "2, 2" for
	 * group 2. A null context leaves the four texts unchanged.
	 */
	private static void generateNames(Context context, RemoteViews views, List<WifiBridge> wifiBridgeList) {
		if(context!=null){
			WifibridgeGroupSQLiteHelper wifibridgeGroupSQLiteHelper = new WifibridgeGroupSQLiteHelper(context);
	        String[] group_names = {"","","",""};
	        int cnt = 0;
	        for(WifiBridge wifiBridge : wifiBridgeList){
	        	if(wifiBridge.selected){
	        		for(int i=0; i<4;i++){
		        		// cnt counts the bridges already written, so in all four labels the
		        		// separator comes before every bridge after the first.
		        		if(cnt!=0){
							group_names[i] += ", "; //$NON-NLS-1$
			        	}
						// Looks up the record for this bridge id and group number i+1.
						WifiBridgeGroup wifiBridgeGroup = wifibridgeGroupSQLiteHelper.getWifiBridgeGroup(new WifiBridgeGroup(wifiBridge.id, i+1, ""));
						if(wifiBridgeGroup==null){
							group_names[i]+= i+1;
						}else{
							group_names[i]+=wifiBridgeGroup.getName();
						}
		        	}
	        		cnt++;
	        	}
	        }
	        views.setTextViewText(R.id.textViewGroup1, group_names[0]);
	        views.setTextViewText(R.id.textViewGroup2, group_names[1]);
	        views.setTextViewText(R.id.textViewGroup3, group_names[2]);
	        views.setTextViewText(R.id.textViewGroup4, group_names[3]);
		}
	}
}

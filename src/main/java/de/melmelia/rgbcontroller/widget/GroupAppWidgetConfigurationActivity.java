/*
 * Sets up a group widget. When the host starts it for a new widget, it lists every stored Wi-Fi
 * bridge in a dialog. On OK it writes the chosen bridges' ids and their count into the shared
 * widget preferences, under keys built from the widget id. GroupAppWidgetProvider reads those keys
 * back, and its updateAppWidget is called here to draw the widget before RESULT_OK is returned.
 * Cancelling, or confirming with nothing chosen, leaves the result as RESULT_CANCELED.
 */
package de.melmelia.rgbcontroller.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.adapter.NavigationDrawerAdapter;
import de.melmelia.rgbcontroller.adapter.NavigationItem;
import de.melmelia.rgbcontroller.adapter.NavigationItemDevice;
import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;
import de.melmelia.rgbcontroller.network.WifiBridge;

import java.util.ArrayList;
import java.util.List;

public class GroupAppWidgetConfigurationActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Starts invalid and is filled from the launching intent only after the dialog is built. The
	 * OK listener reads this field when clicked, so it sees the real id.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private Context _context;
	/**
	 * Holds one item per bridge. The OK handler reads each device's selected flag from these same
	 * objects.
	 */
	private final ArrayList<NavigationItem> navigationList = new ArrayList<NavigationItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_app_widget_configuration);
        _context = this;
		
		// Set first so that leaving any way other than a successful OK reports cancellation, and
		// the host drops the new widget.
		setResult(RESULT_CANCELED);
		
		LayoutInflater factory = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    final View layout = factory.inflate(R.layout.group_app_widget_configuration, null);
	    
	    WifiBridgeSQLiteHelper wifiBridgeSQLiteHelper = new WifiBridgeSQLiteHelper(this);
		List<WifiBridge> llWifiBridges = wifiBridgeSQLiteHelper.getAllWifiBridge();
		for(WifiBridge wifiBridge: llWifiBridges){
			// Clears any selected flag loaded with the bridge, so the dialog opens with nothing
			// chosen.
			wifiBridge.selected = false;
			navigationList.add(new NavigationItemDevice(wifiBridge,false));
		}
		
        ListView list_wifibridges = (ListView)layout.findViewById(R.id.list_group_app_widget_configure);
        NavigationDrawerAdapter navigationDrawerAdapter = new NavigationDrawerAdapter(this, navigationList );
        list_wifibridges.setAdapter(navigationDrawerAdapter);
        list_wifibridges.setOnItemClickListener(this);
		
		AlertDialog.Builder alertdialog = new AlertDialog.Builder(this)
		.setTitle(R.string.group_widget_configure_header)
		.setView(layout).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						SharedPreferences sharedpreferences = getSharedPreferences(MainAppWidgetProvider.PREFS_WIDGETS, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedpreferences.edit();
						
						// The pre-increment makes slots 1-based and leaves cnt equal to the number
						// stored. For example, widget 7 with two selected bridges writes slots 7_1
						// and 7_2, then a count of 2.
						int cnt = 0;
						for(NavigationItem navigationItem : navigationList){
							if(navigationItem instanceof NavigationItemDevice && ((NavigationItemDevice)navigationItem).device.selected){
								editor.putInt(MainAppWidgetProvider.PRESET_WIDGED_ID_WIFIBRIDGE_ID_ + mAppWidgetId + "_" + (++cnt), ((NavigationItemDevice)navigationItem).device.id);
	                    	}
						}
						
						// The editor is not committed on this path, and the result stays
						// RESULT_CANCELED from onCreate.
						if(cnt==0){
							Toast.makeText(_context, R.string.no_wifibridge_selected, Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						
						editor.putInt(MainAppWidgetProvider.PRESET_WIDGED_ID_CNT_ + mAppWidgetId, cnt);
						editor.commit();
						
						Intent resultValue = new Intent();
				        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(_context);
						// Draws the widget right away, because the host does not send the first
						// update itself for a widget that has a configuration activity.
						GroupAppWidgetProvider.updateAppWidget(_context, appWidgetManager, mAppWidgetId);
						setResult(RESULT_OK, resultValue);

						finish();
					}

				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(RESULT_CANCELED);
						finish();
					}
				});
		
		mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// A missing extra keeps the invalid id, which leads to finish() below.
		if (extras != null)
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
			finish();

		alertdialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}

/*
 * Drawer row for one WifiBridge that shows its name, a selection checkbox and, when configurable,
 * a button that opens a settings dialog. Ticking the box, saving the dialog or deleting a manual
 * bridge each write through WifiBridgeSQLiteHelper, then call
 * CommunicationService.reloadWifibridges and notify WifibridgeChangeObserver, in that order. The
 * dialog edits the bridge's name, address, port and compatibility flag, and the names of its four
 * groups. Those group names are read and written separately through WifibridgeGroupSQLiteHelper.
 * Every edit is applied to the shared device object itself before it is stored.
 */
package de.melmelia.rgbcontroller.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;
import de.melmelia.rgbcontroller.database.WifibridgeGroupSQLiteHelper;
import de.melmelia.rgbcontroller.network.CommunicationService;
import de.melmelia.rgbcontroller.network.WifiBridge;
import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.InetAddressValidator;

public class NavigationItemDevice extends NavigationItem {
	
	/**
	 * When false, bindView hides the settings button, so the row only toggles selection; the
	 * one-argument constructor sets it to true.
	 */
	private final boolean configurable;
	public final WifiBridge device;
	
	public NavigationItemDevice(final WifiBridge device) {
		super(device.getName());
		this.device = device;
		this.configurable = true;
	}
	
	public NavigationItemDevice(final WifiBridge device, boolean configurable) {
		super(device.getName());
		this.device = device;
		this.configurable = configurable;
	}
	
	@Override
	public ClickAction getAction() {
		return ClickAction.SELECT_DEVICE;
	}
	
	@Override
	public View setup(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.drawer_list_item_device, null, false);
		
		bindView(context, view);
		
		return view;
	}
	
	@Override
	public void bindView(final Context context, View view) {
		// Both helpers are created on every bind and captured by the listeners below, so each
		// row's callbacks use their own helper instances.
		final WifiBridgeSQLiteHelper wifiBridgeSQLiteHelper = new WifiBridgeSQLiteHelper(context);
		final WifibridgeGroupSQLiteHelper wifibridgeGroupSQLiteHelper = new WifibridgeGroupSQLiteHelper(context);
		
		TextView text = (TextView) view.findViewById(R.id.drawer_list_item_device_text);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_drawer_list_item_device);
		
		text.setText(device.getName());
		ImageButton button = (ImageButton) view.findViewById(R.id.drawer_list_item_device_image_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh dialog layout is inflated on each tap, so the fields always start from
				// the device's current values rather than from edits left in an earlier cancelled
				// dialog.
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.wifibridge_settings_dialog, null);
				
				final LinearLayout manual_settings = (LinearLayout) layout.findViewById(R.id.linearLayout_wifibridge_settings_dialog_manual_settings);
				final EditText host_name = (EditText) layout.findViewById(R.id.editText_host_name);
				final EditText port = (EditText) layout.findViewById(R.id.editText_port);
				host_name.setText(device.ip_address);
				port.setText(Integer.toString(device.port));
				
				// Host and port are only shown for manually added bridges; for other bridges the
				// hidden fields are still filled and still validated when OK is pressed.
				if(device.manual) {
					manual_settings.setVisibility(View.VISIBLE);
				}else{
					manual_settings.setVisibility(View.GONE);
				}
				
				final EditText wifibridge_name = (EditText) layout.findViewById(R.id.editText_wifibridge_settings_dialog_name);
				wifibridge_name.setText(device.getName());
				
				final CheckBox compatibility_mode = (CheckBox) layout.findViewById(R.id.checkBox_wifibridge_settings_dialog_compatibility_2);
				compatibility_mode.setChecked(device.compatibillity_mode_2);
				
				final EditText group1_name = (EditText) layout.findViewById(R.id.editText_wifibridge_settings_dialog_group1);
				final EditText group2_name = (EditText) layout.findViewById(R.id.editText_wifibridge_settings_dialog_group2);
				final EditText group3_name = (EditText) layout.findViewById(R.id.editText_wifibridge_settings_dialog_group3);
				final EditText group4_name = (EditText) layout.findViewById(R.id.editText_wifibridge_settings_dialog_group4);
				
				// Each lookup passes a probe group built from the device id, the group number and
				// an empty name. If nothing is stored, a default named after the number is used,
				// e.g. group 3 shows "3".
				WifiBridgeGroup wifiBridgeGroup1 = wifibridgeGroupSQLiteHelper.getWifiBridgeGroup(new WifiBridgeGroup(device.id, 1, ""));
				if (wifiBridgeGroup1 == null) {
					wifiBridgeGroup1 = new WifiBridgeGroup(device.id, 1, "1");
				}
				group1_name.setText(wifiBridgeGroup1.name);
				WifiBridgeGroup wifiBridgeGroup2 = wifibridgeGroupSQLiteHelper.getWifiBridgeGroup(new WifiBridgeGroup(device.id, 2, ""));
				if (wifiBridgeGroup2 == null) {
					wifiBridgeGroup2 = new WifiBridgeGroup(device.id, 2, "2");
				}
				group2_name.setText(wifiBridgeGroup2.name);
				WifiBridgeGroup wifiBridgeGroup3 = wifibridgeGroupSQLiteHelper.getWifiBridgeGroup(new WifiBridgeGroup(device.id, 3, ""));
				if (wifiBridgeGroup3 == null) {
					wifiBridgeGroup3 = new WifiBridgeGroup(device.id, 3, "3");
				}
				group3_name.setText(wifiBridgeGroup3.name);
				WifiBridgeGroup wifiBridgeGroup4 = wifibridgeGroupSQLiteHelper.getWifiBridgeGroup(new WifiBridgeGroup(device.id, 4, ""));
				if (wifiBridgeGroup4 == null) {
					wifiBridgeGroup4 = new WifiBridgeGroup(device.id, 4, "4");
				}
				group4_name.setText(wifiBridgeGroup4.name);
				
				// Final copies let the OK handler below capture the four group objects it will
				// rename and save.
				final WifiBridgeGroup finalWifiBridgeGroup1 = wifiBridgeGroup1;
				final WifiBridgeGroup finalWifiBridgeGroup2 = wifiBridgeGroup2;
				final WifiBridgeGroup finalWifiBridgeGroup3 = wifiBridgeGroup3;
				final WifiBridgeGroup finalWifiBridgeGroup4 = wifiBridgeGroup4;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.dialog_wifibridge_header);
				builder.setView(layout);
				// Placeholder listener so that the dialog creates an OK button; the real handler
				// is attached to that button after show().
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				// Only manual bridges get a Delete button. It removes the bridge, reloads the
				// service and notifies observers, and the dialog then closes as it does for any
				// built-in button.
				if(device.manual) {
					builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							wifiBridgeSQLiteHelper.deleteWifiBridge(device);
							CommunicationService.reloadWifibridges(context);
							WifibridgeChangeObserver wifibridgeChangeObserver = WifibridgeChangeObserver.getInstance();
							wifibridgeChangeObserver.notifyObservers();
						}
					});
				}
				final AlertDialog alertDialog = builder.create();
				
				alertDialog.show();
				// Set after show(), once the window and its buttons exist; resizing for the soft
				// keyboard keeps the lower fields reachable while typing.
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				
				// replaces the default handler so the dialog stays open on invalid input
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both checks always run, so port and host errors can be shown at the same
						// time; either one clears this flag.
						boolean update = true;
						
						try {
							// Only checks that the text parses as an int: "8899" passes, while ""
							// or "88a" sets the field error.
							Integer.parseInt(port.getText().toString());
						}
						catch (Exception e) {
							port.setError(context.getString(R.string.dialog_alert_no_valid_port));
							update = false;
						}
						
						if (!DomainValidator.getInstance().isValid(host_name.getText().toString()) && !InetAddressValidator.getInstance().isValid(host_name.getText().toString())) {
							host_name.setError(context.getString(R.string.dialog_alert_no_valid_address));
							update = false;
						}
						
						if (update) {
							// This second parse cannot fail, because the first one succeeded on
							// the same unchanged text.
							device.port = Integer.parseInt(port.getText().toString());
							device.ip_address = host_name.getText().toString();
							device.name = wifibridge_name.getText().toString();
							device.compatibillity_mode_2 = compatibility_mode.isChecked();
							wifiBridgeSQLiteHelper.updateWifiBridge(device);
							
							// All four groups are renamed and passed to addWifiBridgeGroup,
							// including the defaults created above, whether or not the user
							// changed them.
							finalWifiBridgeGroup1.name = group1_name.getText().toString();
							finalWifiBridgeGroup2.name = group2_name.getText().toString();
							finalWifiBridgeGroup3.name = group3_name.getText().toString();
							finalWifiBridgeGroup4.name = group4_name.getText().toString();
							wifibridgeGroupSQLiteHelper.addWifiBridgeGroup(finalWifiBridgeGroup1);
							wifibridgeGroupSQLiteHelper.addWifiBridgeGroup(finalWifiBridgeGroup2);
							wifibridgeGroupSQLiteHelper.addWifiBridgeGroup(finalWifiBridgeGroup3);
							wifibridgeGroupSQLiteHelper.addWifiBridgeGroup(finalWifiBridgeGroup4);
							// Reload and notify run only after both the bridge and its groups have
							// been written.
							CommunicationService.reloadWifibridges(context);
							
							WifibridgeChangeObserver wifibridgeChangeObserver = WifibridgeChangeObserver.getInstance();
							wifibridgeChangeObserver.notifyObservers();
							
							// The dialog closes only on valid input; otherwise it stays open with
							// the field errors visible.
							alertDialog.dismiss();
						}
					}
				});
			}
		});
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Selection is persisted at once, then the service reloads its bridge list and
				// observers are told.
				device.selected = isChecked;
				wifiBridgeSQLiteHelper.updateWifiBridge(device);
				CommunicationService.reloadWifibridges(context);
				
				WifibridgeChangeObserver wifibridgeChangeObserver = WifibridgeChangeObserver.getInstance();
				wifibridgeChangeObserver.notifyObservers();
			}
		});
		
		if(!configurable){
			button.setVisibility(View.GONE);
		}
		
		// The listener is attached first, so this call runs it whenever the box's current state
		// differs from device.selected, which stores the value and notifies observers again.
		checkBox.setChecked(device.selected);
	}
}

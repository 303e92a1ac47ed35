/*
 * Provides an Android screen for editing one light mode: its name, its loop flag and its ordered
 * list of steps. Steps are stored as a singly linked chain, where each step's nextid names the
 * following step and the light mode's firstStep is the head. Adding, editing and deleting steps
 * updates that chain in the database. The list is then reloaded and put into chain order. The name
 * and loop flag are written back only when the user leaves through the back or up button.
 */
package de.melmelia.rgbcontroller.lightmode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.lightmode.adapter.LightModeItemListAdpater;
import de.melmelia.rgbcontroller.lightmode.db.LightModeItemSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.db.LightModeSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightMode;
import de.melmelia.rgbcontroller.lightmode.item.LightModeStepItem;

import java.util.LinkedList;

/**
 * Light mode details screen
 *
 */
public class LightModeDetailsActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener {

	/**
	 * Steps of the current light mode in chain order, rebuilt by loadItemlist; its last element is
	 * treated as the chain tail when a new step is appended.
	 */
	private LinkedList<LightModeStepItem> itemList = new LinkedList<LightModeStepItem>();
	private LightModeItemListAdpater listAdapter;
	private LightMode lightmode = null;
	private EditText editText_name;
	private CheckBox checkbox_loop;
	/**
	 * Database id of the step that was long-pressed, kept until the popup menu reports a choice;
	 * reset to 0 after a delete.
	 */
	private int longclickItem_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lightmode_details);

		// Enable actionbar and up button
		Toolbar toolbar = (Toolbar) findViewById(R.id.lightmode_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		AddFloatingActionButton trigger_add = (AddFloatingActionButton) findViewById(R.id.lightmode_add);
		trigger_add.setOnClickListener(this);

		editText_name = (EditText) findViewById(R.id.editText_name);
		checkbox_loop = (CheckBox) findViewById(R.id.checkBox_loop);

		// The light mode is looked up from the id passed as an intent extra; if no row matches,
		// the activity finishes before any list setup. The methods below read lightmode's fields,
		// so they rely on this lookup having set it.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int lightmode_id = extras.getInt("EXTRA_LIGHTMODE_ID");
			LightModeSQLiteHelper lightModeSQLiteHelper = new LightModeSQLiteHelper(this);
			lightmode = lightModeSQLiteHelper.getLightMode(lightmode_id);
			if(lightmode==null){
				finish();
				return;
			}
			else{
				editText_name.setText(lightmode.name);
				checkbox_loop.setChecked(lightmode.loop);
			}
		}

		ListView actionList = (ListView) findViewById(R.id.lightmodeitems_list);

		listAdapter = new LightModeItemListAdpater(this);
		actionList.setAdapter(listAdapter);
		actionList.setOnItemLongClickListener(this);
		actionList.setOnItemClickListener(this);

		// Runs after the adapter exists, because loadItemlist hands the sorted list to it.
		loadItemlist();
	}

	@Override
	public void onBackPressed() {
		// Saved before the default back handling finishes the activity, so edits to name and loop
		// are not lost.
		save();
		super.onBackPressed();
	}

	/**
	 * Save name and loop settings
	 */
	private void save() {
		lightmode.name = editText_name.getText().toString();
		lightmode.loop = checkbox_loop.isChecked();
		LightModeSQLiteHelper lightModeSQLiteHelper = new LightModeSQLiteHelper(this);
		lightModeSQLiteHelper.updateLightMode(lightmode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle up button
		if (item.getItemId() == android.R.id.home) {
			save();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// The floating add button opens the same dialog as editing, with a fresh step whose id
		// marks it as not yet stored.
		generateDialog(new LightModeStepItem());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's row id is taken as the step's database id and used later by deleteItem.
		this.longclickItem_id = (int) id;
		PopupMenu popup = new PopupMenu(this, view);
		popup.setOnMenuItemClickListener(this);
		popup.inflate(R.menu.delete);
		popup.show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LightModeItemSQLiteHelper lightModeItemSQLiteHelper = new LightModeItemSQLiteHelper(getApplicationContext());
		// Reloads the tapped step from the database by its row id so the dialog edits a stored
		// copy.
		generateDialog(lightModeItemSQLiteHelper.getLightModeStepItem((int) id));
	}

	/**
	 * Generates an edit dialog for a light mode step item
	 * 
	 * @param lightModeStepItem
	 */
	private void generateDialog(final LightModeStepItem lightModeStepItem) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.lightmodeitem_add_dialog, null);

		final Spinner spinner_wait_time = (Spinner) layout.findViewById(R.id.spinner_wait_time);
		final Spinner spinner_fade_time = (Spinner) layout.findViewById(R.id.spinner_fade_time);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.time_spinner_strings,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner_wait_time.setAdapter(adapter);
		spinner_fade_time.setAdapter(adapter);

		final EditText editText_wait_time = (EditText) layout.findViewById(R.id.editText_wait_time);
		final EditText editText_fade_time = (EditText) layout.findViewById(R.id.editText_fade_time); 

		final ColorPicker picker = (ColorPicker) layout.findViewById(R.id.colorpicker);
		final OpacityBar opacityBar = (OpacityBar) layout.findViewById(R.id.opacitybar);
		// The saturation bar is created in code rather than found in the layout; it is attached to
		// the picker so the white checkbox can set saturation through it.
		final SaturationBar saturationBar = new SaturationBar(this);
		picker.addOpacityBar(opacityBar);
		picker.addSaturationBar(saturationBar);
		picker.setOldCenterColor(picker.getColor());
		picker.setShowOldCenterColor(false);
		
		// Keeps opacity at 10 or above while the bar is moved, so an enabled step cannot be
		// dialled to nearly zero brightness.
		opacityBar.setOnOpacityChangedListener(new OpacityBar.OnOpacityChangedListener() {
			@Override
			public void onOpacityChanged(int opacity) {
				if (opacity < 10) {
					opacityBar.setOpacity(10);
				}
			}
		});

		final CheckBox checkBox_off = (CheckBox) layout.findViewById(R.id.checkBox_off);
		final CheckBox checkBox_white = (CheckBox) layout.findViewById(R.id.checkBox_white);

		// White and off exclude each other: checking one unchecks the other through these two
		// listeners.
		checkBox_white.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkBox_off.setChecked(false);
					picker.setVisibility(View.GONE);
					saturationBar.setSaturation(0);
				} else {
					picker.setVisibility(View.VISIBLE);
					saturationBar.setSaturation(1);
				}
			}
		});

		checkBox_off.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkBox_white.setChecked(false);
					picker.setVisibility(View.GONE);
					opacityBar.setVisibility(View.GONE);
				} else {
					// Turning off back off restores a minimum opacity of 10, since a step saved as
					// off had its brightness forced to 0.
					opacityBar.setOpacity(10);
					picker.setVisibility(View.VISIBLE);
					opacityBar.setVisibility(View.VISIBLE);
				}
			}
		});

		// A color or brightness of 0 is treated as unset, so the picker and bar keep their
		// defaults for new steps.
		if (lightModeStepItem.color != 0) {
			picker.setColor(lightModeStepItem.color);
		}
		if (lightModeStepItem.brightness != 0) {
			opacityBar.setOpacity(lightModeStepItem.brightness);
		}
		
		// These calls run after the listeners are attached, so the stored white and off flags also
		// set the picker and bar visibility.
		checkBox_white.setChecked(lightModeStepItem.white);
		checkBox_off.setChecked(lightModeStepItem.off);
		
		int wait_time = lightModeStepItem.wait_time;
		int fade_time = lightModeStepItem.fade_time;
		
		// Times are stored in seconds; a whole number of minutes above 60 is shown in minutes with
		// spinner position 1. Example: 180 shows as 3 with position 1, while exactly 60 stays 60
		// with position 0.
		if(lightModeStepItem.wait_time > 60 && lightModeStepItem.wait_time % 60 == 0){
			wait_time =lightModeStepItem.wait_time/60;
			spinner_wait_time.setSelection(1);
		}
		if(lightModeStepItem.fade_time > 60 && lightModeStepItem.fade_time % 60 == 0){
			fade_time = lightModeStepItem.fade_time/60;
			spinner_fade_time.setSelection(1);
		}
		
		editText_wait_time.setText(String.valueOf(wait_time));
		editText_fade_time.setText(String.valueOf(fade_time));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_lightmodeitem_header);
		builder.setView(layout);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				lightModeStepItem.lightmode_id = lightmode.id;
				lightModeStepItem.color = picker.getColor();
				lightModeStepItem.brightness = opacityBar.getOpacity();
				lightModeStepItem.white = checkBox_white.isChecked();
				lightModeStepItem.off = checkBox_off.isChecked();
				// An off step is always saved with brightness 0, whatever the opacity bar shows.
				if(lightModeStepItem.off){
					lightModeStepItem.brightness = 0;
				}
				// Text that fails to parse leaves the time at 0 and is only logged.
				int wait_time =0;
				int fade_time = 0;
				try{
					wait_time = Integer.parseInt(editText_wait_time.getText().toString());
				}catch(NumberFormatException e){
					Log.e("LightModeDetailsActivity", e.getMessage());
				}
				try{
					fade_time = Integer.parseInt(editText_fade_time.getText().toString());
				}catch(NumberFormatException e){
					Log.e("LightModeDetailsActivity", e.getMessage());
				}
				
				// Spinner position 0 keeps the number as seconds; any other position multiplies by
				// 60, so 3 with position 1 saves 180.
				if(spinner_wait_time.getSelectedItemPosition()==0){
					lightModeStepItem.wait_time = wait_time;
				}else{
					lightModeStepItem.wait_time = wait_time*60;
				}
				if(spinner_fade_time.getSelectedItemPosition()==0){
					lightModeStepItem.fade_time = fade_time;
				}else{
					lightModeStepItem.fade_time = fade_time*60;
				}
				
				LightModeItemSQLiteHelper lightModeItemSQLiteHelper = new LightModeItemSQLiteHelper(getApplicationContext());
				// An id of 0 means the step is new: it is inserted, and its generated id is then
				// linked from the current tail of itemList.
				if(lightModeStepItem.id==0){
					int id = lightModeItemSQLiteHelper.addLightModeStepItem(lightModeStepItem);
					lightModeStepItem.id = id;
					//set last item nextid to this item id
					if(!itemList.isEmpty()){
						LightModeStepItem previous_item = itemList.get(itemList.size()-1);
						if(previous_item != null){
							previous_item.nextid = id;
							lightModeItemSQLiteHelper.updateLightModeStepItem(previous_item);
						}
					}
					// The first step added to an empty light mode becomes the chain head, stored
					// with the light mode.
					if(lightmode.firstStep == null){
						lightmode.firstStep = lightModeStepItem;
						LightModeSQLiteHelper lightModeSQLiteHelper = new LightModeSQLiteHelper(getApplicationContext());
						lightModeSQLiteHelper.updateLightMode(lightmode);
					}
				}else{
					lightModeItemSQLiteHelper.updateLightModeStepItem(lightModeStepItem);
				}
				// Reloads from the database so the list shows the new or edited step in chain
				// order.
				loadItemlist();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// Set after show so the dialog resizes instead of being covered when the keyboard opens.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Hide keyboard on editText
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard using whichever time field still has a window token, checking
				// wait time first.
				if (layout.findViewById(R.id.editText_wait_time).getWindowToken() != null) {
					imm.hideSoftInputFromWindow(layout.findViewById(R.id.editText_wait_time).getWindowToken(), 0);
				} else if (layout.findViewById(R.id.editText_fade_time).getWindowToken() != null) {
					imm.hideSoftInputFromWindow(layout.findViewById(R.id.editText_fade_time).getWindowToken(), 0);
				}
			}
		});
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		boolean returnValue = false;
		switch (menuItem.getItemId()) {
		// Only the delete entry is handled; any other item returns false and is left to other
		// handling.
		case R.id.menu_delete:
			deleteItem();
			returnValue = true;
			break;
		}
		return returnValue;
	}

	/**
	 * Removes the long-pressed step and closes the gap in the chain: the preceding step gets the
	 * deleted step's successor as nextid, or 0 if it was the tail. If no step precedes it, it was
	 * the head, so firstStep moves to the successor or becomes null. Example: chain 4→7→9,
	 * deleting 7 sets step 4's nextid to 9.
	 */
	private void deleteItem() {
		LightModeItemSQLiteHelper lightModeItemSQLiteHelper = new LightModeItemSQLiteHelper(getApplicationContext());
		LightModeStepItem lightModeStepItem = lightModeItemSQLiteHelper.getLightModeStepItem(longclickItem_id);
		if (lightModeStepItem != null) {
			lightModeItemSQLiteHelper.deleteLightModeStepItem(lightModeStepItem);
			// Looked up after the delete, by the deleted step's id; the deleted object's nextid is
			// still available in memory.
			LightModeStepItem previous = lightModeItemSQLiteHelper.getLightModePreviousItem(lightModeStepItem.id);
			LightModeStepItem next = lightModeItemSQLiteHelper.getLightModeStepItem(lightModeStepItem.nextid);

			if (previous == null) {
				if (next == null) {
					lightmode.firstStep = null;
				} else {
					lightmode.firstStep = next;
				}
				LightModeSQLiteHelper lightModeSQLiteHelper = new LightModeSQLiteHelper(getApplicationContext());
				lightModeSQLiteHelper.updateLightMode(lightmode);
			} else {
				if (next == null) {
					previous.nextid = 0;
				} else {
					previous.nextid = next.id;
				}
				lightModeItemSQLiteHelper.updateLightModeStepItem(previous);
			}
			itemList.remove(lightModeStepItem);
		}
		longclickItem_id = 0;
		loadItemlist();
	}

	/**
	 * load the step items list and reload the list adapter
	 */
	private void loadItemlist() {
		LightModeItemSQLiteHelper lightModeItemSQLiteHelper = new LightModeItemSQLiteHelper(this);
		// Fetches every step of this light mode, then orders them along the chain before handing
		// them to the adapter.
		LinkedList<LightModeStepItem> helperList = lightModeItemSQLiteHelper.getLightModeStepItemByLightmode(lightmode.id);
		itemList = sortItemlist(helperList);
		listAdapter.setList(itemList);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Sort light mode steps by following the nextid chain from the first step
	 * 
	 * @param itemList
	 * @return the steps in chain order
	 */
	private LinkedList<LightModeStepItem> sortItemlist(LinkedList<LightModeStepItem> itemList) {
		// Scans the list once, appending each item whose id equals the expected next id and then
		// expecting that item's nextid. Example: firstStep id 3, items [3→5, 5→0] yields [3, 5].
		// With no firstStep the result is empty, and steps not reached along the chain are left
		// out.
		LinkedList<LightModeStepItem> helperList = new LinkedList<LightModeStepItem>();
		if (lightmode.firstStep != null) {
			int next_id = lightmode.firstStep.id;
			for (int i = 0; i < itemList.size(); i++) {
				if (next_id == itemList.get(i).id) {
					helperList.add(itemList.get(i));
					next_id = itemList.get(i).nextid;
				}
			}
		}
		return helperList;
	}
}

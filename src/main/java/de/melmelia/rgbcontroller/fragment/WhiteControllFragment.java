/*
 * Lets the user control white bulbs through the bridge network: on/off buttons for all bulbs or
 * one of four groups, a brightness slider, a colour temperature slider and a night mode button.
 * onCreateView binds the views and hooks the sliders to messages sent through
 * CommunicationService. onClick records the group last pressed, and the night mode button uses it
 * to choose its command. While the fragment is resumed it listens for bridge changes and rebuilds
 * the four group labels from the database.
 */
package de.melmelia.rgbcontroller.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;
import de.melmelia.rgbcontroller.adapter.WifibridgeChangeObserver;
import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;
import de.melmelia.rgbcontroller.database.WifibridgeGroupSQLiteHelper;
import de.melmelia.rgbcontroller.network.CommunicationService;
import de.melmelia.rgbcontroller.network.LEDController;
import de.melmelia.rgbcontroller.network.WifiBridge;
import de.melmelia.rgbcontroller.view.CustomOpacityBar;
import de.melmelia.rgbcontroller.view.CustomSaturationBar;

import java.util.List;

public class WhiteControllFragment extends Fragment implements View.OnClickListener, WifibridgeChangeObserver.OnWifiBridgeChangeListener {
	/**
	 * Taken from the inflated view in onCreateView; until then it is null, and onWifibridgeChange
	 * does nothing.
	 */
	Context _context;
	
	ImageButton imageButtonAllOn;
	ImageButton imageButtonAllOff;
	
	ImageButton imageButtonGroup1On;
	ImageButton imageButtonGroup1Off;
	
	ImageButton imageButtonGroup2On;
	ImageButton imageButtonGroup2Off;
	
	ImageButton imageButtonGroup3On;
	ImageButton imageButtonGroup3Off;
	
	ImageButton imageButtonGroup4On;
	ImageButton imageButtonGroup4Off;
	
	TextView textViewGroup1;
	TextView textViewGroup2;
	TextView textViewGroup3;
	TextView textViewGroup4;
	
	SaturationBar saturationBar = null;
	CustomSaturationBar temperature = null;
	SVBar svbar = null;
	/**
	 * Never added to the layout; it only exists so the temperature bar has a picker to attach to.
	 */
	ColorPicker temperature_p = null;
	
	/**
	 * Group whose on or off button was pressed last; null until the first press, and the night
	 * mode button does nothing while it is null.
	 */
	Group current_group = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.whitecontroll, container, false);
		_context = view.getContext();
		
		temperature = (CustomSaturationBar) view.findViewById(R.id.temperature);
		
		temperature_p = new ColorPicker(_context);
		temperature_p.addSaturationBar(temperature);
		temperature_p.addOpacityBar(new OpacityBar(_context));
		// Sets the picker's starting colour before the bar is centred below.
		temperature_p.setColor(Color.rgb(255, 255, 1));
		temperature.setSaturation(0.5f);
		
		temperature.setOnSaturationChangedListener(new SaturationBar.OnSaturationChangedListener() {

			// Last step sent. It starts at 10, so the first computed step that differs from 10 is
			// acted on.
			int temperature_value = 10;
			
			@Override
			public void onSaturationChanged(int saturation) {
				
				// scale the slider value into steps; a new step sends one warmer/cooler command
				int temperature = (int)((20.0 / 255) * -saturation - 10);
				// Only a change of step sends a command, so one drag sends one message per step
				// crossed, not one per pixel. The command depends on the sign of the step, not on
				// which way the slider moved; a step of 0 only updates the stored value.
				if(temperature_value != temperature) {
					temperature_value = temperature;
					if(temperature > 0) {
						CommunicationService.sendWhiteBulbMessage(_context, LEDController.WHITE_WARM_WHITE_INCREASE);
					} else if (temperature < 0) {
						CommunicationService.sendWhiteBulbMessage(_context, LEDController.WHITE_COOL_WHITE_INCREASE);
					}
				}
				
			}
		});
		
		temperature.setOnSliderReleasedListener(new CustomSaturationBar.OnSliderReleasedListener() {
			
			@Override
			public void action() {
				// Snaps the slider back to the centre when released, so the next drag starts again
				// from the middle.
				temperature.setSaturation(0.5f);
			}
		});
		
		final CustomOpacityBar brightness = (CustomOpacityBar) view.findViewById(R.id.brightness);
		ColorPicker brightness_p = new ColorPicker(_context);
		// Hidden bar, kept in a field so onResume can reset it; the brightness picker needs a
		// saturation bar attached alongside the opacity bar.
		saturationBar = new SaturationBar(_context);
		brightness_p.addSaturationBar(saturationBar);
		
		
		
		brightness_p.addOpacityBar(brightness);
		
		// Centre position. Traced through the listener: 20.0 / 255 × 127 − 10 ≈ −0.04, which the
		// int cast truncates to step 0, so the centre sends nothing.
		brightness.setOpacity(127);
		
		brightness.setOnOpacityChangedListener(new OpacityBar.OnOpacityChangedListener() {
			
			// Last brightness step sent. It starts at 10, the step an opacity of 255 produces (20
			// − 10).
			int brightness_value = 10;
			
			@Override
			public void onOpacityChanged(int opacity) {
				// scale the slider value into steps; a new step sends one brighter/darker command
				int brightness = (int) ((20.0 / 255) * opacity - 10);
				// Example: opacity 140 gives 0.98, step 0, no message; 141 gives 1.06, step 1, one
				// BRIGHTNESS_UP. Dragging back toward the centre still sends UP for every positive
				// step, until the step reaches 0.
				if(brightness_value != brightness) {
					brightness_value = brightness;
					if(brightness > 0) {
						CommunicationService.sendWhiteBulbMessage(_context, LEDController.WHITE_BRIGHTNESS_UP);
					} else if (brightness < 0) {
						CommunicationService.sendWhiteBulbMessage(_context, LEDController.WHITE_BRIGHTNESS_DOWN);
					}
				}
			}
		});
		
		brightness.setOnSliderReleasedListener(new CustomOpacityBar.OnSliderReleasedListener() {
			
			@Override
			public void action() {
				// Returns the bar to the neutral step 0 position after each drag.
				brightness.setOpacity(127);
			}
		});
			
		Button nightmode = (Button) view.findViewById(R.id.button_nightmode);
		nightmode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The night mode command is the group's OFF code sent through
				// sendWhiteBulbNightmode, so the target is whichever group the on/off buttons last
				// selected.
				if(current_group != null) {
					switch (current_group) {
					case ALL:
						CommunicationService.sendWhiteBulbNightmode(v.getContext(), LEDController.WHITE_ALL_OFF);
						break;

					case GROUP_1:
						CommunicationService.sendWhiteBulbNightmode(v.getContext(), LEDController.WHITE_GROUP_1_ALL_OFF);
						break;
						
					case GROUP_2:
						CommunicationService.sendWhiteBulbNightmode(v.getContext(), LEDController.WHITE_GROUP_2_ALL_OFF);
						break;
						
					case GROUP_3:
						CommunicationService.sendWhiteBulbNightmode(v.getContext(), LEDController.WHITE_GROUP_3_ALL_OFF);
						break;
						
					case GROUP_4:
						CommunicationService.sendWhiteBulbNightmode(v.getContext(), LEDController.WHITE_GROUP_4_ALL_OFF);
						break;
						
					}
				}
				
			}
		});

		imageButtonAllOn = (ImageButton) view.findViewById(R.id.imageButtonAllOn);
		imageButtonAllOn.setOnClickListener(this);
		imageButtonAllOff = (ImageButton) view.findViewById(R.id.imageButtonAllOff);
		imageButtonAllOff.setOnClickListener(this);
		imageButtonGroup1On = (ImageButton) view.findViewById(R.id.imageButtonGroup1On);
		imageButtonGroup1On.setOnClickListener(this);
		imageButtonGroup1Off = (ImageButton) view.findViewById(R.id.imageButtonGroup1Off);
		imageButtonGroup1Off.setOnClickListener(this);
		imageButtonGroup2On = (ImageButton) view.findViewById(R.id.imageButtonGroup2On);
		imageButtonGroup2On.setOnClickListener(this);
		imageButtonGroup2Off = (ImageButton) view.findViewById(R.id.imageButtonGroup2Off);
		imageButtonGroup2Off.setOnClickListener(this);
		imageButtonGroup3On = (ImageButton) view.findViewById(R.id.imageButtonGroup3On);
		imageButtonGroup3On.setOnClickListener(this);
		imageButtonGroup3Off = (ImageButton) view.findViewById(R.id.imageButtonGroup3Off);
		imageButtonGroup3Off.setOnClickListener(this);
		imageButtonGroup4On = (ImageButton) view.findViewById(R.id.imageButtonGroup4On);
		imageButtonGroup4On.setOnClickListener(this);
		imageButtonGroup4Off = (ImageButton) view.findViewById(R.id.imageButtonGroup4Off);
		imageButtonGroup4Off.setOnClickListener(this);
		
		textViewGroup1 = (TextView) view.findViewById(R.id.textViewGroup1);
		textViewGroup2 = (TextView) view.findViewById(R.id.textViewGroup2);
		textViewGroup3 = (TextView) view.findViewById(R.id.textViewGroup3);
		textViewGroup4 = (TextView) view.findViewById(R.id.textViewGroup4);
		// Runs after the four text views are bound, because the label refresh writes into them.
		onWifibridgeChange();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Depends on onCreateView having created the hidden bar; a fragment's view is created
		// before onResume.
		saturationBar.setSaturation(0);
		WifibridgeChangeObserver wifiObserver = WifibridgeChangeObserver.getInstance();
		// Registered only while resumed and removed in onPause, so label refreshes never arrive
		// for a paused fragment.
		wifiObserver.addObserver(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		WifibridgeChangeObserver wifiObserver = WifibridgeChangeObserver.getInstance();
		wifiObserver.deleteObserver(this);
	}
	
	
	/**
	 * Called when a view has been clicked.
	 * 
	 * @param v
	 *            The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		// Both the on and off buttons of a group set current_group, so night mode always follows
		// the last button pressed.
		if (v.equals(imageButtonAllOn)) {
			current_group = Group.ALL;
			CommunicationService.sendWhiteBulbMessage(v.getContext(), LEDController.WHITE_ALL_ON);
		} else if (v.equals(imageButtonAllOff)) {
			current_group = Group.ALL;
			CommunicationService.sendWhiteBulbMessage(v.getContext(), LEDController.WHITE_ALL_OFF);
		} else if (v.equals(imageButtonGroup1On)) {
			current_group = Group.GROUP_1;
			CommunicationService.sendWhiteBulbMessage(v.getContext(), LEDController.WHITE_GROUP_1_ALL_ON);
		} else if (v.equals(imageButtonGroup1Off)) {
			current_group = Group.GROUP_1;
			CommunicationService.sendWhiteBulbMessage(v.getContext(), LEDController.WHITE_GROUP_1_ALL_OFF);
		} else if (v.equals(imageButtonGroup2On)) {
			current_group = Group.GROUP_2;
			CommunicationService.sendWhiteBulbMessage(v.getContext(), LEDController.WHITE_GROUP_2_ALL_ON);
		} else if (v.equals(imageButtonGroup2Off)) {
			current_group = Group.GROUP_2;
			CommunicationService.sendWhiteBulbMessage(v.getContext(), LEDController.WHITE_GROUP_2_ALL_OFF);
		} else if (v.equals(imageButtonGroup3On)) {
			current_group = Group.GROUP_3;
			CommunicationService.sendWhiteBulbMessage(v.getContext(), LEDController.WHITE_GROUP_3_ALL_ON);
		} else if (v.equals(imageButtonGroup3Off)) {
			current_group = Group.GROUP_3;
			CommunicationService.sendWhiteBulbMessage(v.getContext(), LEDController.WHITE_GROUP_3_ALL_OFF);
		} else if (v.equals(imageButtonGroup4On)) {
			current_group = Group.GROUP_4;
			CommunicationService.sendWhiteBulbMessage(v.getContext(), LEDController.WHITE_GROUP_4_ALL_ON);
		} else if (v.equals(imageButtonGroup4Off)) {
			current_group = Group.GROUP_4;
			CommunicationService.sendWhiteBulbMessage(v.getContext(), LEDController.WHITE_GROUP_4_ALL_OFF);
		}
	}
	
	/**
	 * @see de.melmelia.rgbcontroller.adapter.WifibridgeChangeObserver.OnWifiBridgeChangeListener#onWifibridgeChange()
	 */
	@Override
	public void onWifibridgeChange() {
		// Can be called by the observer or at the end of onCreateView; it needs a context to open
		// the database helpers.
		if(_context != null) {
			WifiBridgeSQLiteHelper wifiBridgeSQLiteHelper = new WifiBridgeSQLiteHelper(_context);
			WifibridgeGroupSQLiteHelper wifibridgeGroupSQLiteHelper = new WifibridgeGroupSQLiteHelper(_context);
			List<WifiBridge> wifiBridgeList = wifiBridgeSQLiteHelper.getAllActiveWifiBridge();
			// One label per group, built up across every selected bridge; if no bridge is
			// selected, the labels are set to empty text.
			String group_names [] = {"","","",""};
			int cnt = 0;
			for (WifiBridge wifiBridge : wifiBridgeList) {
				// Bridges that are active but not selected add nothing, and cnt counts selected
				// bridges only.
				if(wifiBridge.selected) {
					for (int i = 0; i < group_names.length; i++) {
						// A separator is added before every selected bridge after the first.
						// Example: if two bridges are selected and only the first has a name for
						// group 1, the group 1 label reads that name, then ", 1".
						if(cnt != 0) {
							group_names[i] += ", ";
						}
						// Looks up the stored group by bridge id and group number 1–4; the name
						// passed in is only a placeholder for the query object.
						WifiBridgeGroup wifibridge =  wifibridgeGroupSQLiteHelper.getWifiBridgeGroup(new WifiBridgeGroup(wifiBridge.id, i + 1, ""));
						if(wifibridge == null) {
							// With no stored group, the label falls back to the group number.
							group_names[i] +=  (i + 1);
						} else {
							group_names[i] += wifibridge.getName();
						}
					}
					cnt++;
				}
			}
			
			textViewGroup1.setText(group_names[0]);
			textViewGroup2.setText(group_names[1]);
			textViewGroup3.setText(group_names[2]);
			textViewGroup4.setText(group_names[3]);
		}
	}
	
	/**
	 * The on/off targets tracked in current_group. They map one to one onto the OFF codes used by
	 * night mode.
	 */
	enum Group {
		ALL,
		GROUP_1,
		GROUP_2,
		GROUP_3,
		GROUP_4,
	}

}

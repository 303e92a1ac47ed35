/*
 * Turns color-wheel, bar and button input into LED controller commands sent through
 * CommunicationService, and shows the group names of the selected bridges. The wheel's hue becomes
 * one color byte, the opacity bar a brightness byte, and a separate white bar a white level for
 * the group last chosen by an on/off button. current_group is the shared state linking those
 * buttons to the white bar. While resumed, the fragment observes bridge changes and rebuilds the
 * four group labels from the database.
 */
package de.melmelia.rgbcontroller.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;
import de.melmelia.rgbcontroller.adapter.WifibridgeChangeObserver;
import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;
import de.melmelia.rgbcontroller.database.WifibridgeGroupSQLiteHelper;
import de.melmelia.rgbcontroller.network.CommunicationService;
import de.melmelia.rgbcontroller.network.LEDController;
import de.melmelia.rgbcontroller.network.WifiBridge;

import java.util.List;

/**
 * Acts as the click listener for all ten on/off buttons, and as a bridge-change observer between
 * onResume and onPause.
 */
public class ControllFragment extends Fragment implements View.OnClickListener, WifibridgeChangeObserver.OnWifiBridgeChangeListener {
    ImageButton imageButtonAllOn, imageButtonAllOff;
    ImageButton imageButtonGroup1On, imageButtonGroup1Off;
    ImageButton imageButtonGroup2On, imageButtonGroup2Off;
    ImageButton imageButtonGroup3On, imageButtonGroup3Off;
    ImageButton imageButtonGroup4On, imageButtonGroup4Off;
    /**
     * Set in onCreateView; onWifibridgeChange checks it for null, so a change notice before the
     * view exists does nothing.
     */
    Context _context;
    TextView textViewGroup1, textViewGroup2, textViewGroup3, textViewGroup4;

    /**
     * Built in code rather than found in the layout; onResume dereferences it, so onCreateView
     * must have run first.
     */
    SaturationBar saturationBar = null;

    /**
     * Null until the first on/off click, and the white bar sends nothing while it is null.
     */
    Group current_group = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_controll, container, false);
        _context = viewGroup.getContext();

        /* Colorwheel */
        ColorPicker picker = (ColorPicker) viewGroup.findViewById(R.id.picker);
        final OpacityBar opacityBar = (OpacityBar) viewGroup.findViewById(R.id.opacitybar);
        OpacityBar whiteBar = (OpacityBar) viewGroup.findViewById(R.id.whitebar);
        // Linking the bar to the picker lets the listener below read its opacity when a color
        // changes.
        picker.addOpacityBar(opacityBar);
        picker.setOldCenterColor(picker.getColor());
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color)
            {
                // No color is sent while the opacity bar is at 0.
                if (opacityBar.getOpacity() > 0)
                {
                    float hsv[] = new float[3];
                    Color.colorToHSV(color, hsv);

                    // map the hue (0..360) onto the controller's color range (0..255)
                    int colorstep = (int) ((255.0 / 360) * hsv[0]);

                    int controllerColor = 0;
                    // Hues below colorstep 176 count down from 176, and higher ones wrap from 255
                    // down to 176. Example: hue 0 gives colorstep 0 and color 176; hue 120 gives
                    // 85 and 176-85=91; hue 300 gives 212 and (255-212)+176=219.
                    if ( colorstep >= 176 && colorstep <= 255) {
                        controllerColor = (255 - colorstep) + 176;
                    } else if ( colorstep < 176) {
                        controllerColor = 176 - colorstep;
                    }

                    // controllerColor stays 0 only if colorstep falls outside both ranges, and
                    // then nothing is sent. The byte cast keeps the low 8 bits, so values above
                    // 127 go out as negative Java bytes.
                    if ( controllerColor > 0) {
                        CommunicationService.sendColor(viewGroup.getContext(), (byte) controllerColor);
                    }
                }
            }
        });
        picker.setShowOldCenterColor(false);

        /* Opacity */
        opacityBar.setOnOpacityChangedListener(new OpacityBar.OnOpacityChangedListener() {
            @Override
            public void onOpacityChanged(int opacity) {
                // The int cast applies to the product only, so opacity 0..255 maps to 2..27.
                // Example: 128 gives (int)12.55 = 12, plus 2 = 14.
                int controllerBrightness = (int) ((25.0 / 255) * opacity) + 2;
                CommunicationService.sendBrightness(viewGroup.getContext(), (byte) controllerBrightness);
            }
        });
        // A second picker, separate from the wheel, hosts the saturation bar and the white bar, so
        // white changes do not trigger the color listener.
        ColorPicker saturationPicker = new ColorPicker(viewGroup.getContext());
        saturationBar = new SaturationBar(viewGroup.getContext());
        saturationPicker.addSaturationBar(saturationBar);
        saturationPicker.addOpacityBar(whiteBar);
        whiteBar.setOnOpacityChangedListener(new OpacityBar.OnOpacityChangedListener() {
            @Override
            public void onOpacityChanged(int opacity) {
                // Uses the same 2..27 scale as the brightness bar.
                int controllerBrightness = (int) ((25.0 / 255) * opacity) + 2;
                if ( current_group != null) {
                    byte controllerGroup;
                    // Each group is addressed by its own "on" command byte, which sendWhite
                    // receives as the target.
                    switch (current_group) {
                        case ALL:
                            controllerGroup = LEDController.ALL_ON;
                            break;
                        case GROUP_1:
                            controllerGroup = LEDController.GROUP_1_ALL_ON;
                            break;
                        case GROUP_2:
                            controllerGroup = LEDController.GROUP_2_ALL_ON;
                            break;
                        case GROUP_3:
                            controllerGroup = LEDController.GROUP_3_ALL_ON;
                            break;
                        case GROUP_4:
                            controllerGroup = LEDController.GROUP_4_ALL_ON;
                            break;
                        default:
                            controllerGroup = LEDController.ALL_ON;
                            break;
                    }
                    CommunicationService.sendWhite(viewGroup.getContext(), controllerGroup, (byte) controllerBrightness);
                }
            }
        });

        /* on/off buttons*/
        imageButtonAllOn = (ImageButton)viewGroup.findViewById(R.id.imageButtonAllOn);
        imageButtonAllOn.setOnClickListener(this);
        imageButtonAllOff = (ImageButton)viewGroup.findViewById(R.id.imageButtonAllOff);
        imageButtonAllOff.setOnClickListener(this);
        imageButtonGroup1On = (ImageButton)viewGroup.findViewById(R.id.imageButtonGroup1On);
        imageButtonGroup1On.setOnClickListener(this);
        imageButtonGroup1Off = (ImageButton)viewGroup.findViewById(R.id.imageButtonGroup1Off);
        imageButtonGroup1Off.setOnClickListener(this);
        imageButtonGroup2On = (ImageButton)viewGroup.findViewById(R.id.imageButtonGroup2On);
        imageButtonGroup2On.setOnClickListener(this);
        imageButtonGroup2Off = (ImageButton)viewGroup.findViewById(R.id.imageButtonGroup2Off);
        imageButtonGroup2Off.setOnClickListener(this);
        imageButtonGroup3On = (ImageButton)viewGroup.findViewById(R.id.imageButtonGroup3On);
        imageButtonGroup3On.setOnClickListener(this);
        imageButtonGroup3Off = (ImageButton)viewGroup.findViewById(R.id.imageButtonGroup3Off);
        imageButtonGroup3Off.setOnClickListener(this);
        imageButtonGroup4On = (ImageButton)viewGroup.findViewById(R.id.imageButtonGroup4On);
        imageButtonGroup4On.setOnClickListener(this);
        imageButtonGroup4Off = (ImageButton)viewGroup.findViewById(R.id.imageButtonGroup4Off);
        imageButtonGroup4Off.setOnClickListener(this);
        textViewGroup1 = (TextView) viewGroup.findViewById(R.id.textViewGroup1);
        textViewGroup2 = (TextView) viewGroup.findViewById(R.id.textViewGroup2);
        textViewGroup3 = (TextView) viewGroup.findViewById(R.id.textViewGroup3);
        textViewGroup4 = (TextView) viewGroup.findViewById(R.id.textViewGroup4);

        // Fill GroupTextviews
        onWifibridgeChange();

        return viewGroup;
    }

    @Override
    public void onResume() {
        super.onResume();
        saturationBar.setSaturation(0);
        // Paired with deleteObserver in onPause, so labels are only rebuilt while the fragment is
        // resumed.
        WifibridgeChangeObserver.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        WifibridgeChangeObserver.getInstance().deleteObserver(this);
    }

    @Override
    public void onClick(View v) {
        // Both the On and the Off button of a group record that group before sending, so a later
        // white-bar change targets it.
        if ( v.equals(imageButtonAllOn)) {
            current_group = Group.ALL;
            CommunicationService.sendMessage(v.getContext(), LEDController.ALL_ON);
        } else if ( v.equals(imageButtonAllOff)) {
            current_group = Group.ALL;
            CommunicationService.sendMessage(v.getContext(), LEDController.ALL_OFF);
        } else if ( v.equals(imageButtonGroup1On)) {
            current_group = Group.GROUP_1;
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_1_ALL_ON);
        } else if ( v.equals(imageButtonGroup1Off)) {
            current_group = Group.GROUP_1;
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_1_ALL_OFF);
        } else if ( v.equals(imageButtonGroup2On)) {
            current_group = Group.GROUP_2;
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_2_ALL_ON);
        } else if ( v.equals(imageButtonGroup2Off)) {
            current_group = Group.GROUP_2;
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_2_ALL_OFF);
        } else if ( v.equals(imageButtonGroup3On)) {
            current_group = Group.GROUP_3;
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_3_ALL_ON);
        } else if ( v.equals(imageButtonGroup3Off)) {
            current_group = Group.GROUP_3;
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_3_ALL_OFF);
        } else if ( v.equals(imageButtonGroup4On)) {
            current_group = Group.GROUP_4;
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_4_ALL_ON);
        } else if ( v.equals(imageButtonGroup4Off)) {
            current_group = Group.GROUP_4;
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_4_ALL_OFF);
        }
    }

    /**
     * Used only for current_group, to choose the target of white commands.
     */
    enum Group {ALL, GROUP_1, GROUP_2, GROUP_3, GROUP_4}


    @Override
    public void onWifibridgeChange() {
        if(_context != null) {
            WifiBridgeSQLiteHelper wifiBridgeSQLiteHelper = new WifiBridgeSQLiteHelper(_context);
            WifibridgeGroupSQLiteHelper wifibridgeGroupSQLiteHelper = new WifibridgeGroupSQLiteHelper(_context);
            List<WifiBridge> wifiBridgeList = wifiBridgeSQLiteHelper.getAllActiveWifiBridge();
            // Each slot gathers one name per selected bridge, joined by ", ". Example: two
            // selected bridges, where only the first has a stored group 1 named "Kitchen", give
            // "Kitchen, 1".
            String[] group_names = {"", "", "", ""};
            int cnt = 0;
            for (WifiBridge wifiBridge : wifiBridgeList) {
                if (wifiBridge.selected) {
                    for (int i = 0; i < 4; i++) {
                        // cnt counts selected bridges already handled, so the separator only comes
                        // before the second and later names.
                        if (cnt != 0) {
                            group_names[i] = group_names[i] + ", ";
                        }
                        // Looks up by bridge id and 1-based group number; the empty name only
                        // fills the constructor.
                        WifiBridgeGroup wifibridgegroup = wifibridgeGroupSQLiteHelper.getWifiBridgeGroup(new WifiBridgeGroup(wifiBridge.id, (i + 1), ""));
                        if (wifibridgegroup == null) {
                            // Falls back to the group number when no name is stored.
                            group_names[i] = group_names[i] + (i + 1);
                        } else {
                            group_names[i] = group_names[i] + wifibridgegroup.getName();
                        }
                    }
                    cnt++;
                }
            }

            // Labels stay empty when no active bridge is selected.
            textViewGroup1.setText(group_names[0]);
            textViewGroup2.setText(group_names[1]);
            textViewGroup3.setText(group_names[2]);
            textViewGroup4.setText(group_names[3]);
        }
    }
}

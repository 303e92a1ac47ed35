/*
 * Presets screen that switches the four LED groups, or all of them, on and off and starts lighting
 * effects or timer-driven light modes on a chosen group. Every button routes to onClick; each
 * on/off press stores its group in current_group, and the effect, speed and timer buttons act on
 * that group and do nothing before such a press. Commands go out through CommunicationService, and
 * timer modes live as LightModeRunner objects in a four-slot array that stopLightModeRunner flags
 * off before a group is switched off or given a new mode. Group labels are rebuilt from the bridge
 * database by onWifibridgeChange.
 */
package de.melmelia.rgbcontroller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import de.melmelia.rgbcontroller.LightModeRunner;
import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.RGBApplication;
import de.melmelia.rgbcontroller.adapter.TimerItem;
import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;
import de.melmelia.rgbcontroller.adapter.WifibridgeChangeObserver;
import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;
import de.melmelia.rgbcontroller.database.WifibridgeGroupSQLiteHelper;
import de.melmelia.rgbcontroller.network.CommunicationService;
import de.melmelia.rgbcontroller.network.LEDController;
import de.melmelia.rgbcontroller.network.WifiBridge;
import de.melmelia.rgbcontroller.util.MyTracker;

import java.util.List;

public class PresetsFragment extends Fragment implements View.OnClickListener, WifibridgeChangeObserver.OnWifiBridgeChangeListener {
    /**
     * Set from the inflated view in onCreateView. onWifibridgeChange checks it for null, so an
     * observer callback that arrives before the view exists changes nothing.
     */
    Context _context;
    ImageButton imageButtonAllOff, imageButtonAllOn,
            imageButtonGroup1On, imageButtonGroup1Off,
            imageButtonGroup2On, imageButtonGroup2Off,
            imageButtonGroup3On, imageButtonGroup3Off,
            imageButtonGroup4On, imageButtonGroup4Off;
    Button imageButtonDiscoMode1, imageButtonDiscoMode2, imageButtonDiscoMode3,
            imageButtonDiscoMode4, imageButtonDiscoMode5, imageButtonDiscoMode6,
            imageButtonDiscoMode7, imageButtonDiscoMode8, imageButtonDiscoMode9;

    Button buttonDiscoModeFaster, buttonDiscoModeSlower;

    Button buttonSleepTimer, buttonWakeUpTimer;
    Button buttonNightMode;
    TextView textViewGroup1, textViewGroup2, textViewGroup3, textViewGroup4;

    /**
     * Group picked by the most recent on/off button. It stays null until one is pressed, and while
     * it is null onClick ignores every effect, speed and timer button.
     */
    Group current_group = null;
    /**
     * One slot per group: index 0 holds the runner for group 1, through index 3 for group 4. Slots
     * are replaced but never cleared, so a stopped runner stays in its slot until a new one
     * overwrites it.
     */
    LightModeRunner[] lightModeRunners = new LightModeRunner[4];

    /**
     * Factory method to create a new instance of this fragment.
     * The parameters are currently ignored.
     *
     * @return A new instance of fragment PresetsFragment.
     */
    public static PresetsFragment newInstance(String param1, String param2) {
        // An empty argument bundle is attached, so getArguments returns a bundle rather than null.
        PresetsFragment fragment = new PresetsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_presets, container, false);

        _context = view.getContext();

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


        imageButtonDiscoMode1 = (Button) view.findViewById(R.id.imageButtonDiscoMode1);
        imageButtonDiscoMode1.setOnClickListener(this);
        imageButtonDiscoMode2 = (Button) view.findViewById(R.id.imageButtonDiscoMode2);
        imageButtonDiscoMode2.setOnClickListener(this);
        imageButtonDiscoMode3 = (Button) view.findViewById(R.id.imageButtonDiscoMode3);
        imageButtonDiscoMode3.setOnClickListener(this);
        imageButtonDiscoMode4 = (Button) view.findViewById(R.id.imageButtonDiscoMode4);
        imageButtonDiscoMode4.setOnClickListener(this);
        imageButtonDiscoMode5 = (Button) view.findViewById(R.id.imageButtonDiscoMode5);
        imageButtonDiscoMode5.setOnClickListener(this);
        imageButtonDiscoMode6 = (Button) view.findViewById(R.id.imageButtonDiscoMode6);
        imageButtonDiscoMode6.setOnClickListener(this);
        imageButtonDiscoMode7 = (Button) view.findViewById(R.id.imageButtonDiscoMode7);
        imageButtonDiscoMode7.setOnClickListener(this);
        imageButtonDiscoMode8 = (Button) view.findViewById(R.id.imageButtonDiscoMode8);
        imageButtonDiscoMode8.setOnClickListener(this);
        imageButtonDiscoMode9 = (Button) view.findViewById(R.id.imageButtonDiscoMode9);
        imageButtonDiscoMode9.setOnClickListener(this);

        buttonDiscoModeFaster = (Button) view.findViewById(R.id.buttonDiscoFaster);
        buttonDiscoModeFaster.setOnClickListener(this);
        buttonDiscoModeSlower = (Button) view.findViewById(R.id.buttonDiscoSlower);
        buttonDiscoModeSlower.setOnClickListener(this);

        buttonNightMode = (Button) view.findViewById(R.id.buttonNightMode);
        buttonNightMode.setOnClickListener(this);

        buttonSleepTimer = (Button) view.findViewById(R.id.buttonSleepTimer);
        buttonSleepTimer.setOnClickListener(this);
        buttonWakeUpTimer = (Button) view.findViewById(R.id.buttonWakeUpTimer);
        buttonWakeUpTimer.setOnClickListener(this);

        textViewGroup1 = (TextView) view.findViewById(R.id.textViewGroup1);
        textViewGroup2 = (TextView) view.findViewById(R.id.textViewGroup2);
        textViewGroup3 = (TextView) view.findViewById(R.id.textViewGroup3);
        textViewGroup4 = (TextView) view.findViewById(R.id.textViewGroup4);

        // Fills the group labels right away, now that _context and the text views are set; the
        // observer registered in onResume handles updates after that.
        onWifibridgeChange();

        return view;
    }

    @Override
    public void onClick(View v) {

        // The identity of the clicked view decides the action. The on/off branches come first, so
        // they run whatever current_group holds.
        if (v.equals(imageButtonAllOn)) {
            current_group = Group.ALL;
            CommunicationService.sendMessage(v.getContext(), LEDController.ALL_ON);
        } else if (v.equals(imageButtonAllOff)) {
            current_group = Group.ALL;
            // Switching a group off also clears the runnable flag of any light-mode runner stored
            // for it, while switching on leaves the runners untouched.
            stopLightModeRunner(current_group);
            CommunicationService.sendMessage(v.getContext(), LEDController.ALL_OFF);
        } else if (v.equals(imageButtonGroup1On)) {
            current_group = Group.GROUP_1;
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_1_ALL_ON);
        } else if (v.equals(imageButtonGroup1Off)) {
            current_group = Group.GROUP_1;
            stopLightModeRunner(current_group);
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_1_ALL_OFF);
        } else if (v.equals(imageButtonGroup2On)) {
            current_group = Group.GROUP_2;
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_2_ALL_ON);
        } else if (v.equals(imageButtonGroup2Off)) {
            current_group = Group.GROUP_2;
            stopLightModeRunner(current_group);
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_2_ALL_OFF);
        } else if (v.equals(imageButtonGroup3On)) {
            current_group = Group.GROUP_3;
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_3_ALL_ON);
        } else if (v.equals(imageButtonGroup3Off)) {
            current_group = Group.GROUP_3;
            stopLightModeRunner(current_group);
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_3_ALL_OFF);
        } else if (v.equals(imageButtonGroup4On)) {
            current_group = Group.GROUP_4;
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_4_ALL_ON);
        } else if (v.equals(imageButtonGroup4Off)) {
            current_group = Group.GROUP_4;
            stopLightModeRunner(current_group);
            CommunicationService.sendMessage(v.getContext(), LEDController.GROUP_4_ALL_OFF);
        } else if (current_group != null) {
            stopLightModeRunner(current_group);
            if (v.equals(imageButtonDiscoMode1)) {
                // The disco command carries the group's on byte from getByteOnByGroup next to the
                // effect code. For example, after the group 2 on button, Rainbow is sent with
                // GROUP_2_ALL_ON. Each effect press is also reported as an analytics event named
                // after the effect.
                CommunicationService.sendDisco(v.getContext(), getByteOnByGroup(current_group), LEDController.DISCO_RAINBOW);
                ((RGBApplication) getActivity().getApplication()).sendEvent(
                        MyTracker.CATEGORY_USERACTION_PRESETS, MyTracker.ACTION_CLICK, "Rainbow");
            } else if (v.equals(imageButtonDiscoMode2)) {
                CommunicationService.sendDisco(v.getContext(), getByteOnByGroup(current_group), LEDController.DISCO_BLINK_WHITE);
                ((RGBApplication) getActivity().getApplication()).sendEvent(
                        MyTracker.CATEGORY_USERACTION_PRESETS, MyTracker.ACTION_CLICK, "BlinkWhite");
            } else if (v.equals(imageButtonDiscoMode3)) {
                CommunicationService.sendDisco(v.getContext(), getByteOnByGroup(current_group), LEDController.DISCO_COLOR_FADE);
                ((RGBApplication) getActivity().getApplication()).sendEvent(
                        MyTracker.CATEGORY_USERACTION_PRESETS, MyTracker.ACTION_CLICK, "ColorFade");
            } else if (v.equals(imageButtonDiscoMode4)) {
                CommunicationService.sendDisco(v.getContext(), getByteOnByGroup(current_group), LEDController.DISCO_COLOR_CHANGE);
                ((RGBApplication) getActivity().getApplication()).sendEvent(
                        MyTracker.CATEGORY_USERACTION_PRESETS, MyTracker.ACTION_CLICK, "ColorChange");
            } else if (v.equals(imageButtonDiscoMode5)) {
                CommunicationService.sendDisco(v.getContext(), getByteOnByGroup(current_group), LEDController.DISCO_COLOR_FLASH);
                ((RGBApplication) getActivity().getApplication()).sendEvent(
                        MyTracker.CATEGORY_USERACTION_PRESETS, MyTracker.ACTION_CLICK, "ColorFlash");
            } else if (v.equals(imageButtonDiscoMode6)) {
                CommunicationService.sendDisco(v.getContext(), getByteOnByGroup(current_group), LEDController.DISCO_DISCO);
                ((RGBApplication) getActivity().getApplication()).sendEvent(
                        MyTracker.CATEGORY_USERACTION_PRESETS, MyTracker.ACTION_CLICK, "Disco");
            } else if (v.equals(imageButtonDiscoMode7)) {
                CommunicationService.sendDisco(v.getContext(), getByteOnByGroup(current_group), LEDController.DISCO_GREEN_BLINK);
                ((RGBApplication) getActivity().getApplication()).sendEvent(
                        MyTracker.CATEGORY_USERACTION_PRESETS, MyTracker.ACTION_CLICK, "BlinkGreen");
            } else if (v.equals(imageButtonDiscoMode8)) {
                CommunicationService.sendDisco(v.getContext(), getByteOnByGroup(current_group), LEDController.DISCO_BLUE_BLINK);
                ((RGBApplication) getActivity().getApplication()).sendEvent(
                        MyTracker.CATEGORY_USERACTION_PRESETS, MyTracker.ACTION_CLICK, "BlinkBlue");
            } else if (v.equals(imageButtonDiscoMode9)) {
                CommunicationService.sendDisco(v.getContext(), getByteOnByGroup(current_group), LEDController.DISCO_RED_BLINK);
                ((RGBApplication) getActivity().getApplication()).sendEvent(
                        MyTracker.CATEGORY_USERACTION_PRESETS, MyTracker.ACTION_CLICK, "BlinkRed");
            } else if (v.equals(buttonDiscoModeFaster)) {
                // Speed changes carry no group byte, unlike the effect commands above.
                CommunicationService.sendDiscoFaster(v.getContext());
            } else if (v.equals(buttonDiscoModeSlower)) {
                CommunicationService.sendDiscoSlower(v.getContext());
            }

            // A separate if rather than part of the chain above. Only these three buttons reach
            // it, so timerItem is never left null inside.
            if (v.equals(buttonNightMode) || v.equals(buttonSleepTimer) || v.equals(buttonWakeUpTimer)) {
                TimerItem timerItem = null;
                if (v.equals(buttonNightMode)) {
                    // The item is built here rather than loaded from the timer table. Only its
                    // timerMode is set before it is handed to the runners below.
                    timerItem = new TimerItem(-1);
                    timerItem.timerMode = TimerItem.TimerMode.NIGHTMODE.ordinal();
                } else if (v.equals(buttonSleepTimer)) {
                    timerItem = new TimerItem(-1);
                    timerItem.timerMode = TimerItem.TimerMode.SLEEPTIMER.ordinal();
                } else if (v.equals(buttonWakeUpTimer)) {
                    timerItem = new TimerItem(-1);
                    timerItem.timerMode = TimerItem.TimerMode.WAKEUP.ordinal();
                }

                // ALL gives each of the four slots its own runner, passing group numbers 1 to 4
                // (slot index plus one), while a single group fills only its own slot. The earlier
                // stopLightModeRunner call has already flagged whatever runner sat in the slot
                // being overwritten.
                switch (current_group) {
                    case ALL:
                        for (int i = 0; i < 4; i++) {
                            lightModeRunners[i] = new LightModeRunner(v.getContext(), timerItem, i + 1);
                        }
                        break;
                    case GROUP_1:
                        lightModeRunners[0] = new LightModeRunner(v.getContext(), timerItem, 1);
                        break;
                    case GROUP_2:
                        lightModeRunners[1] = new LightModeRunner(v.getContext(), timerItem, 2);
                        break;
                    case GROUP_3:
                        lightModeRunners[2] = new LightModeRunner(v.getContext(), timerItem, 3);
                        break;
                    case GROUP_4:
                        lightModeRunners[3] = new LightModeRunner(v.getContext(), timerItem, 4);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Target of a command: every group at once, or a single one of the four.
     */
    enum Group {
        ALL,
        GROUP_1,
        GROUP_2,
        GROUP_3,
        GROUP_4
    }


    /**
     * Maps a group to the byte of its on command, which sendDisco uses to address that group. A
     * null group matches none of the comparisons and yields 0.
     */
    private byte getByteOnByGroup(Group group) {
        return Group.ALL == group ? LEDController.ALL_ON :
                Group.GROUP_1 == group ? LEDController.GROUP_1_ALL_ON :
                        Group.GROUP_2 == group ? LEDController.GROUP_2_ALL_ON :
                                Group.GROUP_3 == group ? LEDController.GROUP_3_ALL_ON :
                                        Group.GROUP_4 == group ? LEDController.GROUP_4_ALL_ON : (byte) 0;
    }

    /**
     * Only clears the runnable flag on existing runners and leaves them in their slots, skipping
     * empty slots. ALL clears all four slots and a single group clears only its own, while null
     * matches no branch and does nothing.
     */
    private void stopLightModeRunner(Group group) {
        if (Group.ALL == group) {
            for (int i = 0; i < 4; i++) {
                if (lightModeRunners[i] != null)
                    lightModeRunners[i].runnable = false;
            }
        } else if (Group.GROUP_1 == group) {
            if (lightModeRunners[0] != null)
                lightModeRunners[0].runnable = false;

        } else if (Group.GROUP_2 == group) {
            if (lightModeRunners[1] != null)
                lightModeRunners[1].runnable = false;

        } else if (Group.GROUP_3 == group) {
            if (lightModeRunners[2] != null)
                lightModeRunners[2].runnable = false;

        } else if (Group.GROUP_4 == group) {
            if (lightModeRunners[3] != null)
                lightModeRunners[3].runnable = false;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing in onPause means the observer refreshes the labels only
        // while the fragment is resumed.
        WifibridgeChangeObserver wifibridgeChangeObserver = WifibridgeChangeObserver.getInstance();
        wifibridgeChangeObserver.addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the same instance that onResume added, so no callbacks arrive after the fragment
        // leaves the foreground.
        WifibridgeChangeObserver wifibridgeChangeObserver = WifibridgeChangeObserver.getInstance();
        wifibridgeChangeObserver.deleteObserver(this);
    }

    @Override
    public void onWifibridgeChange() {
        // Does nothing until onCreateView has stored a context, which happens together with
        // finding the label views.
        if (_context != null) {
            WifiBridgeSQLiteHelper wifiBridgeSQLiteHelper = new WifiBridgeSQLiteHelper(_context);
            WifibridgeGroupSQLiteHelper wifibridgeGroupSQLiteHelper = new WifibridgeGroupSQLiteHelper(_context);
            List<WifiBridge> wifiBridgeList = wifiBridgeSQLiteHelper.getAllActiveWifiBridge();
            // One label per group, each built by appending across every selected active bridge.
            // With no selected bridge, all four labels end up empty.
            String[] group_names = {"", "", "", ""};
            int cnt = 0;
            for (WifiBridge wifiBridge : wifiBridgeList) {
                if (wifiBridge.selected) {
                    for (int i = 0; i < 4; i++) {
                        // cnt counts selected bridges only, so a separator goes before every
                        // selected bridge after the first and never at the front. Example: bridge
                        // A names group 1 Kitchen and bridge B has no stored group 1, which gives
                        // the label "Kitchen, 1".
                        if (cnt != 0)
                            group_names[i] += ", ";
                        // Looks up the stored group by bridge id and group number, using a lookup
                        // object with an empty name. When no stored group is found, the plain
                        // group number 1 to 4 is shown instead.
                        WifiBridgeGroup wifiBridgeGroup = wifibridgeGroupSQLiteHelper.getWifiBridgeGroup(new WifiBridgeGroup(wifiBridge.id, i + 1, ""));
                        if (wifiBridgeGroup == null)
                            group_names[i] += (i + 1);
                        else
                            group_names[i] += (wifiBridgeGroup.getName());
                    }
                    cnt++;
                }

            }
            // Array slots 0 to 3 fill the labels for groups 1 to 4.
            textViewGroup1.setText(group_names[0]);
            textViewGroup2.setText(group_names[1]);
            textViewGroup3.setText(group_names[2]);
            textViewGroup4.setText(group_names[3]);
        }
    }
}

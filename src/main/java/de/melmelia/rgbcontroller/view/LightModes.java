package de.melmelia.rgbcontroller.view;

import android.content.Context;

import de.melmelia.rgbcontroller.adapter.TimerGroupItem;
import de.melmelia.rgbcontroller.network.CommunicationService;

import java.util.List;

public final class LightModes {

    private LightModes() {
    }

    public static void controllWakeup(Context context, int MAX_STEP, int wakeUp_step, List<TimerGroupItem> timerGroupItems) {
        final int value_brightness = (int) (25.0 / MAX_STEP * wakeUp_step) + 2;
        final int value_colorstep = (int) (128.0 / MAX_STEP * wakeUp_step);
        int value_color = 0;

        if (value_colorstep > 0 && value_colorstep <= 15) {
            value_color = (16 - value_colorstep);
        } else if (value_colorstep > 15) {
            value_color = (255 - value_colorstep);
        }
        if (timerGroupItems.isEmpty()) {
            CommunicationService.sendColor(context, (byte) 0x45, (byte) value_color, (byte) value_brightness);
        } else {
            for (TimerGroupItem timerGroupItem : timerGroupItems) {
                switch (timerGroupItem.group) {
                    case 1:
                        CommunicationService.sendColor(context, (byte) 0x45, (byte) value_color, (byte) value_brightness);
                        break;
                    case 2:
                        CommunicationService.sendColor(context, (byte) 0x47, (byte) value_color, (byte) value_brightness);
                        break;
                    case 3:
                        CommunicationService.sendColor(context, (byte) 0x49, (byte) value_color, (byte) value_brightness);
                        break;
                    case 4:
                        CommunicationService.sendColor(context, (byte) 0x4B, (byte) value_color, (byte) value_brightness);
                        break;
                    default:
                        CommunicationService.sendColor(context, (byte) 0x45, (byte) value_color, (byte) value_brightness);
                        break;
                }
            }
        }
    }

    public static void controllSleepMode(Context context, int MAX_STEP, int wakeUp_step, List<TimerGroupItem> timerGroupItems) {
        wakeUp_step = MAX_STEP - wakeUp_step;

        final int value_brightness = (int) (25.0 / MAX_STEP * wakeUp_step) + 2;
        final int value_colorstep = (int) (128.0 / MAX_STEP * wakeUp_step);
        int value_color = 0;

        if (value_colorstep > 0 && value_colorstep <= 15) {
            value_color = (16 - value_colorstep);
        } else if (value_colorstep > 15) {
            value_color = (255 - value_colorstep);
        }
        if (timerGroupItems.isEmpty()) {
            if (wakeUp_step > 0) {
                CommunicationService.sendColor(context, (byte) 0x45, (byte) value_color, (byte) value_brightness);
            } else {
                CommunicationService.sendMessage(context, (byte) 0x46);
            }
        } else {
            for (TimerGroupItem timerGroupItem : timerGroupItems) {
                switch (timerGroupItem.group) {
                    case 1:
                        if (wakeUp_step > 0) {
                            CommunicationService.sendColor(context, (byte) 0x45, (byte) value_color, (byte) value_brightness);
                        } else {
                            CommunicationService.sendMessage(context, (byte) 0x46);
                        }
                        break;
                    case 2:
                        if (wakeUp_step > 0) {
                            CommunicationService.sendColor(context, (byte) 0x47, (byte) value_color, (byte) value_brightness);
                        } else {
                            CommunicationService.sendMessage(context, (byte) 0x48);
                        }
                        break;
                    case 3:
                        if (wakeUp_step > 0) {
                            CommunicationService.sendColor(context, (byte) 0x49, (byte) value_color, (byte) value_brightness);
                        } else {
                            CommunicationService.sendMessage(context, (byte) 0x4A);
                        }
                        break;
                    case 4:
                        if (wakeUp_step > 0) {
                            CommunicationService.sendColor(context, (byte) 0x4B, (byte) value_color, (byte) value_brightness);
                        } else {
                            CommunicationService.sendMessage(context, (byte) 0x4C);
                        }
                        break;
                    default:
                        if (wakeUp_step > 0) {
                            CommunicationService.sendColor(context, (byte) 0x45, (byte) value_color, (byte) value_brightness);
                        } else {
                            CommunicationService.sendMessage(context, (byte) 0x46);
                        }
                        break;
                }
            }
        }
    }
}

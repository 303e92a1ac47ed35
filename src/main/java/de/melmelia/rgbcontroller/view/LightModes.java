/*
 * Computes one step of a wake-up or sleep light ramp and sends the resulting color and brightness
 * to LED groups through CommunicationService. Both static methods turn a step counter into a
 * brightness and a color value with the same formulas. The sleep method runs the step backwards
 * and switches groups off once it reaches zero. Target groups come from the TimerGroupItem list,
 * and group 1 is used when the list is empty. The class keeps no state, so callers pass the
 * current step on every call.
 */
package de.melmelia.rgbcontroller.view;

import android.content.Context;

import de.melmelia.rgbcontroller.adapter.TimerGroupItem;
import de.melmelia.rgbcontroller.network.CommunicationService;
import de.melmelia.rgbcontroller.network.LEDController;

import java.util.List;

public final class LightModes {

    /**
     * Private because the class only offers static methods and needs no instance.
     */
    private LightModes() {
    }

    /**
     * Sends one color command per list entry for the given step, so duplicate group entries send
     * the same command more than once.
     */
    public static void controllWakeup(Context context, int MAX_STEP, int wakeUp_step, List<TimerGroupItem> timerGroupItems) {
        // Brightness grows linearly from 2 at step 0 to 27 at MAX_STEP. For example, MAX_STEP 100
        // and step 50 give (int)12.5 + 2 = 14.
        final int value_brightness = (int) (25.0 / MAX_STEP * wakeUp_step) + 2;
        // The color step runs from 0 to 128 over the ramp, so step 50 of 100 gives (int)64.0 = 64.
        final int value_colorstep = (int) (128.0 / MAX_STEP * wakeUp_step);
        int value_color = 0;

        // A color step of 1 to 15 maps to color 15 down to 1, and a larger step maps to 255 minus
        // the step. So 64 gives 191, and 128 at the end gives 127. A color step of 0 leaves the
        // color at 0. The byte casts keep the low eight bits, so 191 is passed as -65.
        if (value_colorstep > 0 && value_colorstep <= 15) {
            value_color = (16 - value_colorstep);
        } else if (value_colorstep > 15) {
            value_color = (255 - value_colorstep);
        }
        // With no timer groups, only group 1 receives the command.
        if (timerGroupItems.isEmpty()) {
            CommunicationService.sendColor(context, LEDController.GROUP_1_ALL_ON, (byte) value_color, (byte) value_brightness);
        } else {
            for (TimerGroupItem timerGroupItem : timerGroupItems) {
                // Groups 1 to 4 each map to their own ALL_ON command. Any other group number falls
                // into the default branch and targets group 1.
                switch (timerGroupItem.group) {
                    case 1:
                        CommunicationService.sendColor(context, LEDController.GROUP_1_ALL_ON, (byte) value_color, (byte) value_brightness);
                        break;
                    case 2:
                        CommunicationService.sendColor(context, LEDController.GROUP_2_ALL_ON, (byte) value_color, (byte) value_brightness);
                        break;
                    case 3:
                        CommunicationService.sendColor(context, LEDController.GROUP_3_ALL_ON, (byte) value_color, (byte) value_brightness);
                        break;
                    case 4:
                        CommunicationService.sendColor(context, LEDController.GROUP_4_ALL_ON, (byte) value_color, (byte) value_brightness);
                        break;
                    default:
                        CommunicationService.sendColor(context, LEDController.GROUP_1_ALL_ON, (byte) value_color, (byte) value_brightness);
                        break;
                }
            }
        }
    }

    public static void controllSleepMode(Context context, int MAX_STEP, int wakeUp_step, List<TimerGroupItem> timerGroupItems) {
        // Reversing the step makes the ramp fall from full to minimum as the caller's step rises.
        // For example, step 30 of 100 is computed as step 70.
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
            // When the reversed step is 0 or below, meaning the caller's step is at or past
            // MAX_STEP, the group is switched off instead of receiving a color.
            if (wakeUp_step > 0) {
                CommunicationService.sendColor(context, LEDController.GROUP_1_ALL_ON, (byte) value_color, (byte) value_brightness);
            } else {
                CommunicationService.sendMessage(context, LEDController.GROUP_1_ALL_OFF);
            }
        } else {
            for (TimerGroupItem timerGroupItem : timerGroupItems) {
                switch (timerGroupItem.group) {
                    case 1:
                        if (wakeUp_step > 0) {
                            CommunicationService.sendColor(context, LEDController.GROUP_1_ALL_ON, (byte) value_color, (byte) value_brightness);
                        } else {
                            CommunicationService.sendMessage(context, LEDController.GROUP_1_ALL_OFF);
                        }
                        break;
                    case 2:
                        if (wakeUp_step > 0) {
                            CommunicationService.sendColor(context, LEDController.GROUP_2_ALL_ON, (byte) value_color, (byte) value_brightness);
                        } else {
                            CommunicationService.sendMessage(context, LEDController.GROUP_2_ALL_OFF);
                        }
                        break;
                    case 3:
                        if (wakeUp_step > 0) {
                            CommunicationService.sendColor(context, LEDController.GROUP_3_ALL_ON, (byte) value_color, (byte) value_brightness);
                        } else {
                            CommunicationService.sendMessage(context, LEDController.GROUP_3_ALL_OFF);
                        }
                        break;
                    case 4:
                        if (wakeUp_step > 0) {
                            CommunicationService.sendColor(context, LEDController.GROUP_4_ALL_ON, (byte) value_color, (byte) value_brightness);
                        } else {
                            CommunicationService.sendMessage(context, LEDController.GROUP_4_ALL_OFF);
                        }
                        break;
                    // Unknown group numbers are handled as group 1, the same way as in the wake-up
                    // method.
                    default:
                        if (wakeUp_step > 0) {
                            CommunicationService.sendColor(context, LEDController.GROUP_1_ALL_ON, (byte) value_color, (byte) value_brightness);
                        } else {
                            CommunicationService.sendMessage(context, LEDController.GROUP_1_ALL_OFF);
                        }
                        break;
                }
            }
        }
    }
}

/*
 * Receives broadcasts and passes only those whose action equals AlarmController.ALARM_ACTION to a
 * newly created AlarmController; any other intent is ignored.
 */
package de.melmelia.rgbcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.melmelia.rgbcontroller.controller.AlarmController;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AlarmController.ALARM_ACTION.equals(intent.getAction())) {
            new AlarmController().onReceive(context, intent);
        }
    }
}

/*
 * Background thread that drives one timer's light transition for one group in up to 25 steps,
 * spaced evenly over the timer's wake-up duration in minutes. The constructor starts the thread
 * itself unless the timer is null or the group is 0. Clearing runnable stops it before its next
 * step, and an interrupted sleep is only logged before the loop continues.
 */
package de.melmelia.rgbcontroller;

import android.content.Context;

import de.melmelia.rgbcontroller.adapter.TimerGroupItem;
import de.melmelia.rgbcontroller.adapter.TimerItem;
import de.melmelia.rgbcontroller.network.CommunicationService;
import de.melmelia.rgbcontroller.view.LightModes;

import java.util.ArrayList;
import java.util.List;

public class LightModeRunner extends Thread {
    private final TimerItem timerItem;
    private final Context _context;
    private final int group;
    private static final double max_step = 25;
    public volatile boolean runnable = true;
    private int current_step = 0;
    private double repeat_time = 1;

    public LightModeRunner(Context context, TimerItem timerItem, int group) {
        this._context = context;
        this.timerItem = timerItem;
        this.group = group;
        if (timerItem == null || group == 0) {
            return;
        }
        // Gives minutes per step. For example, a duration of 50 gives 50 / 25 = 2, so each step
        // sleeps 2 * 60 * 1000 = 120000 ms.
        repeat_time = timerItem.wakeupduration / max_step;
        start();
    }

    @Override
    public void run() {
        while (runnable && current_step < max_step) {
            current_step++;
            List<TimerGroupItem> timerGroupItemList = new ArrayList<TimerGroupItem>();
            timerGroupItemList.add(new TimerGroupItem(timerItem.id, group));
            // timerMode is used as an ordinal into TimerMode. Wake-up and sleep modes send one
            // step per pass with the current step number out of 25.
            if (TimerItem.TimerMode.WAKEUP.equals(TimerItem.TimerMode.values()[timerItem.timerMode])) {
                LightModes.controllWakeup(_context, 25, current_step, timerGroupItemList);
            } else if (TimerItem.TimerMode.SLEEPTIMER.equals(TimerItem.TimerMode.values()[timerItem.timerMode])) {
                LightModes.controllSleepMode(_context, 25, current_step, timerGroupItemList);
            } else if (TimerItem.TimerMode.NIGHTMODE.equals(TimerItem.TimerMode.values()[timerItem.timerMode])) {
                // Night mode sends a single command whose byte depends on the group (group 1 gives
                // 0x46, group 2 gives 0x48), then leaves the loop without sleeping.
                CommunicationService.sendNightMode(_context, (byte) (0x44 + 2 * group));
                break;
            }
            try {
                Thread.sleep((long) (1000 * repeat_time * 60));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

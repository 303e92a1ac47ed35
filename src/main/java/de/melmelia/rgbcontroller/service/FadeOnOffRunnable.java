/*
 * Fades one group of lights on or off in 25 brightness steps spread over the given duration,
 * sending each step through CommunicationService. runner picks the direction from onOff. Both
 * fades stop early on a thread interrupt, either at a step check or during the sleep. Equality by
 * group and bridge id lets the handler treat a new fade on the same group as replacing one already
 * running.
 */
package de.melmelia.rgbcontroller.service;

import android.content.Context;
import android.util.Log;

import de.melmelia.rgbcontroller.network.CommunicationService;

public class FadeOnOffRunnable extends TaskRunnable {

    protected final int wifiBridgeId;
    protected final byte group;
    private final Context context;
    private final int duration;
    private final boolean onOff;

    public static final int COUNT_STEPS_BRIGHTNESS = 25;

    public FadeOnOffRunnable(OnTaskFinishedListener onTaskFinishedListener, Context context, int wifiBridgeId, byte group, int duration, boolean onOff) {
        super(onTaskFinishedListener);
        this.context = context;
        this.wifiBridgeId = wifiBridgeId;
        this.group = group;
        this.duration = duration;
        this.onOff = onOff;
    }

    /**
     * Direction and duration are ignored, so a fade-off matches a running fade-on of the same
     * group and bridge.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof FadeOnOffRunnable && this.group == ((FadeOnOffRunnable) o).group &&
                this.wifiBridgeId == ((FadeOnOffRunnable) o).wifiBridgeId);
    }

    /**
     * Built from the same two fields as equals, e.g. group 3 and bridge -1 hash the string "3_-1".
     */
    @Override
    public int hashCode() {
        return (Integer.toString(this.group) + '_' + Integer.toString(this.wifiBridgeId)).hashCode();
    }

    @Override
    public void runner() {

        if (onOff) {
            handleActionFadeOn(group, duration);
        } else {
            handleActionFadeOff(group, duration);
        }

    }

    private void handleActionFadeOn(byte group, int duration) {
        // Integer division: 1000 ms gives 40 ms per step, and any duration under 25 gives 0, so
        // steps are sent without pause.
        long timeToWaitInbetween = (duration / COUNT_STEPS_BRIGHTNESS);

        // Switch the group on and set the lowest brightness before fading in
        CommunicationService.sendGroupOnOrOff(context, group, true);
        CommunicationService.sendBrightness(context, (byte) 2);

        for (int i = 1; i <= FadeOnOffRunnable.COUNT_STEPS_BRIGHTNESS && !Thread.currentThread().isInterrupted(); i++) {
            // Steps run from brightness 3 at i=1 up to 27 at i=25.
            int percentageBrightness = i + 2;
            CommunicationService.sendBrightness(context, (byte) percentageBrightness, group);
            try {
                Thread.sleep(timeToWaitInbetween);
            } catch (InterruptedException exc) {
                Log.d("Runnable", "Sleep was interrupted");
                // Sleep clears the interrupt flag when it throws, so the loop must be left here
                // rather than relying on the loop condition.
                break;
            }
        }
    }

    private void handleActionFadeOff(byte group, int duration) {
        long timeToWaitInbetween = (duration / FadeOnOffRunnable.COUNT_STEPS_BRIGHTNESS);

        CommunicationService.sendGroupOnOrOff(context, group, true);

        for (int i = 1; i <= FadeOnOffRunnable.COUNT_STEPS_BRIGHTNESS; i++) {
            if (!Thread.currentThread().isInterrupted()) {
                // Counts down from 26 at i=1 to 2 at i=25.
                int percentageBrightness = FadeOnOffRunnable.COUNT_STEPS_BRIGHTNESS - i + 2;
                CommunicationService.sendBrightness(context, (byte) percentageBrightness, group);
                try {
                    Thread.sleep(timeToWaitInbetween);
                } catch (InterruptedException exc) {
                    Log.d("Runnable", "Sleep was interrupted");
                    return;
                }
            } else {
                return;
            }
        }

        // Reached only when all steps ran uninterrupted; an interrupted fade-off leaves the group
        // on at its last brightness.
        CommunicationService.sendGroupOnOrOff(context, group, false);
    }

    /**
     * Tells the handler to interrupt a matching running task and start this one instead of
     * dropping it.
     */
    @Override
    public boolean shouldOverride() {
        return true;
    }
}

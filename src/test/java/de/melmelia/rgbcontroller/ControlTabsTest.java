/*
 * Robolectric tests that drive the app's control, white and presets tabs, its fade task and its
 * timer steps, and check the exact commands each control sends to a TestBridge opened for each
 * test. Each test builds MyActivity or calls the controllers directly, and runs the services they
 * start through AndroidHost. It then compares the text bridge.take(n) returns for the next n
 * commands with the expected comma-joined list. Most tests end with bridge.receive returning null,
 * to show that no further command followed.
 */
package de.melmelia.rgbcontroller;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import de.melmelia.rgbcontroller.adapter.TimerGroupItem;
import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;
import de.melmelia.rgbcontroller.controller.AlarmController;
import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;
import de.melmelia.rgbcontroller.database.WifibridgeGroupSQLiteHelper;
import de.melmelia.rgbcontroller.fragment.ControllFragment;
import de.melmelia.rgbcontroller.fragment.PresetsFragment;
import de.melmelia.rgbcontroller.fragment.WhiteControllFragment;
import de.melmelia.rgbcontroller.network.CommunicationService;
import de.melmelia.rgbcontroller.network.WifiBridge;
import de.melmelia.rgbcontroller.service.TaskService;
import de.melmelia.rgbcontroller.view.LightModes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlTabsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new bridge is opened in setUp and closed in tearDown, so each test starts with its own
     * connection.
     */
    private TestBridge bridge;

    @Before
    public void setUp() throws Exception {
        bridge = new TestBridge();
    }

    @After
    public void tearDown() {
        bridge.close();
    }

    /**
     * Builds and shows MyActivity, runs the services its setup started, and moves the pager to
     * index. It then returns the root view of the attached fragment of the given type, or fails
     * when none is attached.
     */
    private View tab(int index, Class<? extends Fragment> type) {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        AndroidHost.runStartedServices();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(index);
        // setCurrentItem posts work to the main looper, and idling it lets the pager attach the
        // page's fragment before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * Clicks the view with that id and returns the text of the next count commands the bridge
     * received.
     */
    private String click(View tab, int id, int count) throws IOException {
        tab.findViewById(id).performClick();
        return bridge.take(count);
    }

    /** Slides the bar to its middle, then to its left and right ends, and lets go. */
    private static void slide(View bar) {
        // All five events share one down time and a y of 5, while the x values of minus and plus
        // 100000 lie far outside the bar and push its thumb to the two ends.
        long t = SystemClock.uptimeMillis();
        float mid = bar.getWidth() / 2f;
        float[] xs = {mid, mid, -100000, 100000, 100000};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last is UP and the three between are MOVE: down at the
            // middle, move at the middle, move to the left end, move to the right end, then up at
            // the right end.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs[i], 5, 0));
        }
    }

    /**
     * On and off buttons in pairs: all groups first, then groups 1 to 4, in the order each test's
     * codes array follows.
     */
    private static final int[] ON_OFF = {R.id.imageButtonAllOn, R.id.imageButtonAllOff,
            R.id.imageButtonGroup1On, R.id.imageButtonGroup1Off, R.id.imageButtonGroup2On, R.id.imageButtonGroup2Off,
            R.id.imageButtonGroup3On, R.id.imageButtonGroup3Off, R.id.imageButtonGroup4On, R.id.imageButtonGroup4Off};

    @Test
    public void controlTabSendsColourBrightnessOnOffAndWhiteAndShowsGroupNames() throws Exception {
        // Only groups 1 and 3 get names, so the asserts below check that groups 2 and 4 show their
        // number instead.
        WifibridgeGroupSQLiteHelper groups = new WifibridgeGroupSQLiteHelper(context);
        groups.addWifiBridgeGroup(new WifiBridgeGroup(bridge.wifiBridge.id, 1, "Kitchen"));
        groups.addWifiBridgeGroup(new WifiBridgeGroup(bridge.wifiBridge.id, 3, "Hall"));
        View tab = tab(0, ControllFragment.class);
        assertEquals("Kitchen", ((TextView) tab.findViewById(R.id.textViewGroup1)).getText().toString());
        assertEquals("2", ((TextView) tab.findViewById(R.id.textViewGroup2)).getText().toString());
        assertEquals("Hall", ((TextView) tab.findViewById(R.id.textViewGroup3)).getText().toString());
        assertEquals("4", ((TextView) tab.findViewById(R.id.textViewGroup4)).getText().toString());

        // One expected first byte for each entry of ON_OFF, in the same order, for example
        // imageButtonGroup1Off expects 46.
        String[] codes = {"42", "41", "45", "46", "47", "48", "49", "4A", "4B", "4C"};
        for (int i = 0; i < ON_OFF.length; i++) {
            assertEquals(codes[i] + " 00", click(tab, ON_OFF[i], 1));
        }
        ((ColorPicker) tab.findViewById(R.id.picker)).setColor(Color.RED);
        // Setting the wheel's colour sends one command without any click.
        assertEquals("40 B0", bridge.take(1));
        slide(tab.findViewById(R.id.opacitybar));
        // the bar also changes the wheel's colour, which is sent again while the bar is above 0
        assertEquals("40 B0, 4E 0E, 4E 02, 40 B0, 4E 1B", bridge.take(5));
        // Each of the three brightness commands from this slide follows its own CB 00 command, six
        // commands in all.
        slide(tab.findViewById(R.id.whitebar));
        assertEquals("CB 00, 4E 0E, CB 00, 4E 02, CB 00, 4E 1B", bridge.take(6));
        // Waiting 300 for one more command yields null, so no control sent more than was counted.
        assertNull(bridge.receive(300));
    }

    @Test
    public void whiteTabSendsWhiteBulbCommands() throws Exception {
        View tab = tab(1, WhiteControllFragment.class);
        // Unlike the control tab's two-byte commands, each white tab command carries a third byte,
        // 55.
        String[] codes = {"35", "39", "38", "3B", "3D", "33", "37", "3A", "32", "36"};
        for (int i = 0; i < ON_OFF.length; i++) {
            assertEquals(codes[i] + " 00 55", click(tab, ON_OFF[i], 1));
        }
        slide(tab.findViewById(R.id.brightness));
        assertEquals("34 00 55, 3C 00 55", bridge.take(2));
        slide(tab.findViewById(R.id.temperature));
        assertEquals("3F 00 55, 3E 00 55", bridge.take(2));
        // Clicking group 1 off first makes group 1 the group that the night-mode button then acts
        // on, so its off command 3B is sent again before BB 00 55.
        assertEquals("3B 00 55", click(tab, R.id.imageButtonGroup1Off, 1));
        assertEquals("3B 00 55, BB 00 55", click(tab, R.id.button_nightmode, 2));
        assertNull(bridge.receive(300));
    }

    @Test
    public void presetsTabSendsDiscoNightWakeUpAndSleep() throws Exception {
        View tab = tab(3, PresetsFragment.class);
        // Switching group 1 on makes it the group for the disco buttons that follow.
        assertEquals("45 00", click(tab, R.id.imageButtonGroup1On, 1));
        int[] disco = {R.id.imageButtonDiscoMode1, R.id.imageButtonDiscoMode2, R.id.imageButtonDiscoMode3,
                R.id.imageButtonDiscoMode4, R.id.imageButtonDiscoMode5, R.id.imageButtonDiscoMode6,
                R.id.imageButtonDiscoMode7, R.id.imageButtonDiscoMode8, R.id.imageButtonDiscoMode9};
        // The number of trailing 4D 00 commands for each disco button: buttons 6 and 9 swap places
        // and send 9 and 6.
        int[] programs = {1, 2, 3, 4, 5, 9, 7, 8, 6};
        for (int i = 0; i < disco.length; i++) {
            // Every disco button sends the same four-command prefix first, so button 3 expects 4 +
            // 3 = 7 commands.
            StringBuilder expected = new StringBuilder("45 00, 40 40, 45 00, 4E 02");
            for (int n = 0; n < programs[i]; n++) expected.append(", 4D 00");
            assertEquals(expected.toString(), click(tab, disco[i], 4 + programs[i]));
        }
        assertEquals("44 00", click(tab, R.id.buttonDiscoFaster, 1));
        assertEquals("43 00", click(tab, R.id.buttonDiscoSlower, 1));

        assertEquals("47 00", click(tab, R.id.imageButtonGroup2On, 1));
        // Night mode for group 2 sends that group's off command, 48 00, then C8 00.
        assertEquals("48 00, C8 00", click(tab, R.id.buttonNightMode, 2));
        // The wake-up timer's first step goes to group 2 and starts a LightModeRunner thread,
        // which waits before each later step.
        assertEquals("47 00, 40 0B, 47 00, 4E 03", click(tab, R.id.buttonWakeUpTimer, 4));
        // each interrupted wait goes on to the next step; step 25 is the last
        Thread runner = null;
        // Keeps the last live LightModeRunner found, which is the one the wake-up button started.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof LightModeRunner && t.isAlive()) runner = t;
        }
        String step = null;
        // Twenty-four interrupts move the runner from step 2 to step 25, each sending four
        // commands; step 1 was already checked by the click, and only step 25's text is kept.
        for (int n = 2; n <= 25; n++) {
            runner.interrupt();
            step = bridge.take(4);
        }
        assertEquals("47 00, 40 7F, 47 00, 4E 1B", step);
        // One more interrupt after step 25 ends the thread, and the join waits for it for at most
        // 5000 ms.
        runner.interrupt();
        runner.join(5000);
        assertFalse(runner.isAlive());
        assertEquals("47 00, 40 85, 47 00, 4E 1A", click(tab, R.id.buttonSleepTimer, 4));
        assertEquals("48 00", click(tab, R.id.imageButtonGroup2Off, 1));
        assertNull(bridge.receive(300));
    }

    @Test
    public void fadeOnAndOffRampTheGroupsBrightness() throws Exception {
        // The activity is built only so that the services it starts are running; the fades are
        // then started directly through TaskService.
        Robolectric.buildActivity(MyActivity.class).setup();
        AndroidHost.runStartedServices();
        StringBuilder on = new StringBuilder("45 00, 4E 02");
        StringBuilder off = new StringBuilder("45 00");
        // The fade on sends 45 00, 4E 02, then a 45 00 and 4E pair for each b from 3 to 27 (hex
        // 1B): 2 + 25 × 2 = 52 commands.
        for (int b = 3; b <= 27; b++) on.append(String.format(", 45 00, 4E %02X", b));
        // The fade off counts b down from 26 to 2 after one 45 00, giving 1 + 50 = 51 commands;
        // the closing 46 00 makes 52.
        for (int b = 26; b >= 2; b--) off.append(String.format(", 45 00, 4E %02X", b));
        TaskService.startActionFadeOn(context, (byte) 0x45, 250);
        assertEquals(on.toString(), bridge.take(52));
        TaskService.startActionFadeOff(context, (byte) 0x45, 250);
        assertEquals(off + ", 46 00", bridge.take(52));
        assertNull(bridge.receive(300));
    }

    /**
     * Runs one step of a wake-up or sleep mode and returns the text of the next count commands it
     * sent.
     */
    private String ramp(Runnable step, int count) throws IOException {
        step.run();
        return bridge.take(count);
    }

    @Test
    public void wakeUpAndSleepStepsRampColourAndBrightnessAndSleepEndsOff() throws Exception {
        // One-item group lists, for groups 3 and 4.
        final List<TimerGroupItem> group3 = Collections.singletonList(new TimerGroupItem(1, 3));
        final List<TimerGroupItem> group4 = Collections.singletonList(new TimerGroupItem(1, 4));
        final AlarmController alarm = new AlarmController();
        final int id = bridge.wifiBridge.id;
        // Steps 13 and 25 of 25 are checked for wake-up and sleep; a sleep step at 25 sends only
        // the group's off command, which is 4A for group 3 and 4C for group 4.
        assertEquals("49 00, 40 BD, 49 00, 4E 0F", ramp(() -> LightModes.controllWakeup(context, 25, 13, group3), 4));
        assertEquals("49 00, 40 7F, 49 00, 4E 1B", ramp(() -> LightModes.controllWakeup(context, 25, 25, group3), 4));
        assertEquals("49 00, 40 C2, 49 00, 4E 0E", ramp(() -> LightModes.controllSleepMode(context, 25, 13, group3), 4));
        assertEquals("4A 00", ramp(() -> LightModes.controllSleepMode(context, 25, 25, group3), 1));
        // The AlarmController's step 1 sends the same 40 0B and 4E 03 as the presets tab's wake-up
        // timer, and its sleep step 1 matches that tab's sleep timer, both here on group 4.
        assertEquals("4B 00, 40 0B, 4B 00, 4E 03", ramp(() -> alarm.controllWakeup(context, 1, group4, id), 4));
        assertEquals("4B 00, 40 BD, 4B 00, 4E 0F", ramp(() -> alarm.controllWakeup(context, 13, group4, id), 4));
        assertEquals("4B 00, 40 7F, 4B 00, 4E 1B", ramp(() -> alarm.controllWakeup(context, 25, group4, id), 4));
        assertEquals("4B 00, 40 85, 4B 00, 4E 1A", ramp(() -> alarm.controllSleepMode(context, 1, group4, id), 4));
        assertEquals("4C 00", ramp(() -> alarm.controllSleepMode(context, 25, group4, id), 1));
    }

    @Test
    public void compatibilityByteOnlyForSelectedBridges() throws Exception {
        // Adds a second bridge row named unselected; reloadWifibridges makes CommunicationService
        // read the bridge rows again before the send.
        new WifiBridgeSQLiteHelper(context).addWifiBridge(
                new WifiBridge(0, "127.0.0.1", 9, "unselected", "", false, true, true, true));
        CommunicationService.reloadWifibridges(context);
        CommunicationService.sendMessage(context, (byte) 0x42);
        // The test bridge still receives the command in its two-byte form.
        assertEquals("42 00", bridge.take(1));
    }
}

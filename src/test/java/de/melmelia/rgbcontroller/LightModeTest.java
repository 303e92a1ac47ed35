/*
 * Robolectric tests of light modes and light shows. The first makes, edits and deletes a mode and
 * its steps through LightModeActivity and LightModeDetailsActivity, and checks the database after
 * each action. The second stores a looping mode directly, builds a show for one bridge group
 * through the light-show tab, runs and stops it, then checks the commands a TestBridge received
 * and the show's rows. The helpers turn steps and shows into short strings, so that each state is
 * checked with one assert.
 */
package de.melmelia.rgbcontroller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;
import de.melmelia.rgbcontroller.fragment.LightshowFragment;
import de.melmelia.rgbcontroller.lightmode.LightModeActivity;
import de.melmelia.rgbcontroller.lightmode.LightModeDetailsActivity;
import de.melmelia.rgbcontroller.lightmode.LightShowDetailsActivity;
import de.melmelia.rgbcontroller.lightmode.db.LightModeItemSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.db.LightModeSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.db.LightShowModeGroupSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.db.LightShowModeSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.db.LightShowSQLiteHelper;
import de.melmelia.rgbcontroller.lightmode.item.LightMode;
import de.melmelia.rgbcontroller.lightmode.item.LightModeStepItem;
import de.melmelia.rgbcontroller.lightmode.item.LightShow;
import de.melmelia.rgbcontroller.lightmode.item.LightShowMode;
import de.melmelia.rgbcontroller.lightmode.item.LightShowModeGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LightModeTest {

    @Test
    public void lightModeIsMadeEditedAndDeleted() {
        LightModeSQLiteHelper modes = new LightModeSQLiteHelper(RuntimeEnvironment.getApplication());
        // The add button stores a new mode and starts the details screen; the intent it started is
        // used below to build that activity.
        ActivityController<LightModeActivity> list = Robolectric.buildActivity(LightModeActivity.class).setup();
        list.get().findViewById(R.id.lightmode_add).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(1, modes.getLightModes().size());
        // The list is paused and stopped as if covered by the details screen, and restarted later
        // so that it reloads.
        list.pause().stop();

        ActivityController<LightModeDetailsActivity> details = Robolectric.buildActivity(LightModeDetailsActivity.class, intent).setup();
        LightModeDetailsActivity d = details.get();
        ((EditText) d.findViewById(R.id.editText_name)).setText("Wake");
        // Sets the loop flag, which is checked on the stored mode once back has been pressed.
        d.findViewById(R.id.checkBox_loop).performClick();
        d.findViewById(R.id.lightmode_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ColorPicker) dialog.findViewById(R.id.colorpicker)).setColor(Color.RED);
        ((EditText) dialog.findViewById(R.id.editText_wait_time)).setText("90");
        ((EditText) dialog.findViewById(R.id.editText_fade_time)).setText("2");
        ((Spinner) dialog.findViewById(R.id.spinner_fade_time)).setSelection(1);
        // The first step is red, with wait 90 at spinner position 0 and fade 2 at spinner position
        // 1.
        ok(dialog);
        d.findViewById(R.id.lightmode_add).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The second step is off, with a wait of 5.
        dialog.findViewById(R.id.checkBox_off).performClick();
        ((EditText) dialog.findViewById(R.id.editText_wait_time)).setText("5");
        ok(dialog);
        int id = modes.getLightModes().get(0).id;
        assertEquals(1, modes.getLightMode(id).firstStep.id);
        // Each step reads as id>nextid, then colour, off or white, brightness, wait and fade. Step
        // 1 points to 2 and step 2 ends the chain with 0. A fade of 2 at spinner position 1 was
        // stored as 120s, so that position counts 60 per unit.
        assertEquals("[1>2 FFFF0000 255 90s 120s, 2>0 off 0 5s 0s]", steps(id));
        ListView stepList = (ListView) d.findViewById(R.id.lightmodeitems_list);
        // One list row for each stored step.
        assertEquals(2, stepList.getChildCount());

        // Clicking a row reopens the dialog filled from the stored step: the wait shows as 90 at
        // position 0, and 120s shows back as 2 at position 1.
        stepList.performItemClick(stepList.getChildAt(0), 0, 1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText fade = (EditText) dialog.findViewById(R.id.editText_fade_time);
        assertEquals("90 0 2 1", ((EditText) dialog.findViewById(R.id.editText_wait_time)).getText() + " "
                + ((Spinner) dialog.findViewById(R.id.spinner_wait_time)).getSelectedItemPosition() + " " + fade.getText() + " "
                + ((Spinner) dialog.findViewById(R.id.spinner_fade_time)).getSelectedItemPosition());
        fade.setText("1");
        // White replaces the colour, and the new fade of 1 at position 1 is stored as 60s.
        dialog.findViewById(R.id.checkBox_white).performClick();
        ok(dialog);
        assertEquals("[1>2 white 255 90s 60s, 2>0 off 0 5s 0s]", steps(id));

        // A long click opens the row's menu, and the delete item is handed to the activity
        // directly.
        stepList.getChildAt(0).performLongClick();
        d.onMenuItemClick(new RoboMenuItem(R.id.menu_delete));
        idle();
        assertEquals("[2>0 off 0 5s 0s]", steps(id));
        // With step 1 gone, step 2 becomes the mode's first step.
        assertEquals(2, modes.getLightMode(id).firstStep.id);
        assertEquals(1, stepList.getChildCount());

        d.onBackPressed();
        details.pause().stop().destroy();
        // Restarting and resuming the list makes it reload from the database, so the name and loop
        // flag set in the details screen show up here.
        list.restart().resume();
        idle();
        assertEquals("Wake", modes.getLightMode(id).name);
        assertTrue(modes.getLightMode(id).loop);
        ListView modeList = (ListView) list.get().findViewById(R.id.lightmode_list);
        assertEquals("Wake", ((TextView) modeList.getChildAt(0).findViewById(R.id.textView_name)).getText().toString());

        modeList.getChildAt(0).performLongClick();
        list.get().onMenuItemClick(new RoboMenuItem(R.id.menu_delete));
        idle();
        assertTrue(modes.getLightModes().isEmpty());
        // Deleting the mode also removes its steps.
        assertEquals("[]", steps(id));
        assertEquals(0, modeList.getChildCount());
    }

    @Test
    public void lightShowRunsOnItsGroupUntilStopped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestBridge bridge = new TestBridge();
        LightModeSQLiteHelper modes = new LightModeSQLiteHelper(context);
        LightMode mode = new LightMode();
        mode.name = "Party";
        mode.loop = true;
        mode.id = modes.addLightMode(mode);
        // off fades in to blue, blue, white fades to blue (its hue falls through 0), blue
        int white = step(mode.id, step(mode.id, 0, Color.BLUE, 255, 0, 0, false, false), 0, 100, 0, 1, true, false);
        int blue = step(mode.id, white, Color.BLUE, 255, 0, 0, false, false);
        mode.firstStep = new LightModeItemSQLiteHelper(context).getLightModeStepItem(step(mode.id, blue, 0, 0, 3, 1, false, true));
        // firstStep is set after every step exists, then written with updateLightMode.
        modes.updateLightMode(mode);

        AndroidHost.pointWifiAtThisMachine();
        ActivityController<MyActivity> main = Robolectric.buildActivity(MyActivity.class).setup();
        AndroidHost.runStartedServices();
        // the discovery's end gives the bridges their groups
        AndroidHost.awaitDiscovery();
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(4);
        idle();
        LightshowFragment tab = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof LightshowFragment) tab = (LightshowFragment) f;
        }
        ListView shows = (ListView) tab.getView().findViewById(R.id.listView_lightmodes);
        // Adding a show starts LightShowDetailsActivity, which is built below from the started
        // intent.
        tab.getView().findViewById(R.id.lightmode_add).performClick();
        ActivityController<LightShowDetailsActivity> details = Robolectric.buildActivity(LightShowDetailsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        ((EditText) details.get().findViewById(R.id.editText_name)).setText("Show");
        details.get().findViewById(R.id.lightmode_add).performClick();
        // Two targets are added, so that after deleting the first, one row is left to set up.
        details.get().findViewById(R.id.lightmode_add).performClick();
        idle();
        ListView targets = (ListView) details.get().findViewById(R.id.listView_lightShowTarget);
        targets.getChildAt(0).findViewById(R.id.imageButton_delete).performClick();
        idle();
        assertEquals(1, targets.getChildCount());
        View target = targets.getChildAt(0);
        // Clicking a target's header opens its list of bridge groups.
        target.findViewById(R.id.linearLayout_header).performClick();
        idle();
        ListView groups = (ListView) target.findViewById(R.id.listView_groups);
        for (int i = 0; i < groups.getCount(); i++) {
            WifiBridgeGroup group = (WifiBridgeGroup) groups.getAdapter().getItem(i);
            // Only the test bridge's group 1 gets ticked.
            if (group.wifibridgeId == bridge.wifiBridge.id && group.group == 1) {
                // the group's row is taken from another group's row, as when the list scrolls
                View row = groups.getAdapter().getView(i, groups.getChildAt((i + 1) % groups.getCount()), groups);
                row.findViewById(R.id.checkBox).performClick();
            }
        }
        // Pressing back and tearing the screen down come before the rows are read, and the asserts
        // below show the show stored by then.
        details.get().onBackPressed();
        details.pause().stop().destroy();
        idle();
        int id = shown(shows).id;
        // The show's text gives its name, each target's light mode name, and that target's bridge
        // and group.
        assertEquals("Show: Party " + bridge.wifiBridge.id + "/1", show(id));

        // Clicking the show's row starts it, and the next 52 commands are taken.
        shows.performItemClick(shows.getChildAt(0), 0, id);
        String commands = bridge.take(52);
        // Only the colour commands are compared: runs of 06, with the five rising values of the
        // white step's fade between them.
        assertEquals("06 06 06 06 06 06 86 9F B9 D2 EC 06", colors(commands));
        // The run begins and ends with 46 00, the command the control tab test expects from group
        // 1's off button.
        assertTrue(commands.startsWith("46 00, 45 00, 40 06, 45 00, 4E 02") && commands.endsWith("45 00, 40 06, 45 00, 4E 1B, 46 00"));
        assertTrue(shown(shows).isRunning);
        assertEquals("Show running: Party " + bridge.wifiBridge.id + "/1", show(id));
        // A second click on the running show stops it; each LightShowModeRunner thread must end
        // within 10000 ms.
        shows.performItemClick(shows.getChildAt(0), 0, id);
        AndroidHost.runStartedServices();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("LightShowModeRunner".equals(t.getClass().getSimpleName())) {
                t.join(10000);
                assertFalse(t.isAlive());
            }
        }
        AndroidHost.runStartedServices();
        // Nothing is sent after the stop.
        assertNull(bridge.receive(500));
        assertEquals("Show: Party " + bridge.wifiBridge.id + "/1", show(id));
        assertFalse(shown(shows).isRunning);

        // The target's id is read before the delete, to check afterwards that its group rows went
        // with the show.
        int targetId = new LightShowModeSQLiteHelper(context).getLightShowModes(id).get(0).id;
        shows.getChildAt(0).performLongClick();
        tab.onMenuItemClick(new RoboMenuItem(R.id.menu_delete));
        assertEquals("null", show(id));
        assertTrue(new LightShowModeGroupSQLiteHelper(context).getLightShowModeGroups(targetId).isEmpty());
        // After the delete, the list's first item has id -1.
        assertEquals(-1, shown(shows).id);
        main.pause().stop().destroy();
        // the tab's receivers left with its view
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("loadList"));
        bridge.close();
    }

    /**
     * Runs the work queued on the main looper, such as posted list refreshes.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the dialog's positive button, then runs the work it posted.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Formats a mode's stored steps as short strings, in the order the helper returns them, for
     * example 2>0 off 0 5s 0s.
     */
    private static String steps(int mode) {
        List<String> rows = new ArrayList<>();
        for (LightModeStepItem s : new LightModeItemSQLiteHelper(RuntimeEnvironment.getApplication()).getLightModeStepItemByLightmode(mode)) {
            rows.add(s.id + ">" + s.nextid + (s.off ? " off " : s.white ? " white " : String.format(" %08X ", s.color))
                    + s.brightness + " " + s.wait_time + "s " + s.fade_time + "s");
        }
        return rows.toString();
    }

    /**
     * Stores one step of the given mode and returns the id that addLightModeStepItem gives it.
     */
    private static int step(int mode, int next, int color, int brightness, int wait, int fade, boolean white, boolean off) {
        LightModeStepItem step = new LightModeStepItem();
        step.lightmode_id = mode;
        step.nextid = next;
        step.color = color;
        step.brightness = brightness;
        step.wait_time = wait;
        step.fade_time = fade;
        step.white = white;
        step.off = off;
        return new LightModeItemSQLiteHelper(RuntimeEnvironment.getApplication()).addLightModeStepItem(step);
    }

    /** The colours the commands set, e.g. "B0 06". */
    private static String colors(String commands) {
        // Keeps the commands that start with 40 and returns their second byte, joined by spaces.
        return Arrays.stream(commands.split(", ")).filter(c -> c.startsWith("40 ")).map(c -> c.substring(3)).collect(Collectors.joining(" "));
    }

    private static LightShow shown(ListView shows) {
        // The test keeps a single show, so the adapter's first item is that show.
        return (LightShow) shows.getAdapter().getItem(0);
    }

    /** The show's row, its targets' light modes and their bridge groups. */
    private static String show(int id) {
        Context context = RuntimeEnvironment.getApplication();
        LightShow show = new LightShowSQLiteHelper(context).getLightShow(id);
        // A deleted show reads as the text null.
        if (show == null) return "null";
        StringBuilder text = new StringBuilder(show.name + (show.isRunning ? " running:" : ":"));
        for (LightShowMode target : new LightShowModeSQLiteHelper(context).getLightShowModes(id)) {
            text.append(" ").append(target.lightMode.name);
            for (LightShowModeGroup group : new LightShowModeGroupSQLiteHelper(context).getLightShowModeGroups(target.id)) {
                text.append(" ").append(group.wifiBridgeGroup.wifibridgeId).append("/").append(group.wifiBridgeGroup.group);
            }
        }
        return text.toString();
    }
}

/*
 * Robolectric tests that drive the app's home-screen widgets through their inflated views and
 * check the UDP bytes that a local TestBridge receives. The group test runs the widget's
 * configuration activity and dialog, checks the stored preferences and the group labels, presses
 * every button, and then deletes the bridge to show that the widget stops sending. The preset test
 * presses colour and brightness buttons in a fixed sequence, and each expectation depends on the
 * presses before it. The press helper ties the three steps together: click the button, run the
 * started services, then read the bridge.
 */
package de.melmelia.rgbcontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;
import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;
import de.melmelia.rgbcontroller.database.WifibridgeGroupSQLiteHelper;
import de.melmelia.rgbcontroller.widget.GroupAppWidgetConfigurationActivity;
import de.melmelia.rgbcontroller.widget.GroupAppWidgetProvider;
import de.melmelia.rgbcontroller.widget.MainAppWidgetProvider;
import de.melmelia.rgbcontroller.widget.PresetAppWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Robolectric builds a fresh application and test instance for each test, so these fields and
     * any stored preferences do not carry over between tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /**
     * The click only starts a service, so the services must be run before anything reaches the
     * bridge. The result is the text the bridge received, and null when nothing arrived within the
     * wait; the deleted-bridge check relies on that null.
     */
    private static String press(View widget, int button, TestBridge bridge) throws Exception {
        widget.findViewById(button).performClick();
        AndroidHost.runStartedServices();
        return bridge.receive(3000);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void groupWidgetConfiguredWithABridgeSwitchesItsGroupsAndShowsTheirNames() throws Exception {
        // The bridge named other is never chosen in the dialog, so it catches any stray packet
        // sent after the configured bridge is deleted.
        try (TestBridge other = new TestBridge(); TestBridge bridge = new TestBridge()) {
            WifibridgeGroupSQLiteHelper groups = new WifibridgeGroupSQLiteHelper(context);
            // Only groups 1 and 3 get names; the label assertion below expects slots 2 and 4 to
            // show their plain numbers.
            groups.addWifiBridgeGroup(new WifiBridgeGroup(bridge.wifiBridge.id, 1, "Kitchen"));
            groups.addWifiBridgeGroup(new WifiBridgeGroup(bridge.wifiBridge.id, 3, "Hall"));
            int id = widgets.createWidget(GroupAppWidgetProvider.class, R.layout.group_app_widget);

            Activity configuration = Robolectric.buildActivity(GroupAppWidgetConfigurationActivity.class,
                    new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's list rows exist only after the main looper runs its pending work.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) dialog.findViewById(R.id.list_group_app_widget_configure);
            // Row 1 must belong to bridge rather than other; the preference check below, which
            // expects bridge's id, confirms this.
            list.getChildAt(1).findViewById(R.id.checkBox_drawer_list_item_device).performClick();
            AndroidHost.runStartedServices();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(configuration.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
            SharedPreferences prefs = context.getSharedPreferences(MainAppWidgetProvider.PREFS_WIDGETS, Context.MODE_PRIVATE);
            // One bridge was ticked, so the count is 1, and bridge slots are numbered from 1,
            // hence the _1 key.
            assertEquals(1, prefs.getInt(MainAppWidgetProvider.PRESET_WIDGED_ID_CNT_ + id, 0));
            assertEquals(bridge.wifiBridge.id, prefs.getInt(MainAppWidgetProvider.PRESET_WIDGED_ID_WIFIBRIDGE_ID_ + id + "_1", 0));

            View widget = widgets.getViewFor(id);
            assertEquals("Kitchen 2 Hall 4", text(widget, R.id.textViewGroup1) + " " + text(widget, R.id.textViewGroup2)
                    + " " + text(widget, R.id.textViewGroup3) + " " + text(widget, R.id.textViewGroup4));
            int[] buttons = {R.id.button_all_on, R.id.button_all_off, R.id.button_group1_on, R.id.button_group1_off,
                    R.id.button_group2_on, R.id.button_group2_off, R.id.button_group3_on, R.id.button_group3_off,
                    R.id.button_group4_on, R.id.button_group4_off};
            // Each entry pairs by position with buttons, so the first button must send 42 00 and
            // the last 4C 00; every command's second byte is expected to be 00.
            String[] bytes = {"42", "41", "45", "46", "47", "48", "49", "4A", "4B", "4C"};
            for (int i = 0; i < buttons.length; i++) {
                assertEquals(bytes[i] + " 00", press(widget, buttons[i], bridge));
            }
            // a bridge deleted in the app is passed over by the widget
            new WifiBridgeSQLiteHelper(context).deleteWifiBridge(bridge.wifiBridge);
            assertNull(press(widget, R.id.button_all_on, other));
            // A second short wait catches a late packet that could arrive after press had already
            // returned null.
            assertNull(other.receive(300));
        }
    }

    @Test
    public void presetWidgetSendsColourAndStepsBrightnessFromTheStoredValue() throws Exception {
        try (TestBridge bridge = new TestBridge()) {
            View widget = widgets.getViewFor(widgets.createWidget(PresetAppWidget.class, R.layout.preset_app_widget));
            assertEquals("40 B0", press(widget, R.id.imageButton_preset_red, bridge));
            // The second byte is remembered between presses: up after red gives 1B, and each down
            // or up moves it by one. After violet, though, down gives 1A rather than 19, so the
            // colour press changes the value that the next step starts from.
            assertEquals("4E 1B", press(widget, R.id.imageButton_preset_brightness_up, bridge));
            assertEquals("4E 1A", press(widget, R.id.imageButton_preset_brightness_down, bridge));
            assertEquals("4E 19", press(widget, R.id.imageButton_preset_brightness_down, bridge));
            assertEquals("4E 1A", press(widget, R.id.imageButton_preset_brightness_up, bridge));
            assertEquals("40 F8", press(widget, R.id.imageButton_preset_violett, bridge));
            assertEquals("4E 1A", press(widget, R.id.imageButton_preset_brightness_down, bridge));
        }
    }
}

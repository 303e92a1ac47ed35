/*
 * Robolectric tests that drive MyActivity through its tab strip, navigation drawer, dialogs and
 * device rows. They check the results in the app's SQLite helpers, in toasts and started intents,
 * and in UDP packets. Those packets arrive at TestBridge sockets or at a loopback socket bound to
 * the discovery port 48899. Each test launches the activity through start(), which records the
 * controller so that stopActivities can tear it down afterwards. Helpers that click or notify
 * observers then call AndroidHost.runStartedServices, so the services the app started run before
 * the test asserts on their effects.
 */
package de.melmelia.rgbcontroller;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.melmelia.rgbcontroller.adapter.NavigationItem;
import de.melmelia.rgbcontroller.adapter.NavigationItemDevice;
import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;
import de.melmelia.rgbcontroller.adapter.WifiBridgeListAdapter;
import de.melmelia.rgbcontroller.adapter.WifibridgeChangeObserver;
import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;
import de.melmelia.rgbcontroller.database.WifibridgeGroupSQLiteHelper;
import de.melmelia.rgbcontroller.donate.DonationActivity;
import de.melmelia.rgbcontroller.network.WifiBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    /**
     * Every controller built by start() in the current test, kept so that each one can be torn
     * down after the test, including a second launch within the same test.
     */
    private final List<ActivityController<MyActivity>> started = new ArrayList<>();
    /**
     * The activity from the latest start() call. Every view helper below reads from it, so start()
     * must run before any of them.
     */
    private MyActivity activity;

    @After
    public void stopActivities() {
        for (ActivityController<MyActivity> controller : started) {
            // Runs the lifecycle down in Android's order. Pausing first takes the activity out of
            // the static WifibridgeChangeObserver, so a later test's notifications don't reach it.
            controller.pause().stop().destroy();
        }
    }

    private MyActivity start() {
        // setup() takes the activity through create, start and resume, so its views, drawer and
        // launch dialogs exist when this returns.
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        started.add(controller);
        // Lets any service the activity started at launch, such as bridge discovery, do its work
        // before the test inspects anything.
        AndroidHost.runStartedServices();
        // Overwrites the field, so after a second start() every helper reads the newest activity.
        return activity = controller.get();
    }

    private void bridgeChange() {
        // The observer is a shared singleton, so this reaches every activity still registered with
        // it and makes the drawer reload its bridges.
        WifibridgeChangeObserver.getInstance().notifyObservers();
        AndroidHost.runStartedServices();
    }

    private ListView drawer() {
        return (ListView) activity.findViewById(R.id.left_drawer);
    }

    private List<String> drawerTexts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawer().getCount(); i++) {
            // Every drawer entry is read as a NavigationItem, and its text is the label the user
            // sees.
            texts.add(((NavigationItem) drawer().getItemAtPosition(i)).text);
        }
        return texts;
    }

    private List<String> strings(int... ids) {
        List<String> strings = new ArrayList<>();
        for (int id : ids) {
            // Resolves through the activity, so the expected texts use the same resources and
            // locale as the UI being compared.
            strings.add(activity.getString(id));
        }
        return strings;
    }

    private void clickDrawer(int textId) {
        // This is the adapter position of the label. indexOf gives -1 when no entry has that text.
        int position = drawerTexts().indexOf(activity.getString(textId));
        // ListView only keeps views for the visible rows, so the child index is the position minus
        // the first visible position. With nothing scrolled, position 2 is child 2. The position
        // is also passed as the row id.
        drawer().performItemClick(drawer().getChildAt(position - drawer().getFirstVisiblePosition()), position, position);
        AndroidHost.runStartedServices();
    }

    private View deviceRow(int bridgeId) {
        // The loop has no end condition, so the caller must pass the id of a bridge whose device
        // row is in the drawer.
        for (int i = 0; ; i++) {
            Object item = drawer().getItemAtPosition(i);
            if (item instanceof NavigationItemDevice && ((NavigationItemDevice) item).device.id == bridgeId) {
                return drawer().getChildAt(i - drawer().getFirstVisiblePosition());
            }
        }
    }

    private List<String> groups(int bridgeId) {
        List<String> groups = new ArrayList<>();
        for (WifiBridgeGroup group : new WifibridgeGroupSQLiteHelper(activity).getAllGroupsByWifibridge(bridgeId)) {
            // Builds entries such as "1=G1", in the same form the tests use for their expected
            // group lists.
            groups.add(group.group + "=" + group.name);
        }
        return groups;
    }

    private DatagramSocket discoveryPort() throws Exception {
        // Binds the loopback discovery port so the test can stand in for a bridge. The discovery
        // tests call AndroidHost.pointWifiAtThisMachine before start(), so the app's requests come
        // here.
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 48899));
        // A missing discovery request fails the test with SocketTimeoutException after 5 s instead
        // of blocking forever.
        socket.setSoTimeout(5000);
        return socket;
    }

    private String receive(DatagramSocket socket, DatagramPacket packet) throws Exception {
        socket.receive(packet);
        // Only the received length is decoded, so stale bytes in the reused 64-byte buffer never
        // leak into the text.
        return new String(packet.getData(), 0, packet.getLength());
    }

    private void clickButton(AlertDialog dialog, int which) {
        // which is one of AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
        dialog.getButton(which).performClick();
        AndroidHost.runStartedServices();
    }

    private EditText setText(AlertDialog dialog, int id, String text) {
        EditText editText = (EditText) dialog.findViewById(id);
        editText.setText(text);
        return editText;
    }

    private void allOn() {
        // Each TestBridge then shows which commands this button sent and to which bridge.
        activity.findViewById(R.id.imageButtonAllOn).performClick();
        AndroidHost.runStartedServices();
    }

    @Test
    public void startShowsTabsDrawerAndDonateDialogOnce() throws Exception {
        start();
        // The first child of sliding_tabs is the strip that holds one TextView per tab, in display
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertEquals(strings(R.string.tab_control, R.string.tab_white, R.string.tab_alarm, R.string.tab_preset, R.string.tab_lightshow), tabs);

        try (TestBridge bridge = new TestBridge()) {
            bridgeChange();
            List<String> entries = strings(R.string.devices_header, R.string.navigation_add_device, R.string.navigation_create_lightmode,
                    R.string.donate_title, R.string.setting_title, R.string.about_title);
            // TestBridge stores its bridge with an empty name. The drawer therefore labels it by
            // IP, right after the devices header.
            entries.add(1, "127.0.0.1");
            assertEquals(entries, drawerTexts());
        }

        // The donate prompt appears on the first launch, so it is the latest alert dialog here.
        AlertDialog donate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(donate.isShowing());
        clickButton(donate, AlertDialog.BUTTON_POSITIVE);
        // Robolectric only records the intent, so the test checks which activity it names.
        assertEquals(DonationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        start();
        // The second launch shows no new dialog, so the latest dialog is still the same instance.
        assertSame(donate, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void discoveryReplyBecomesSelectedBridgeWithGroups() throws Exception {
        AndroidHost.pointWifiAtThisMachine();
        try (DatagramSocket socket = discoveryPort()) {
            start();
            DatagramPacket request = new DatagramPacket(new byte[64], 64);
            // A discovery request must arrive before the reply can be addressed. The reply goes
            // back to the request's own source address and port.
            assertEquals("Link_Wi-Fi", receive(socket, request));
            // The reply is a comma-separated IP and MAC with a trailing comma. The MAC becomes the
            // key the bridge is looked up by below.
            byte[] reply = "127.0.0.1,ACCF23AB0001,".getBytes();
            socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            // Waits for the app to finish handling the reply before the socket closes and the
            // database is read.
            AndroidHost.awaitDiscovery();
        }
        WifiBridge bridge = new WifiBridgeSQLiteHelper(activity).getWifiBridgeByMac("ACCF23AB0001");
        assertEquals("127.0.0.1", bridge.ip_address);
        assertTrue(bridge.active && bridge.selected && !bridge.manual);
        // A discovered bridge gets groups 1 to 4, each named by its number.
        assertEquals(Arrays.asList("1=1", "2=2", "3=3", "4=4"), groups(bridge.id));
        assertEquals("127.0.0.1", drawerTexts().get(1));
        assertEquals(activity.getString(R.string.wifi_bridge_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void discoveryWithoutReplyRetriesAndShowsNotFound() throws Exception {
        AndroidHost.pointWifiAtThisMachine();
        try (DatagramSocket socket = discoveryPort()) {
            start();
            // Three requests reach the port and none is answered, which exercises the retries
            // before the app gives up.
            for (int i = 0; i < 3; i++) {
                assertEquals("Link_Wi-Fi", receive(socket, new DatagramPacket(new byte[64], 64)));
            }
            AndroidHost.awaitDiscovery();
        }
        // An unanswered discovery stores no bridge.
        assertTrue(new WifiBridgeSQLiteHelper(activity).getAllWifiBridge().isEmpty());
        assertEquals(activity.getString(R.string.wifi_bridge_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addDeviceRefusesBadPortOrHost() {
        start();
        bridgeChange();
        String badPort = activity.getString(R.string.dialog_alert_no_valid_port);
        String badHost = activity.getString(R.string.dialog_alert_no_valid_address);
        // Each row holds the port text, the host text, the expected port error and the expected
        // host error, where null means no error. "88a" is not a number. An empty host and "no
        // host!" are refused.
        String[][] cases = {{"88a", "127.0.0.1", badPort, null}, {"8899", "", null, badHost}, {"8899", "no host!", null, badHost}};
        for (String[] input : cases) {
            clickDrawer(R.string.navigation_add_device);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText port = setText(dialog, R.id.editText_port, input[0]);
            EditText host = setText(dialog, R.id.editText_host_name, input[1]);
            clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals(input[2], port.getError() == null ? null : port.getError().toString());
            assertEquals(input[3], host.getError() == null ? null : host.getError().toString());
            // Invalid input keeps the dialog open. The negative button then closes it, so the next
            // case opens a fresh one.
            assertTrue(dialog.isShowing());
            clickButton(dialog, AlertDialog.BUTTON_NEGATIVE);
        }
        assertTrue(new WifiBridgeSQLiteHelper(activity).getAllWifiBridge().isEmpty());
    }

    @Test
    public void deviceCheckboxSelectsBridgeAndSettingsSaveOrDelete() throws Exception {
        // TestBridge stores both bridges as selected. Clicking b's checkbox deselects b, so all-on
        // should reach a within 3 s and nothing should reach b within 500 ms.
        try (TestBridge a = new TestBridge(); TestBridge b = new TestBridge()) {
            start();
            bridgeChange();
            deviceRow(b.wifiBridge.id).findViewById(R.id.checkBox_drawer_list_item_device).performClick();
            allOn();
            assertEquals("42 00", a.receive(3000));
            assertNull(b.receive(500));

            // The image button on a device row opens that bridge's settings dialog.
            deviceRow(a.wifiBridge.id).findViewById(R.id.drawer_list_item_device_image_button).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            setText(dialog, R.id.editText_wifibridge_settings_dialog_name, "Hall");
            setText(dialog, R.id.editText_host_name, "127.0.0.1");
            // bridge a now points at b's socket
            setText(dialog, R.id.editText_port, "" + b.wifiBridge.port);
            ((CheckBox) dialog.findViewById(R.id.checkBox_wifibridge_settings_dialog_compatibility_2)).setChecked(true);
            setText(dialog, R.id.editText_wifibridge_settings_dialog_group1, "G1");
            setText(dialog, R.id.editText_wifibridge_settings_dialog_group2, "G2");
            setText(dialog, R.id.editText_wifibridge_settings_dialog_group3, "G3");
            setText(dialog, R.id.editText_wifibridge_settings_dialog_group4, "G4");
            // Valid settings close the dialog and write the name, address, port, compatibility
            // flag and the four group names.
            clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
            assertFalse(dialog.isShowing());
            WifiBridge saved = new WifiBridgeSQLiteHelper(activity).getWifiBridgeById(a.wifiBridge.id);
            assertEquals("Hall 127.0.0.1:" + b.wifiBridge.port + " true", saved.name + " " + saved.ip_address + ":" + saved.port + " " + saved.compatibillity_mode_2);
            assertEquals(Arrays.asList("1=G1", "2=G2", "3=G3", "4=G4"), groups(saved.id));
            allOn();
            // Bridge a now sends to b's socket. With compatibility mode 2 on, the same all-on
            // command arrives with a third byte.
            assertEquals("42 00 55", b.receive(3000));

            deviceRow(a.wifiBridge.id).findViewById(R.id.drawer_list_item_device_image_button).performClick();
            // The neutral button deletes bridge a.
            clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
            assertNull(new WifiBridgeSQLiteHelper(activity).getWifiBridgeById(a.wifiBridge.id));
            // Only b is left, so its row is at 1 and "add device" moves up to 2.
            assertEquals("127.0.0.1", drawerTexts().get(1));
            assertEquals(activity.getString(R.string.navigation_add_device), drawerTexts().get(2));
            allOn();
            // Bridge a is gone and b is still deselected, so all-on sends nothing to b's port.
            assertNull(b.receive(500));

            // a bridge list row taken for another bridge acts on that bridge
            WifiBridgeListAdapter rows = new WifiBridgeListAdapter(activity);
            rows.setList(Arrays.asList(a.wifiBridge, b.wifiBridge));
            // The row view built for position 0 is passed back as convertView for position 1.
            // Clicking its checkbox must toggle b, not a: b goes from true to false while a stays
            // true.
            rows.getView(1, rows.getView(0, null, null), null).findViewById(R.id.checkBox).performClick();
            assertEquals("true false", a.wifiBridge.selected + " " + b.wifiBridge.selected);
        }
    }

    @Test
    public void addDeviceStoresManualBridge() {
        start();
        bridgeChange();
        clickDrawer(R.string.navigation_add_device);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        setText(dialog, R.id.editText_name, "Kitchen");
        setText(dialog, R.id.editText_host_name, "127.0.0.1");
        setText(dialog, R.id.editText_port, "5987");
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        WifiBridge bridge = new WifiBridgeSQLiteHelper(activity).getAllWifiBridge().get(0);
        // A bridge added by hand is stored with the manual flag and the typed name, host and port.
        assertEquals("Kitchen 127.0.0.1:5987 manual", bridge.name + " " + bridge.ip_address + ":" + bridge.port + (bridge.manual ? " manual" : ""));
        // With a name set, the drawer shows the name instead of the IP.
        assertEquals("Kitchen", drawerTexts().get(1));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        start();
        bridgeChange();
        clickDrawer(R.string.about_title);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the intent from the drawer click without launching it. Building
        // AboutActivity from that intent is what shows its screen.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The first child of the content frame is the text with the app's name and version.
        ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
        assertEquals("RGB Controller 2.3", ((TextView) content.getChildAt(0)).getText().toString());
    }
}

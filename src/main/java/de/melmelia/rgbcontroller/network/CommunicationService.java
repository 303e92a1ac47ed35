/*
 * Queues lamp commands and bridge lookups onto a background worker: each static starter packs an
 * action string and positional extras into an Intent and starts this service, and onHandleIntent
 * later unpacks them on the IntentService worker thread and forwards them to the shared
 * CommunicationController singleton. Intents are handled one at a time in the order they arrive.
 * Before dispatching, every non-null intent points the controller at this service's context,
 * WifiManager and listener. Controller callbacks therefore land in onDevicesDiscovered, which
 * broadcasts NOTIFICATION with no extras.
 */
package de.melmelia.rgbcontroller.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CommunicationService extends IntentService implements CommunicationController.CommunicationListener {
    /**
     * Each starter below sets one of these action strings, and onHandleIntent picks its branch by
     * comparing them with equals, so a starter and its branch must use the same constant.
     */
    private static final String ACTION_SENDCOLOR_1 = "de.melmelia.rgbcontroller.network.action.SENDCOLOR_1";
    private static final String ACTION_SENDCOLOR_3 = "de.melmelia.rgbcontroller.network.action.SENDCOLOR_3";
    private static final String ACTION_SENDCOLOR_4 = "de.melmelia.rgbcontroller.network.action.SENDCOLOR_4";

    /**
     * Both sendBrightness overloads share this action; the handler tells them apart only by
     * whether PARAM2 was written, since a missing group reads as 0.
     */
    private static final String ACTION_SENDBRIGHTNESS = "de.melmelia.rgbcontroller.network.action.SENDBRIGHTNESS";
    /**
     * Shared by both sendGroupOnOrOff overloads; when the bridge id in PARAM3 is absent, the
     * handler reads bridge 0.
     */
    private static final String ACTION_SENDGROUPONOROFF = "de.melmelia.rgbcontroller.network.action.SENDGROUPONOROFF";
    private static final String ACTION_SENDWHITE = "de.melmelia.rgbcontroller.network.action.SENDBWHITE";
    private static final String ACTION_SENDWHITE_2 = "de.melmelia.rgbcontroller.network.action.SENDBWHITE_2";
    private static final String ACTION_SENDWHITE_3 = "de.melmelia.rgbcontroller.network.action.SENDBWHITE_3";
    private static final String ACTION_NIGHTMODE = "de.melmelia.rgbcontroller.network.action.NIGHTMODE";
    private static final String ACTION_DISCO_2 = "de.melmelia.rgbcontroller.network.action.DISCOMODE_2";
    private static final String ACTION_DISCO_3 = "de.melmelia.rgbcontroller.network.action.DISCOMODE_3";
    private static final String ACTION_DISCO_FASTER = "de.melmelia.rgbcontroller.network.action.DISCOMODE_FASTER";
    private static final String ACTION_DISCO_SLOWER = "de.melmelia.rgbcontroller.network.action.DISCOMODE_SLOWER";
    private static final String ACTION_SENDMESSAGE_1 = "de.melmelia.rgbcontroller.network.action.SENDMESSAGE_1";
    private static final String ACTION_SENDMESSAGE_2 = "de.melmelia.rgbcontroller.network.action.SENDMESSAGE_2";
    private static final String ACTION_SENDWHITE_BULB_MESSAGE = "de.melmelia.rgbcontroller.network.action.SENDBWHITEBULBMESSAGE";
    private static final String ACTION_SENDWHITE_BULB_NIGHTMODE = "de.melmelia.rgbcontroller.network.action.SENDBWHITEBULBNIGHTMODE";
    private static final String ACTION_FINDWIFIBRIDGE = "de.melmelia.rgbcontroller.network.action.FINDWIFIBRIDGE";
    private static final String ACTION_GETWIFIBRIDGE = "de.melmelia.rgbcontroller.network.action.GETWIFIBRIDGE";
    private static final String ACTION_RELOADWIFIBRIDGES = "de.melmelia.rgbcontroller.network.action.LOADWIFIBRIDGES";

    /**
     * The four extra keys are positional slots whose type and meaning depend on the action, for
     * example PARAM1 is a byte color for SENDCOLOR_1 but an int bridge id for SENDCOLOR_4. Reading
     * an extra with a getter of a different type than it was written with returns the default, so
     * the writer and the reader of each action must agree.
     */
    private static final String EXTRA_PARAM1= "de.melmelia.rgbcontroller.network.extra.PARAM1";
    private static final String EXTRA_PARAM2= "de.melmelia.rgbcontroller.network.extra.PARAM2";
    private static final String EXTRA_PARAM3= "de.melmelia.rgbcontroller.network.extra.PARAM3";
    private static final String EXTRA_PARAM4= "de.melmelia.rgbcontroller.network.extra.PARAM4";
    /**
     * Public action of the broadcast sent from onDevicesDiscovered; a receiver registered with an
     * IntentFilter for this action is told when that callback runs.
     */
    public static final String NOTIFICATION = "de.melmelia.rgbcontroller.network.receiver";


    /**
     * Starts this service to send the given color. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void sendColor(Context context, byte color) {
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDCOLOR_1);
        intent.putExtra(EXTRA_PARAM1, color);
        context.startService(intent);
    }



    /**
     * The bridge id is written as an int and group, color and brightness as bytes, matching the
     * getIntExtra and getByteExtra reads in the SENDCOLOR_4 branch. Like every starter here, it
     * returns once startService is called, before anything is sent.
     */
    public static void sendColor(Context context, int wifibridge_id, byte group, byte color, byte brightness) {
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDCOLOR_4);
        intent.putExtra(EXTRA_PARAM1, wifibridge_id);
        intent.putExtra(EXTRA_PARAM2, group);
        intent.putExtra(EXTRA_PARAM3, color);
        intent.putExtra(EXTRA_PARAM4, brightness);
        context.startService(intent);
    }

    /**
     * Starts this service to send a color and brightness to the given group. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void sendColor(Context context, byte group, byte color, byte brightness) {
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDCOLOR_3);
        intent.putExtra(EXTRA_PARAM1, group);
        intent.putExtra(EXTRA_PARAM2, color);
        intent.putExtra(EXTRA_PARAM3, brightness);
        context.startService(intent);
    }

    /**
     * PARAM2 is never written, so the handler reads group 0 and sends only the brightness, without
     * switching any group on.
     */
    public static void sendBrightness(Context context, byte brightness) {
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDBRIGHTNESS);
        intent.putExtra(EXTRA_PARAM1, brightness);
        context.startService(intent);
    }

    /**
     * For example, brightness 20 with group 2 makes the handler call sendGroupOn(2) and then
     * sendBrightness(20); group 0 behaves exactly like the one-argument overload.
     */
    public static void sendBrightness(Context context, byte brightness, byte group) {
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDBRIGHTNESS);
        intent.putExtra(EXTRA_PARAM1, brightness);
        intent.putExtra(EXTRA_PARAM2, group);
        context.startService(intent);
    }

    /**
     * The bridge id is omitted, so the handler reads PARAM3 as 0 and still calls the bridge-aware
     * sendGroupOn or sendGroupOff with bridge 0.
     */
    public static void sendGroupOnOrOff(Context context, byte group, boolean turnOn){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDGROUPONOROFF);
        intent.putExtra(EXTRA_PARAM1, group);
        intent.putExtra(EXTRA_PARAM2, turnOn);
        context.startService(intent);
    }

    /**
     * Unlike the other bridge-aware starters, this one puts the bridge id last, in PARAM3, after
     * the group and the on/off flag.
     */
    public static void sendGroupOnOrOff(Context context, int wifibridgeid, byte group, boolean turnOn){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDGROUPONOROFF);
        intent.putExtra(EXTRA_PARAM1, group);
        intent.putExtra(EXTRA_PARAM2, turnOn);
        intent.putExtra(EXTRA_PARAM3, wifibridgeid);
        context.startService(intent);
    }

    /**
     * Carries no extras; the handler calls the argument-less sendWhite on the controller.
     */
    public static void sendWhite(Context context){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDWHITE);
        context.startService(intent);
    }

    /**
     * Brightness goes in PARAM1 and group in PARAM2, the reverse of the argument order; the
     * SENDWHITE_2 branch reads the slots in this same order.
     */
    public static void sendWhite(Context context, byte group, byte brightness){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDWHITE_2);
        intent.putExtra(EXTRA_PARAM1, brightness);
        intent.putExtra(EXTRA_PARAM2, group);
        context.startService(intent);
    }

    /**
     * Shifts the two-argument layout by one slot to make room for the int bridge id: brightness
     * moves to PARAM2 and group to PARAM3.
     */
    public static void sendWhite(Context context, int wifibridge_id, byte group, byte brightness){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDWHITE_3);
        intent.putExtra(EXTRA_PARAM1, wifibridge_id);
        intent.putExtra(EXTRA_PARAM2, brightness);
        intent.putExtra(EXTRA_PARAM3, group);
        context.startService(intent);
    }

    /**
     * The message byte is passed to the controller's sendWhiteBulbMessage unchanged, with no group
     * or bridge attached.
     */
    public static void sendWhiteBulbMessage(Context context, byte message){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDWHITE_BULB_MESSAGE);
        intent.putExtra(EXTRA_PARAM1, message);
        context.startService(intent);
    }

    /**
     * Only the group is written; the handler forwards it to sendWhiteBulbNightmode.
     */
    public static void sendWhiteBulbNightmode(Context context, byte group){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDWHITE_BULB_NIGHTMODE);
        intent.putExtra(EXTRA_PARAM1, group);
        context.startService(intent);
    }

    /**
     * Sends one message byte with no bridge id; sendMessage(Context, int, byte) is the variant
     * that names a bridge.
     */
    public static void sendMessage(Context context, byte message){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDMESSAGE_1);
        intent.putExtra(EXTRA_PARAM1, message);
        context.startService(intent);
    }

    /**
     * The int bridge id goes in PARAM1 and the message byte in PARAM2, read back with getIntExtra
     * and getByteExtra in that order.
     */
    public static void sendMessage(Context context, int wifibridge_id, byte message){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_SENDMESSAGE_2);
        intent.putExtra(EXTRA_PARAM1, wifibridge_id);
        intent.putExtra(EXTRA_PARAM2, message);
        context.startService(intent);
    }

    /**
     * Carries no extras. The only route back to callers shown here is the NOTIFICATION broadcast
     * sent from onDevicesDiscovered.
     */
    public static void findWifiBridges(Context context){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_FINDWIFIBRIDGE);
        context.startService(intent);
    }

    /**
     * The group byte is the only extra; the handler passes it to the controller's sendNightMode.
     */
    public static void sendNightMode(Context context, byte group){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_NIGHTMODE);
        intent.putExtra(EXTRA_PARAM1, group);
        context.startService(intent);
    }

    /**
     * The program is written as an int, unlike the byte group, so the handler must read it with
     * getIntExtra; a missing program reads as 0.
     */
    public static void sendDisco(Context context, byte group, int program){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_DISCO_2);
        intent.putExtra(EXTRA_PARAM1, group);
        intent.putExtra(EXTRA_PARAM2, program);
        context.startService(intent);
    }

    /**
     * Layout is int bridge id in PARAM1, byte group in PARAM2 and int program in PARAM3.
     */
    public static void sendDisco(Context context, int wifibridge_id, byte group, int program){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_DISCO_3);
        intent.putExtra(EXTRA_PARAM1, wifibridge_id);
        intent.putExtra(EXTRA_PARAM2, group);
        intent.putExtra(EXTRA_PARAM3, program);
        context.startService(intent);
    }

    /**
     * No extras; the handler calls reloadWifiBridges on the controller.
     */
    public static void reloadWifibridges(Context context){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_RELOADWIFIBRIDGES);
        context.startService(intent);
    }

    /**
     * Neither disco-speed starter carries a group or a bridge; the handler calls the controller
     * method with no arguments.
     */
    public static void sendDiscoFaster(Context context){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_DISCO_FASTER);
        context.startService(intent);
    }

    public static void sendDiscoSlower(Context context){
        Intent intent = new Intent(context, CommunicationService.class);
        intent.setAction(ACTION_DISCO_SLOWER);
        context.startService(intent);
    }


    /**
     * Android creates services through a public no-argument constructor; the name passed to super
     * names the IntentService worker thread.
     */
    public CommunicationService() {
        super("CommunicationService");
    }

    /**
     * Runs on the worker thread, one intent at a time, so commands reach the controller in the
     * order they were started; IntentService stops itself once the queue is empty.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing, and the controller is not touched.
        if (intent != null) {
            // The controller is a singleton shared by all intents, so its context, WifiManager and
            // listener are overwritten with this service instance's values on every intent, before
            // any command is dispatched.
            CommunicationController controller = CommunicationController.getInstance();
            controller.setContext(this);
            controller.setWifiManager((WifiManager) getSystemService(Context.WIFI_SERVICE));

            controller.setListener(this);
            // A null or unknown action matches no branch, so after the controller setup nothing is
            // sent.
            final String action = intent.getAction();
            if (ACTION_SENDCOLOR_1.equals(action)) {
                final byte color = intent.getByteExtra(EXTRA_PARAM1, (byte)0);
                controller.sendColor(color);
            } else if (ACTION_SENDCOLOR_3.equals(action)) {
                final byte group = intent.getByteExtra(EXTRA_PARAM1, (byte)0);
                final byte color = intent.getByteExtra(EXTRA_PARAM2, (byte)0);
                final byte brightness = intent.getByteExtra(EXTRA_PARAM3, (byte)0);
                controller.sendColor(group, color, brightness);
            } else if (ACTION_SENDCOLOR_4.equals(action)) {
                final int wifibridge_id = intent.getIntExtra(EXTRA_PARAM1, 0);
                final byte group = intent.getByteExtra(EXTRA_PARAM2, (byte)0);
                final byte color = intent.getByteExtra(EXTRA_PARAM3, (byte)0);
                final byte brightness = intent.getByteExtra(EXTRA_PARAM4, (byte)0);
                controller.sendColor(wifibridge_id, group, color, brightness);
            } else if (ACTION_SENDBRIGHTNESS.equals(action)) {
                final byte brightness = intent.getByteExtra(EXTRA_PARAM1, (byte)0);
                // Only the two-argument sendBrightness writes PARAM2, so the default 0 here is
                // what gives the brightness-only path.
                final byte groupnumber = intent.getByteExtra(EXTRA_PARAM2, (byte)0);
                // a non-zero group is switched on before the brightness is sent
                if(groupnumber != 0) {
                    controller.sendGroupOn(groupnumber);
                }
                controller.sendBrightness(brightness);
            } else if (ACTION_SENDGROUPONOROFF.equals(action)) {
                final byte group = intent.getByteExtra(EXTRA_PARAM1, (byte)0);
                // A missing flag defaults to true, so an intent without PARAM2 switches the group
                // on.
                final boolean enabled = intent.getBooleanExtra(EXTRA_PARAM2, true);
                final int wifibridge = intent.getIntExtra(EXTRA_PARAM3, 0);
                if(enabled){
                    controller.sendGroupOn(wifibridge, group);
                }else{
                    controller.sendGroupOff(wifibridge, group);
                }
            } else if(ACTION_SENDMESSAGE_1.equals(action)){
                byte message = intent.getByteExtra(EXTRA_PARAM1, (byte)0);
                controller.sendMessage(message);
            } else if(ACTION_SENDMESSAGE_2.equals(action)){
                int wifibridge_id = intent.getIntExtra(EXTRA_PARAM1, 0);
                byte message = intent.getByteExtra(EXTRA_PARAM2, (byte)0);
                controller.sendMessage(wifibridge_id, message);
            } else if (ACTION_FINDWIFIBRIDGE.equals(action)){
                controller.findWifiBridges();
            } else if(ACTION_RELOADWIFIBRIDGES.equals(action)){
                controller.reloadWifiBridges();
            } else if(ACTION_GETWIFIBRIDGE.equals(action)){
                controller.getWifiBridges();
            } else if(ACTION_SENDWHITE.equals(action)){
                controller.sendWhite();
            } else if(ACTION_SENDWHITE_2.equals(action)){
                // Slot order follows the two-argument sendWhite starter: brightness in PARAM1,
                // group in PARAM2.
                final byte brightness = intent.getByteExtra(EXTRA_PARAM1, (byte)0);
                final byte group = intent.getByteExtra(EXTRA_PARAM2, (byte)0);
                controller.sendWhite(group, brightness);
            } else if(ACTION_SENDWHITE_3.equals(action)){
                // the bridge id is stored as an int extra by sendWhite
                final int wifibridge_id = intent.getIntExtra(EXTRA_PARAM1, 0);
                final byte brightness = intent.getByteExtra(EXTRA_PARAM2, (byte)0);
                final byte group = intent.getByteExtra(EXTRA_PARAM3, (byte)0);
                controller.sendWhite(wifibridge_id, group, brightness);
            } else if(ACTION_NIGHTMODE.equals(action)){
                final byte group = intent.getByteExtra(EXTRA_PARAM1, (byte)0);
                controller.sendNightMode(group);
            } else if(ACTION_DISCO_2.equals(action)){
                final byte group = intent.getByteExtra(EXTRA_PARAM1, (byte)0);
                // Read as an int because sendDisco stores the program with putExtra(String, int).
                final int discoprogram = intent.getIntExtra(EXTRA_PARAM2, 0);
                controller.sendDiscoMode(group, discoprogram);
            } else if(ACTION_DISCO_3.equals(action)){
                final int wifibridge_id = intent.getIntExtra(EXTRA_PARAM1, 0);
                final byte group = intent.getByteExtra(EXTRA_PARAM2, (byte)0);
                final int discoprogram = intent.getIntExtra(EXTRA_PARAM3, 0);
                controller.sendDiscoMode(wifibridge_id, group, discoprogram);
            } else if(ACTION_DISCO_FASTER.equals(action)){
                controller.sendDiscoModeFaster();
            } else if(ACTION_DISCO_SLOWER.equals(action)){
                controller.sendDiscoModeSlower();
            } else if(ACTION_SENDWHITE_BULB_MESSAGE.equals(action)){
                byte message = intent.getByteExtra(EXTRA_PARAM1, (byte)0);
                controller.sendWhiteBulbMessage(message);
            } else if (ACTION_SENDWHITE_BULB_NIGHTMODE.equals(action)){
                final byte group = intent.getByteExtra(EXTRA_PARAM1, (byte)0);
                controller.sendWhiteBulbNightmode(group);
            }

        }
    }

    /**
     * Reached through the listener set in onHandleIntent. The broadcast carries no extras, so it
     * signals only that devices were discovered, not which ones.
     */
    @Override
    public void onDevicesDiscovered() {
        Log.d("CommunicationService", "Device Discovered");
        // The broadcast is built from the action alone, so any receiver registered for
        // NOTIFICATION gets it.
        Intent intent = new Intent(NOTIFICATION);
        sendBroadcast(intent);
    }
}

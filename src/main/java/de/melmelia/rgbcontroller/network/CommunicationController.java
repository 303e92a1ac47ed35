/*
 * Sends byte-pair LED commands through a shared LEDController and keeps a cached list of Wifi
 * bridges loaded through WifiBridgeSQLiteHelper. Callers get the singleton, then call setContext
 * and setWifiManager before findWifiBridges, addWifiBridges or reloadWifiBridges, because those
 * read the stored context and Wifi manager. Discovery results arrive through onDevicesDiscovered
 * and are passed on to the registered CommunicationListener. Every send method except
 * sendWhiteBulbMessage and sendWhiteBulbNightmode passes its bytes through convertMessage, which
 * may append a trailing byte depending on the selected bridges. Some sends remember the last group
 * in _recent_group so that sendWhite() can repeat it.
 */
package de.melmelia.rgbcontroller.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the Communication with the LEDs
 * Bundles several Messages to one function for Color- and/or Whitebrightnesschange
 */
class CommunicationController implements DiscoveryController.DiscoveryListener {

    /**
     * Lazily created by getInstance; the constructor is private, so no other instance can be made.
     */
    private static CommunicationController instance = null;
    private Context _context;
    private List<WifiBridge> _wifiBridges = new ArrayList<>();
    private WifiManager _wifi;
    /**
     * Static, so every send from every caller goes through the same LEDController.
     */
    private static final LEDController ledController = new LEDController();
    /**
     * Last group byte passed to sendWhite or sendGroupOn. A value of 0 means none, and in that
     * case sendWhite() does nothing. sendGroupOff resets it to 0.
     */
    private byte _recent_group = 0;

    private CommunicationController() {
    }

    /**
     * Make sure there is only one instance of CommunicationController (Singleton)
     */
    public static synchronized CommunicationController getInstance() {
        // getInstance is synchronized, so concurrent first calls still create one instance; the
        // other methods take no lock.
        if (instance == null) instance = new CommunicationController();
        return instance;
    }

    /*
        Communication controller handling
     */

    public void setContext(Context context) {
        this._context = context;
    }

    public void setWifiManager(WifiManager wifi) {
        _wifi = wifi;
    }

    /*
        Wifi Bridge handling
     */

    public void findWifiBridges() {
        // Uses the Wifi manager from setWifiManager, which must be called first. A new
        // DiscoveryController is made per search, and it reports back through onDevicesDiscovered.
        DiscoveryController discoveryController = new DiscoveryController(_wifi);
        discoveryController.setListener(this);
        discoveryController.start();
    }

    public void addWifiBridges(List<WifiBridge> found_devices) {
        // Needs the context from setContext.
        WifiBridgeSQLiteHelper wifiBridgeSQLiteHelper = new WifiBridgeSQLiteHelper(_context);
        List<WifiBridge> wifiBridges = wifiBridgeSQLiteHelper.getAllWifiBridge();

        // Set devices to not-availible if they were not found (and not manually added)
        for (WifiBridge wifiBridge : wifiBridges) {
            // Manually added bridges keep their active flag. Every other stored bridge is marked
            // inactive until the found list proves otherwise.
            if (!wifiBridge.manual) {
                wifiBridge.active = false;
                wifiBridgeSQLiteHelper.updateWifiBridge(wifiBridge);
            }
        }

        // Search for new wifi devices
        for (WifiBridge found_device : found_devices) {
            // List.indexOf matches by WifiBridge.equals. A matched device gets its new IP address
            // and is marked active again; anything else is stored as a new row.
            int index = wifiBridges.indexOf(found_device);
            if (index > -1) {
                wifiBridges.get(index).ip_address = found_device.ip_address;
                wifiBridges.get(index).active = true;
                wifiBridgeSQLiteHelper.updateWifiBridge(wifiBridges.get(index));
            } else {
                wifiBridgeSQLiteHelper.addWifiBridge(found_device);
            }
        }

        // Select all devices if no active device is selected
        this._wifiBridges = wifiBridgeSQLiteHelper.getAllWifiBridge();
        // The list is reloaded first so that this check sees the rows just updated and added. If
        // no bridge is both selected and active, every stored bridge is selected, inactive ones
        // included. For example, one active unselected bridge plus one inactive selected bridge
        // leads to both being selected.
        boolean if_something_selected = false;
        for (WifiBridge wifiBridge : _wifiBridges) {
            if (wifiBridge.selected && wifiBridge.active) {
                if_something_selected = true;
            }
        }
        if (!if_something_selected) {
            // Each change is written back, and the list is read again afterwards so that the cache
            // matches the database.
            for (WifiBridge wifiBridge : _wifiBridges) {
                wifiBridge.selected = true;
                wifiBridgeSQLiteHelper.updateWifiBridge(wifiBridge);
            }
        }

        // Update list of Wifi Bridges
        this._wifiBridges = wifiBridgeSQLiteHelper.getAllWifiBridge();
    }

    public void reloadWifiBridges() {
        // Replaces the cache with the stored rows without touching their active or selected flags.
        WifiBridgeSQLiteHelper wifiBridgeSQLiteHelper = new WifiBridgeSQLiteHelper(_context);
        this._wifiBridges = wifiBridgeSQLiteHelper.getAllWifiBridge();
    }

    /**
     * Returns the cached list field itself, so changes made by the caller show up here.
     */
    public List<WifiBridge> getWifiBridges() {
        return _wifiBridges;
    }

    public WifiBridge getWifiBridge(int id) {
        // Searches only the cache, so a row stored after the last load is not found. Returns null
        // when no id matches.
        for (WifiBridge bridge : _wifiBridges) {
            if (bridge.id == id)
                return bridge;
        }
        return null;
    }

    public List<WifiBridge> getSelectedWifiBridges() {
        List<WifiBridge> wifiBridges = new ArrayList<>();
        // Filters on selected alone, so an inactive bridge still counts. The result is a fresh
        // list on each call.
        for (WifiBridge device : _wifiBridges) {
            if (device.selected) wifiBridges.add(device);
        }
        return wifiBridges;
    }

    /*
        Sending/Receiving methods
     */
    public byte[] convertMessage(byte[] message) {

        byte[] result = message;
        boolean b_result = false;
        // Only selected bridges are checked, and the check covers all of them even when a send
        // targets a single bridge id.
        for (WifiBridge bridge : getSelectedWifiBridges()) {
            if (bridge.compatibillity_mode_2) {
                b_result = true;
                break;
            }
        }
        // On any match, the message is copied into an array one byte longer that ends in 0x55,
        // e.g. {0x40, c} becomes {0x40, c, 0x55}. Otherwise the input array itself is returned.
        if (b_result) {
            result = new byte[message.length + 1];
            for (int i = 0; i < message.length; i++) {
                result[i] = message[i];
            }
            result[result.length - 1] = (byte) 0x55;
        }
        return result;
    }

    public void sendMessage(int message) {
        // The int is cast to a byte, so only its low eight bits are sent, paired with 0x00.
        ledController.sendMessage(convertMessage(new byte[]{(byte) message, 0x00}));
    }

    public void sendMessage(int wifibridge_id, int message) {
        ledController.sendMessage(wifibridge_id, convertMessage(new byte[]{(byte) message, 0x00}));
    }

    public void sendColor(byte color) {
        ledController.sendMessage(convertMessage(new byte[]{0x40, color}));
    }

    public void sendColor(byte group, byte color, byte brightness) {
        // The group pair is sent before each of the two value pairs, each time with a wait value
        // of 100 passed to LEDController. This way both the color and the brightness pair are
        // preceded by the group.
        int wait = 100;
        ledController.sendMessage(convertMessage(new byte[]{group, 0x00}), wait);
        ledController.sendMessage(convertMessage(new byte[]{0x40, color}));
        ledController.sendMessage(convertMessage(new byte[]{group, 0x00}), wait);
        ledController.sendMessage(convertMessage(new byte[]{0x4e, brightness}));
    }

    public void sendColor(int wifibridge_id, byte group, byte color, byte brightness) {
        int wait = 100;
        ledController.sendMessage(wifibridge_id, convertMessage(new byte[]{group, 0x00}), wait);
        ledController.sendMessage(wifibridge_id, convertMessage(new byte[]{0x40, color}));
        ledController.sendMessage(wifibridge_id, convertMessage(new byte[]{group, 0x00}), wait);
        ledController.sendMessage(wifibridge_id, convertMessage(new byte[]{0x4e, brightness}));
    }

    public void sendWhite() {
        // Repeats the command for the remembered group without any brightness. A value of 0, or
        // any group outside the five listed, sends nothing.
        if (_recent_group != 0) {
            if (_recent_group == 0x45) {
                ledController.sendMessage(convertMessage(new byte[]{(byte) 0xc5, 0x00}));
            } else if (_recent_group == 0x47) {
                ledController.sendMessage(convertMessage(new byte[]{(byte) 0xc7, 0x00}));
            } else if (_recent_group == 0x49) {
                ledController.sendMessage(convertMessage(new byte[]{(byte) 0xc9, 0x00}));
            } else if (_recent_group == 0x4b) {
                ledController.sendMessage(convertMessage(new byte[]{(byte) 0xcb, 0x00}));
            } else if (_recent_group == 0x42) {
                ledController.sendMessage(convertMessage(new byte[]{(byte) 0xc2, 0x00}));
            }
        }
    }

    // Send white
    public void sendWhite(byte group, byte brightness) {
        _recent_group = group;
        // Each listed group byte maps to itself plus 0x80, e.g. 0x45 gives 0xc5. Other groups skip
        // this message but still send the brightness pair below.
        if (group == 0x45) {
            ledController.sendMessage(convertMessage(new byte[]{(byte) 0xc5, 0x00}));
        } else if (group == 0x47) {
            ledController.sendMessage(convertMessage(new byte[]{(byte) 0xc7, 0x00}));
        } else if (group == 0x49) {
            ledController.sendMessage(convertMessage(new byte[]{(byte) 0xc9, 0x00}));
        } else if (group == 0x4b) {
            ledController.sendMessage(convertMessage(new byte[]{(byte) 0xcb, 0x00}));
        } else if (group == 0x42) {
            ledController.sendMessage(convertMessage(new byte[]{(byte) 0xc2, 0x00}));
        }
        ledController.sendMessage(convertMessage(new byte[]{0x4e, brightness}));
    }

    public void sendWhite(int wifibridge_id, byte group, byte brightness) {
        // Uses the same mapping as sendWhite(group, brightness) but is addressed to one bridge id.
        // It still updates the shared _recent_group.
        _recent_group = group;
        if (group == 0x45) {
            ledController.sendMessage(wifibridge_id, convertMessage(new byte[]{(byte) 0xc5, 0x00}));
        } else if (group == 0x47) {
            ledController.sendMessage(wifibridge_id, convertMessage(new byte[]{(byte) 0xc7, 0x00}));
        } else if (group == 0x49) {
            ledController.sendMessage(wifibridge_id, convertMessage(new byte[]{(byte) 0xc9, 0x00}));
        } else if (group == 0x4b) {
            ledController.sendMessage(wifibridge_id, convertMessage(new byte[]{(byte) 0xcb, 0x00}));
        } else if (group == 0x42) {
            ledController.sendMessage(wifibridge_id, convertMessage(new byte[]{(byte) 0xc2, 0x00}));
        }
        ledController.sendMessage(wifibridge_id, convertMessage(new byte[]{0x4e, brightness}));
    }

    public void sendNightMode(byte group) {
        int wait = 100;
        // The group byte is sent first. The follow-up again adds 0x80, e.g. 0x46 gives 0xc6, and
        // unlisted groups get only the first message.
        ledController.sendMessage(convertMessage(new byte[]{group, 0x00}), wait);
        if (group == 0x46) {
            ledController.sendMessage(convertMessage(new byte[]{(byte) 0xc6, 0x00}));
        } else if (group == 0x48) {
            ledController.sendMessage(convertMessage(new byte[]{(byte) 0xc8, 0x00}));
        } else if (group == 0x4a) {
            ledController.sendMessage(convertMessage(new byte[]{(byte) 0xca, 0x00}));
        } else if (group == 0x4c) {
            ledController.sendMessage(convertMessage(new byte[]{(byte) 0xcc, 0x00}));
        } else if (group == 0x41) {
            ledController.sendMessage(convertMessage(new byte[]{(byte) 0xc1, 0x00}));
        }
    }

    public void sendDiscoMode(byte group, int program) {
        // First sets the group with color 0x40 and brightness 0x02 through sendColor, then sends
        // the disco byte program times. For example, program 3 sends it three times, while 0 or
        // less sends none.
        sendColor(group, (byte) 0x40, (byte) 0x02);
        for (int i = 0; i < program; i++) ledController.sendMessage(convertMessage(new byte[]{LEDController.DISCO_MODE, 0x00}));
    }

    public void sendDiscoMode(int wifibridge_id, byte group, int program) {
        // Same sequence as sendDiscoMode(group, program), sent only to the given bridge id.
        sendColor(wifibridge_id, group, (byte) 0x40, (byte) 0x02);
        for (int i = 0; i < program; i++)
            ledController.sendMessage(wifibridge_id, convertMessage(new byte[]{LEDController.DISCO_MODE, 0x00}));
    }

    public void sendDiscoModeSlower() {
        ledController.sendMessage(convertMessage(new byte[]{LEDController.DISCO_SPEED_SLOWER, 0x00}));
    }

    public void sendDiscoModeFaster() {
        ledController.sendMessage(convertMessage(new byte[]{LEDController.DISCO_SPEED_FASTER, 0x00}));
    }

    public void sendBrightness(byte brightness) {
        ledController.sendMessage(convertMessage(new byte[]{0x4e, brightness}));
    }

    public void sendGroupOn(byte group) {
        _recent_group = group;
        int wait = 100;
        // Remembers the group for sendWhite() before sending it.
        ledController.sendMessage(convertMessage(new byte[]{group, 0x00}), wait);
    }

    public void sendGroupOff(byte group) {
        // Clears the remembered group whichever group is switched off, so a later sendWhite() does
        // nothing.
        _recent_group = 0;
        int wait = 100;
        // The sent byte is derived from the given group: 0x42 becomes 0x41, and any other group
        // goes up by one, e.g. 0x45 becomes 0x46. The byte addition wraps, so 0x7f would become
        // 0x80.
        if (group == 0x42) group -= 1;
        else group += 1;
        ledController.sendMessage(convertMessage(new byte[]{group, 0x00}), wait);
    }

    public void sendGroupOn(int wifibridgeId, byte group) {
        _recent_group = group;
        int wait = 100;
        ledController.sendMessage(wifibridgeId, convertMessage(new byte[]{group, 0x00}), wait);
    }

    public void sendGroupOff(int wifibridgeId, byte group) {
        _recent_group = 0;
        int wait = 100;
        if (group == 0x42) group -= 1;
        else group += 1;
        ledController.sendMessage(wifibridgeId, convertMessage(new byte[]{group, 0x00}), wait);
    }

    public void sendWhiteBulbMessage(byte message) {
        // Skips convertMessage and always appends 0x55 itself, so the selected bridges' flags have
        // no effect here.
        ledController.sendMessage(new byte[]{message, 0x00, 0x55});
    }

    public void sendWhiteBulbNightmode(byte group) {
        int wait = 100;
        // Same pattern as sendNightMode but with three-byte messages. Each listed group maps to
        // itself plus 0x80, e.g. 0x3b gives 0xbb.
        ledController.sendMessage(new byte[]{group, 0x00, 0x55}, wait);
        if (group == 0x3b) {
            ledController.sendMessage(new byte[]{(byte) 0xbb, 0x00, 0x55});
        } else if (group == 0x33) {
            ledController.sendMessage(new byte[]{(byte) 0xb3, 0x00, 0x55});
        } else if (group == 0x3a) {
            ledController.sendMessage(new byte[]{(byte) 0xba, 0x00, 0x55});
        } else if (group == 0x36) {
            ledController.sendMessage(new byte[]{(byte) 0xb6, 0x00, 0x55});
        } else if (group == 0x39) {
            ledController.sendMessage(new byte[]{(byte) 0xb9, 0x00, 0x55});
        }
    }

    /**
     * Set through setListener; it may stay null, which onDevicesDiscovered checks.
     */
    private CommunicationListener listener;

    public void setListener(CommunicationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDevicesDiscovered() {
        // Forwards the discovery callback; nothing happens when no listener is set.
        if (listener != null) {
            listener.onDevicesDiscovered();
        }
    }

    /*
        Async handling
     */
    public interface CommunicationListener {
        void onDevicesDiscovered();
    }
}

/*
 * Finds bridges on the local Wi-Fi network by broadcasting a UDP text request to the subnet
 * broadcast address and collecting replies on a background thread. Each round sends one request,
 * then reads replies until the socket times out; a reply whose first comma field is a valid IP
 * address becomes a WifiBridge entry. At each timeout the round's list goes to
 * CommunicationController and the listener is notified. Up to three rounds run, stopping early
 * once a round finds something.
 */
package de.melmelia.rgbcontroller.network;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.apache.commons.validator.routines.InetAddressValidator;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

class DiscoveryController extends Thread {
    public interface DiscoveryListener {
        void onDevicesDiscovered();
    }

    private static final String TAG = "DiscoveryController";
    private static final int DISCOVERY_PORT = 48899;
    private static final int TIMEOUT_MS = 1000;
    private final WifiManager wifiManager;
    /**
     * Refilled each round, so after run ends it holds only the last round's results.
     */
    List<WifiBridge> devices = new ArrayList<>();
    private DiscoveryListener listener;

    public DiscoveryController(WifiManager wifi) {
        this.wifiManager = wifi;
    }

    public void run() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            int timeout = TIMEOUT_MS;
            // Timeouts of 1000, 2000 and 4000 ms give later rounds more time to collect slow
            // replies.
            for (int i = 0; i < 3; i++) {
                socket.setSoTimeout(timeout);
                sendDiscoveryRequest(socket);
                listenForResponses(socket);

                if (!devices.isEmpty())
                    break;
                timeout *= 2;
            }
        } catch (BindException e) {
            Log.e(TAG, "Could not bind address", e);
        } catch (IOException e) {
            Log.e(TAG, "Could not send discovery request", e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private void sendDiscoveryRequest(DatagramSocket socket) throws IOException {
        String data = "Link_Wi-Fi";

        Log.d(TAG, "Sending data " + data + " to " + getBroadcastAddress());
        DatagramPacket packet = new DatagramPacket(data.getBytes(), data.length(), getBroadcastAddress(), DISCOVERY_PORT);
        socket.send(packet);
    }

    private InetAddress getBroadcastAddress() throws IOException {
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        if (dhcp == null) {
            Log.d(TAG, "Could not get dhcp info");
            throw new IOException("Could not get dhcp info");
        }

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // DhcpInfo packs the first octet into the lowest byte, so shifting by k*8 yields the
        // octets in address order.
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    private void listenForResponses(DatagramSocket socket) throws IOException {
        byte[] buf = new byte[1024];
        // Clearing here means a retry round reports only its own replies, not those of earlier
        // rounds.
        devices.clear();
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                // Blocks for up to the timeout set in run; a timeout is the only normal way out of
                // this loop.
                socket.receive(packet);
                String response = new String(packet.getData(), 0, packet.getLength());
                final String[] splited_response = response.split(",");
                if(InetAddressValidator.getInstance().isValid(splited_response[0])) {
                    Log.d(TAG, "Wifi Bridge gefunden " + response + "| " + packet. getSocketAddress());
                    devices.add(new WifiBridge(0, splited_response[0], 0 , splited_response[1], "", false, true, false, false));
                }
            }
        } catch (SocketTimeoutException e) {
            Log.d(TAG, "Receive timed out");
            // Reached on every timeout, including rounds that found nothing, so the listener can
            // fire once per round.
            CommunicationController.getInstance().addWifiBridges(devices);
            if (listener != null)
                listener.onDevicesDiscovered();
        }
    }

    public void setListener(DiscoveryListener listener) {
        this.listener = listener;
    }
}

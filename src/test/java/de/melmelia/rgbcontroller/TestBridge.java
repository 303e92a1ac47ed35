package de.melmelia.rgbcontroller;

import android.content.Context;

import de.melmelia.rgbcontroller.database.WifiBridgeSQLiteHelper;
import de.melmelia.rgbcontroller.network.CommunicationService;
import de.melmelia.rgbcontroller.network.WifiBridge;

import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * A bridge for the tests: a UDP socket on 127.0.0.1, stored in the app's database as a selected,
 * active, manual bridge at its port, that reads the commands the app sends to it.
 */
public class TestBridge implements Closeable {
    public final WifiBridge wifiBridge;
    private final DatagramSocket socket;

    public TestBridge() throws Exception {
        // Port 0 lets the system pick a free port, so two bridges never clash; the port also makes
        // the MAC unique.
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Context context = RuntimeEnvironment.getApplication();
        String mac = "test" + socket.getLocalPort();
        WifiBridgeSQLiteHelper helper = new WifiBridgeSQLiteHelper(context);
        helper.addWifiBridge(new WifiBridge(0, "127.0.0.1", socket.getLocalPort(), mac, "", true, true, false, true));
        wifiBridge = helper.getWifiBridgeByMac(mac);
        // The service reloads its bridges so that the new row is used before any command is sent.
        CommunicationService.reloadWifibridges(context);
        AndroidHost.runStartedServices();
        // commands still queued by an earlier test may reach this port: let them pass
        Thread.sleep(300);
        // Drains until 100 ms pass with nothing arriving.
        while (receive(100) != null) {
        }
    }

    /** The next command as hex bytes, e.g. "45 00", or null when none comes within the time. */
    public String receive(int timeoutMillis) throws IOException {
        // A datagram longer than 64 bytes would arrive cut to 64.
        byte[] buffer = new byte[64];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.setSoTimeout(timeoutMillis);
        try {
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < packet.getLength(); i++) {
            // Bytes 0x45, 0x00 give "45 00"; %02X treats a negative Byte as unsigned, so 0xFF
            // prints as FF.
            hex.append(i == 0 ? "" : " ").append(String.format("%02X", buffer[i]));
        }
        return hex.toString();
    }

    /** Runs the services the app started until count commands have come (15 s at most), separated by ", ". */
    public String take(int count) throws IOException {
        StringBuilder commands = new StringBuilder();
        long end = System.currentTimeMillis() + 15000;
        // n advances only when a command arrives, so a result shorter than count means the 15 s
        // ran out, and the caller's assertion shows what did come.
        for (int n = 0; n < count && System.currentTimeMillis() < end; ) {
            AndroidHost.runStartedServices();
            String command = receive(100);
            if (command != null) commands.append(n++ == 0 ? "" : ", ").append(command);
        }
        return commands.toString();
    }

    @Override
    public void close() {
        socket.close();
    }
}

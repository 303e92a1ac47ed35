/*
 * Queues outgoing UDP command packets and sends them one at a time on a single background thread.
 * Each sendMessage overload wraps the bytes in a MessageWorker, appends it to the shared queue and
 * wakes the Worker thread, which removes tasks in FIFO order and runs them. When a task runs, it
 * looks up its target bridges through CommunicationController: all selected bridges when the id is
 * 0, otherwise the one bridge with that id. It sends the same bytes to each target and can then
 * sleep, which delays every later queued task because they all share one thread. The socket opened
 * in the constructor is shared by all tasks.
 */
package de.melmelia.rgbcontroller.network;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LEDController {
    private static final String TAG = "LEDController";
    private static final int PORT = 8899;
    /**
     * Shared FIFO of pending Runnables; every access is synchronized on the list itself, which is
     * also the monitor the worker waits on.
     */
    private final LinkedList queue = new LinkedList();
    /**
     * One datagram socket bound to an ephemeral local port, reused for every packet; it stays null
     * if opening fails.
     */
    private DatagramSocket socket;
    // Command bytes understood by the wifi bridge
    public static final byte COLOR_VIOLET = (byte) 0xf8;
    public static final byte COLOR_BLUE = (byte) 0x10;
    public static final byte COLOR_BABY_BLUE = (byte) 0x20;
    public static final byte COLOR_AQUA = (byte) 0x30;
    public static final byte COLOR_MINT = (byte) 0x40;
    public static final byte COLOR_SEAFOAM_GREEN = (byte) 0x50;
    public static final byte COLOR_GREEN = (byte) 0x60;
    public static final byte COLOR_LIME = (byte) 0x75;
    public static final byte COLOR_YELLOW = (byte) 0x88;
    public static final byte COLOR_YELLOW_ORANGE = (byte) 0x94;
    public static final byte COLOR_ORANGE = (byte) 0xa0;
    public static final byte COLOR_RED = (byte) 0xb0;
    public static final byte COLOR_PINK = (byte) 0xc0;
    public static final byte COLOR_FUSIA = (byte) 0xd0;
    public static final byte COLOR_LILAC = (byte) 0xE0;
    public static final byte COLOR_LAVENDER = (byte) 0xf0;

    public static final byte ALL_ON = (byte) 0x42;
    public static final byte ALL_OFF = (byte) 0x41;

    public static final byte WHITE_ALL_ON = (byte) 0x35;
    public static final byte WHITE_ALL_OFF = (byte) 0x39;

    public static final byte WHITE_GROUP_1_ALL_ON = (byte) 0x38;
    public static final byte WHITE_GROUP_1_ALL_OFF = (byte) 0x3B;

    public static final byte WHITE_GROUP_2_ALL_ON = (byte) 0x3D;
    public static final byte WHITE_GROUP_2_ALL_OFF = (byte) 0x33;

    public static final byte WHITE_GROUP_3_ALL_ON = (byte) 0x37;
    public static final byte WHITE_GROUP_3_ALL_OFF = (byte) 0x3A;

    public static final byte WHITE_GROUP_4_ALL_ON = (byte) 0x32;
    public static final byte WHITE_GROUP_4_ALL_OFF = (byte) 0x36;

    public static final byte DISCO_SPEED_SLOWER = (byte) 0x43;
    public static final byte DISCO_MODE = (byte) 0x4D;
    public static final byte DISCO_SPEED_FASTER = (byte) 0x44;

    /**
     * Disco effect numbers are plain ints, unlike the byte command constants above, and none of
     * them is read inside this class.
     */
    public static final int DISCO_RAINBOW = 0x01;
    public static final int DISCO_BLINK_WHITE = 0x02;
    public static final int DISCO_COLOR_FADE = 0x03;
    public static final int DISCO_COLOR_CHANGE = 0x04;
    public static final int DISCO_COLOR_FLASH = 0x05;
    public static final int DISCO_RED_BLINK = 0x06;
    public static final int DISCO_GREEN_BLINK = 0x07;
    public static final int DISCO_BLUE_BLINK = 0x08;
    public static final int DISCO_DISCO = 0x09;

    public static final byte GROUP_1_ALL_ON = (byte) 0x45;
    public static final byte GROUP_1_ALL_OFF = (byte) 0x46;
    public static final byte GROUP_2_ALL_ON = (byte) 0x47;
    public static final byte GROUP_2_ALL_OFF = (byte) 0x48;
    public static final byte GROUP_3_ALL_ON = (byte) 0x49;
    public static final byte GROUP_3_ALL_OFF = (byte) 0x4A;
    public static final byte GROUP_4_ALL_ON = (byte) 0x4B;
    public static final byte GROUP_4_ALL_OFF = (byte) 0x4C;

    public static final byte WHITE_BRIGHTNESS_DOWN = (byte) 0x34;
    public static final byte WHITE_BRIGHTNESS_UP = (byte) 0x3C;

    public static final byte WHITE_COOL_WHITE_INCREASE = (byte) 0x3f;
    public static final byte WHITE_WARM_WHITE_INCREASE = (byte) 0x3e;

    /**
     * The worker starts before the socket is opened, and tasks only read the socket when they run;
     * a failed open is only logged.
     */
    protected LEDController() {
        Worker thread = new Worker();
        thread.start();
        try {
            socket = new DatagramSocket();
        } catch (IOException e) {
            Log.e(TAG, "Could not open PORT", e);
        }
    }

    /**
     * Closes the shared socket when the controller is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
        socket.close();
        super.finalize();
    }

    /**
     * Targets every selected bridge and adds no pause after sending.
     */
    protected void sendMessage(byte[] message) {
        addAndNotifyRunnable(new MessageWorker(message));
    }

    /**
     * A nonzero id targets only that bridge, while 0 falls back to the selected bridges.
     */
    protected void sendMessage(int wifibridge_id, byte[] message) {
        addAndNotifyRunnable(new MessageWorker(wifibridge_id, message));
    }

    /**
     * wait is the number of milliseconds the worker sleeps after sending, which holds back every
     * later queued message.
     */
    protected void sendMessage(byte[] message, int wait) {
        addAndNotifyRunnable(new MessageWorker(message, wait));
    }

    protected void sendMessage(int wifibridge_id, byte[] message, int wait) {
        addAndNotifyRunnable(new MessageWorker(wifibridge_id, message, wait));
    }

    /**
     * Task for one send, with its fields fixed at construction; wifiBridgeId 0 means all selected
     * bridges and waitMillis 0 means no pause.
     */
    private class MessageWorker implements Runnable {
        private final byte[] message;
        private final long waitMillis;
        private final int wifiBridgeId;

        public MessageWorker(byte[] message) {
            this.message = message;
            this.waitMillis = 0;
            this.wifiBridgeId = 0;
        }

        public MessageWorker(int wifibridge_id, byte[] message) {
            this.message = message;
            this.waitMillis = 0;
            this.wifiBridgeId = wifibridge_id;
        }

        public MessageWorker(byte[] message, int wait) {
            this.message = message;
            this.waitMillis = wait;
            this.wifiBridgeId = 0;
        }

        public MessageWorker(int wifibridge_id, byte[] message, int wait) {
            this.message = message;
            this.waitMillis = wait;
            this.wifiBridgeId = wifibridge_id;
        }

        /**
         * A send failure is logged and the wait still happens, so the pacing between commands
         * holds even when a packet fails.
         */
        public void run() {
            try {
                sendUDPMessage(socket, wifiBridgeId,message);
            } catch (IOException e) {
                Log.e(TAG, "Cannot send UDP Packet", e);
            }
            // Zero and negative waits both skip the sleep.
            if (waitMillis > 0) {
                try {
                    Thread.sleep(waitMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds the target list when the task runs, not when it is queued, so selection changes
         * made while the message waits in the queue take effect. If getWifiBridge returns null,
         * the list stays empty and nothing is sent.
         */
        private void sendUDPMessage(DatagramSocket socket, int wifibridge_id, byte[] data) throws IOException {
            CommunicationController controller = CommunicationController.getInstance();
            List<WifiBridge> wifiBridges = new ArrayList<>();

            if (wifibridge_id == 0) {
                wifiBridges = controller.getSelectedWifiBridges();
            } else {
                WifiBridge wifiBridge = controller.getWifiBridge(wifibridge_id);
                if (wifiBridge != null)
                    wifiBridges.add(wifiBridge);
            }

            Iterator<WifiBridge> iterator = wifiBridges.iterator();
            while (iterator.hasNext()) {
                WifiBridge wifiBridge = iterator.next();
                Log.d(TAG, "Sending data " + Arrays.toString(data) + " to " + wifiBridge.ip_address);
                // A stored port of 0 falls back to PORT; for example, port 0 sends to 8899, and
                // any other value is used as it is.
                int port = (wifiBridge.port == 0) ? PORT : wifiBridge.port;
                // The address is resolved for each packet; an exception from getByName or send
                // ends the loop, so any remaining bridges get nothing for this message.
                DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(wifiBridge.ip_address), port);
                socket.send(packet);
            }
        }
    }

    /**
     * Single consumer thread that runs queued tasks strictly one after another in insertion order,
     * looping forever.
     */
    private class Worker extends Thread {
        public void run() {
            Runnable toRun;
            while (true) {
                synchronized (queue) {
                    // A loop rather than an if, so a wake-up with the queue still empty waits
                    // again; interrupts are ignored.
                    while (queue.isEmpty()) {
                        try {
                            queue.wait();
                        } catch (InterruptedException ie) {
                        }
                    }
                    // The task is removed inside the lock but run outside it, so producers can
                    // keep queueing while a send or sleep is in progress.
                    toRun = (Runnable) queue.removeFirst();
                }
                // Catching RuntimeException keeps one failing task from ending the only worker
                // thread.
                try {
                    toRun.run();
                } catch (RuntimeException e) {
                    Log.d(TAG, "Exception during run() ", e);
                }
            }
        }
    }

    /**
     * notifyAll runs under the same lock as the worker's wait, so an append can't slip in between
     * the empty check and the wait and go unnoticed.
     */
    private void addAndNotifyRunnable(Runnable r) {
        synchronized (queue) {
            queue.addLast(r);
            queue.notifyAll();
        }
    }
}

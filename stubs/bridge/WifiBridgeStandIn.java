// Stand-in for a LimitlessLED/Milight Wi-Fi bridge, for trying the app on this machine.
// Run: java stubs/bridge/WifiBridgeStandIn.java [port]   (all traffic stays on 127.0.0.1)
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class WifiBridgeStandIn {
    public static void main(String[] args) throws Exception {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        DatagramSocket discovery = new DatagramSocket(new InetSocketAddress(lo, 48899));
        DatagramSocket commands = new DatagramSocket(new InetSocketAddress(lo, args.length > 0 ? Integer.parseInt(args[0]) : 8899));
        new Thread(() -> loop(discovery, true)).start();
        new Thread(() -> loop(commands, false)).start();
    }

    static void loop(DatagramSocket s, boolean discovery) {
        byte[] buf = new byte[1024];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                if (discovery) {
                    if (new String(buf, 0, p.getLength()).equals("Link_Wi-Fi")) {
                        byte[] r = "127.0.0.1,ACCF23000001,".getBytes();
                        s.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                    }
                } else {
                    // Commands are only printed as hex, not applied to any lamps.
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < p.getLength(); i++) sb.append(i > 0 ? " " : "").append(String.format("%02X", buf[i]));
                    System.out.println(sb);
                    System.out.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

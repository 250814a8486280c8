// Stand-in for the older gateway line's hub, a device that can't be had here. It answers the app's
// text commands "NNN,<command>\n" on UDP 127.0.0.1:9760 with "NNN,<answer>" sent to the sender's
// address on port 9761, where the app listens, and the same commands handed over by the cloud's
// writerecord.php (without the number). It keeps its own state and answers from it: the devices'
// states by room and device, the mood last started per room, the scenes and timers stored by name,
// location, time zone, impulses per kWh and the energy meter's readings. Until its link button is
// pressed (linked = true) it answers every command from the LAN with ERR; the cloud is always heard.
package hosts;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Gateway1000StandIn {

    public static final int PORT = 9760, APP_PORT = 9761;

    private static final Pattern DEVICE = Pattern.compile("R(\\d+)D(\\d+|h)F(.)(?:P(\\d+))?");
    private static final Pattern MOOD = Pattern.compile("R(\\d+)FmP(\\d+)");
    private static final Pattern ALL_OFF = Pattern.compile("R(\\d+)Fa");
    private static final Pattern IMPULSES = Pattern.compile("ReD1F\\*kP(\\d+)");
    private static final Pattern NAMED = Pattern.compile("F([eqxic])P\"([^\"]*)\"(?:=(.*))?");
    private static final Pattern LOCATION = Pattern.compile("FpP\"(-?[\\d.]+),(-?[\\d.]+)\"");
    private static final Pattern TIME_ZONE = Pattern.compile("FzP(-?\\d+)");

    public final String mac;
    public String firmware = "U2.91Q";
    /** Whether the phone on the LAN was let in with the link button. */
    public volatile boolean linked = true;
    /** Device states by "R<room>D<device>": "on", "off", "dim <1..32>" or "stop". */
    public final Map<String, String> devices = new TreeMap<>();
    /** The mood last started per room ("R1" gives 2). */
    public final Map<String, Integer> moods = new TreeMap<>();
    /** Scenes by name: their commands and delays as stored ("!R1D1F1,00:00:03,!R1D2F0,00:00:00"). */
    public final Map<String, String> scenes = new LinkedHashMap<>();
    /** Timers by name: what follows '=' ("!FqP\"Home\",T07:30,S01/01/25,Dmtwtfxx,Mjfmamjjasond"). */
    public final Map<String, String> timers = new LinkedHashMap<>();
    /** Scenes started, in order. */
    public final List<String> started = Collections.synchronizedList(new ArrayList<>());
    /** Every command received, without its number, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public int cancelled;
    public double latitude, longitude;
    public int timeZone, impulsesPerKwh = 1000;
    /** The meter: live watts, today's highest watts, today's Wh, yesterday's Wh. */
    public final int[] meter = new int[4];

    private DatagramSocket socket;
    private Thread receiver;

    public Gateway1000StandIn(String mac) {
        this.mac = mac.toUpperCase();
    }

    public synchronized void start() throws Exception {
        if (socket != null) return;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        final DatagramSocket s = socket;
        receiver = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (!s.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    s.receive(packet);
                    String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                    int comma = text.indexOf(',');
                    if (comma < 0) continue;
                    String answer = linked ? answer(text.substring(comma + 1)) : "ERR,1,Not yet registered";
                    byte[] reply = (text.substring(0, comma) + "," + answer)
                            .getBytes(StandardCharsets.UTF_8);
                    s.send(new DatagramPacket(reply, reply.length, packet.getAddress(), APP_PORT));
                } catch (Exception e) {
                    if (!s.isClosed()) e.printStackTrace();
                }
            }
        }, "gateway1000");
        receiver.setDaemon(true);
        receiver.start();
    }

    /** Takes the hub off the LAN; the cloud still reaches it. */
    public synchronized void stop() {
        if (socket != null) socket.close();
        socket = null;
    }

    /** Applies one command (with or without its "|display text") and gives the answer. */
    public synchronized String answer(String command) {
        received.add(command);
        if (command.equals("@?v")) return "?V=\"" + firmware + "\"";
        if (command.equals("@?W")) return String.format("?W=%d,%d,%d,%d;", meter[0], meter[1], meter[2], meter[3]);
        String c = command.startsWith("!") ? command.substring(1) : command;
        int bar = c.indexOf('|');
        if (bar >= 0) c = c.substring(0, bar).trim();
        Matcher m;
        if ((m = IMPULSES.matcher(c)).matches()) {
            impulsesPerKwh = Integer.parseInt(m.group(1));
        } else if ((m = DEVICE.matcher(c)).matches()) {
            String key = "R" + m.group(1) + "D" + m.group(2);
            switch (m.group(3)) {
                case "1":
                case "o": devices.put(key, "on"); break;
                case "0": devices.put(key, "off"); break;
                case "d": devices.put(key, "dim " + m.group(4)); break;
                case "^": devices.put(key, "stop"); break;
                default: return "ERR,2,Unknown function";
            }
        } else if ((m = MOOD.matcher(c)).matches()) {
            moods.put("R" + m.group(1), Integer.parseInt(m.group(2)));
        } else if ((m = ALL_OFF.matcher(c)).matches()) {
            for (Map.Entry<String, String> device : devices.entrySet()) {
                if (device.getKey().startsWith("R" + m.group(1) + "D")) device.setValue("off");
            }
            moods.remove("R" + m.group(1));
        } else if ((m = NAMED.matcher(c)).matches()) {
            String name = m.group(2);
            switch (m.group(1)) {
                case "e": scenes.put(name, m.group(3)); break;
                case "i": timers.put(name, m.group(3)); break;
                case "q":
                    String scene = scenes.get(name);
                    if (scene == null) return "ERR,3,Event not found";
                    for (String step : scene.split(",")) {
                        if (step.startsWith("!")) answer(step);
                    }
                    started.add(name);
                    break;
                case "x":
                    if (name.equals("*")) {
                        scenes.clear();
                        timers.clear();
                    } else if (scenes.remove(name) == null && timers.remove(name) == null) {
                        return "ERR,4,Not found";
                    }
                    break;
                default:
                    cancelled++;
            }
        } else if ((m = LOCATION.matcher(c)).matches()) {
            latitude = Double.parseDouble(m.group(1));
            longitude = Double.parseDouble(m.group(2));
        } else if ((m = TIME_ZONE.matcher(c)).matches()) {
            timeZone = Integer.parseInt(m.group(1));
        } else {
            return "ERR,2,Unknown command";
        }
        return "OK";
    }

    /** Runs the hub alone on 127.0.0.1:9760 until the process ends. */
    public static void main(String[] args) throws Exception {
        Gateway1000StandIn gateway = new Gateway1000StandIn(args.length > 0 ? args[0] : Fixture1000.MAC);
        gateway.start();
        System.out.println("Older gateway stand-in " + gateway.mac + " on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }
}

// Starts the older gateway line's hosts on 127.0.0.1 (the cloud stand-in with the older line's
// routes, the older gateway on UDP 9760) and seeds one account through the cloud's own store: its
// PIN, its gateway and a stored home in the plist form the app uploads (two rooms with a switch,
// a dimmer, a blind, a mood, an all-off row and a bedside dimmer, in their display order; the
// scenes Home, Away and Night and two timers, which the gateway holds too).
package hosts;

import java.util.Arrays;

public final class Fixture1000 {

    public static final String EMAIL = "older@example.com";
    public static final String PIN = "1234";
    public static final String MAC = "74:0A:BC:00:00:01";

    /** The stored scenes: name, then each action with its delay. */
    static final String[][] SCENES = {
            {"Home", "!R1D1F1,00:00:00", "!R1D2FdP16,00:00:03"},
            {"Away", "!R1D1F0,00:00:00", "!R2D1F0,00:00:00"},
            {"Night", "!R1Fa,00:00:00"}};
    /** The stored timers: name and what follows '=' (the second one ended long ago). */
    static final String[][] TIMERS = {
            {"Wake", "!FqP\"Home\",T07:30,Dmtwtfxx,Mjfmamjjasond"},
            {"Old", "!R1D1F0,T22:00,S01/01/20,E31/12/20,Dmtwtfss,Mjfmamjjasond"}};

    public final CloudStandIn cloud;
    public final Gateway1000StandIn gateway;
    public final Ics1000Host host;

    private Fixture1000() {
        cloud = new CloudStandIn(CloudStandIn.configuredPort());
        gateway = new Gateway1000StandIn(MAC);
        host = Ics1000Host.install(cloud, gateway);
    }

    /** Both hosts started; no account yet. */
    public static Fixture1000 empty() throws Exception {
        Fixture1000 f = new Fixture1000();
        f.cloud.start();
        f.gateway.start();
        return f;
    }

    /** Both hosts started, with the account EMAIL / PIN, its gateway and its stored home. */
    public static Fixture1000 seeded() throws Exception {
        Fixture1000 f = empty();
        Ics1000Host.Account account = new Ics1000Host.Account(EMAIL);
        account.pin = PIN;
        account.mac = MAC;
        account.home = home();
        f.host.accounts.put(EMAIL, account);
        // The hub was given the scenes and timers when the home was set up.
        for (String[] scene : SCENES) {
            f.gateway.scenes.put(scene[0], String.join(",", Arrays.copyOfRange(scene, 1, scene.length)));
        }
        for (String[] timer : TIMERS) f.gateway.timers.put(timer[0], timer[1]);
        f.gateway.meter[0] = 230;
        f.gateway.meter[1] = 1800;
        f.gateway.meter[2] = 5400;
        f.gateway.meter[3] = 7800;
        return f;
    }

    public void stop() {
        gateway.stop();
        cloud.stop();
    }

    /** The stored home: 8 rooms of 10 slots (6 devices, 3 moods, all off), settings, scenes, timers. */
    static String home() {
        String[] names = new String[80], statuses = new String[80];
        for (int room = 0; room < 8; room++) {
            for (int slot = 0; slot < 10; slot++) {
                names[room * 10 + slot] = slot < 6 ? "Device " + (slot + 1) : slot < 9 ? "Mood " + (slot - 5) : "All off";
                statuses[room * 10 + slot] = slot < 6 ? "I" : slot < 9 ? "m" : "o";
            }
        }
        slot(names, statuses, 0, "Lamp", "O");
        slot(names, statuses, 1, "Dimmer", "D");
        slot(names, statuses, 2, "Blind", "P");
        slot(names, statuses, 6, "Evening", "M");
        slot(names, statuses, 10, "Bedside", "D");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?><plist version=\"1.0\"><dict>");
        key(xml, "deviceNames", names);
        key(xml, "deviceStatus", statuses);
        key(xml, "roomStatus", "A", "A", "I", "I", "I", "I", "I", "I");
        key(xml, "rooms", "Living room", "Bedroom", "", "", "", "", "", "");
        xml.append("<key>sequences</key><array>");
        for (String[] scene : SCENES) array(xml, scene);
        xml.append("</array>");
        key(xml, "settings", EMAIL, PIN, "22.0", "Amsterdam, Netherlands|52.37, 4.89",
                "CET Central European Time|1", MAC, "0000", EMAIL + PIN);
        xml.append("<key>timers</key><array>");
        for (String[] timer : TIMERS) array(xml, timer[0], "", "!FiP\"" + timer[0] + "\"=" + timer[1], "", "true");
        xml.append("</array>");
        // The rooms' display order, which also places the moods (slots 7 to 9 hold moods 1 to 3, slot 10 the all-off row, mood 4).
        xml.append("<key>settingsv2</key><dict><key>version</key><string>1</string><key>imp_kwh</key>"
                + "<integer>1000</integer><key>name</key><string>Older</string><key>ssid</key><string></string>"
                + "<key>zonesDisplayOrderById</key><array>");
        order(xml, 1, "Living room", "device", 1, "device", 2, "device", 3, "mood", 1, "mood", 4);
        order(xml, 2, "Bedroom", "device", 1);
        xml.append("</array></dict>");
        return xml.append("</dict></plist>").toString();
    }

    private static void order(StringBuilder xml, int room, String name, Object... kindsAndIds) {
        xml.append("<dict><key>aId</key><integer>").append(room).append("</integer><key>bName</key><string>")
                .append(name).append("</string><key>deviceDisplayOrderById</key><array>");
        for (int i = 0; i < kindsAndIds.length; i += 2) {
            xml.append("<string>").append(kindsAndIds[i]).append("</string><integer>").append(kindsAndIds[i + 1]).append("</integer>");
        }
        xml.append("</array></dict>");
    }

    private static void slot(String[] names, String[] statuses, int index, String name, String status) {
        names[index] = name;
        statuses[index] = status;
    }

    private static void key(StringBuilder xml, String key, String... values) {
        xml.append("<key>").append(key).append("</key>");
        array(xml, values);
    }

    private static void array(StringBuilder xml, String... values) {
        xml.append("<array>");
        for (String value : values) {
            xml.append("<string>").append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</string>");
        }
        xml.append("</array>");
    }

    /** Runs the seeded hosts until the process ends. */
    public static void main(String[] args) throws Exception {
        seeded();
        System.out.println("Cloud stand-in on http://127.0.0.1:" + CloudStandIn.configuredPort()
                + " with the older line's routes, older gateway " + MAC + " on 127.0.0.1:"
                + Gateway1000StandIn.PORT + "; account " + EMAIL + " / " + PIN);
        Thread.currentThread().join();
    }
}

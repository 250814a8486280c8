// The older gateway line's cloud actions, served as routes of the cloud stand-in: its accounts
// (email, 4-digit PIN, gateway MAC and the home as the plist text the app uploads), setpin.php
// (sets an account's PIN for its gateway), getsettingsxml.php (answers the stored home, or text
// starting with "no"), manager/saveuserdata.php (stores the uploaded home) and writerecord.php
// (hands a command to the account's older gateway, wherever it is, and answers what it answers).
package hosts;

import java.util.HashMap;
import java.util.Map;

public final class Ics1000Host {

    /** An account of the older line's cloud. */
    public static final class Account {
        public final String email;
        public String pin, mac, home;

        Account(String email) {
            this.email = email;
        }
    }

    public final Map<String, Account> accounts = new HashMap<>();
    /** The older gateways this cloud reaches, by MAC without separators. */
    public final Map<String, Gateway1000StandIn> gateways = new HashMap<>();

    /** Serves the older line's actions on the cloud stand-in, reaching the given gateways. */
    public static Ics1000Host install(CloudStandIn cloud, Gateway1000StandIn... gateways) {
        Ics1000Host host = new Ics1000Host();
        for (Gateway1000StandIn gateway : gateways) host.gateways.put(CloudStandIn.key(gateway.mac), gateway);
        cloud.route("/setpin.php", (exchange, p) -> {
            String pin = p.get("pin"), mac = p.get("mac"), email = lower(p.get("email"));
            if (pin == null || !pin.matches("[0-9]{4}") || mac == null || email == null || !email.contains("@")) {
                CloudStandIn.reply(exchange, 400, "no valid pin, mac and email");
                return;
            }
            Account account = host.accounts.get(email);
            if (account != null && !pin.equals(account.pin)) {
                CloudStandIn.reply(exchange, 403, "no access");
                return;
            }
            if (account == null) host.accounts.put(email, account = new Account(email));
            account.pin = pin;
            account.mac = mac;
            CloudStandIn.reply(exchange, 200, "OK");
        });
        cloud.route("/getsettingsxml.php", (exchange, p) -> {
            Account account = host.accounts.get(lower(p.get("email")));
            String answer = account == null ? "no account"
                    : !account.pin.equals(p.get("pin")) ? "no access"
                    : account.home == null ? "no settings" : account.home;
            CloudStandIn.reply(exchange, 200, answer);
        });
        cloud.route("/manager/saveuserdata.php", (exchange, p) -> {
            String email = lower(p.get("email")), pin = p.get("pin"), settings = p.get("settings");
            Account account = email == null ? null : host.accounts.get(email);
            if (email == null || pin == null || settings == null || (account != null && !pin.equals(account.pin))) {
                CloudStandIn.reply(exchange, 200, "no access");
                return;
            }
            if (account == null) host.accounts.put(email, account = new Account(email));
            account.pin = pin;
            if (p.get("mac") != null && !p.get("mac").isEmpty()) account.mac = p.get("mac");
            account.home = settings;
            CloudStandIn.reply(exchange, 200, "OK");
        });
        cloud.route("/writerecord.php", (exchange, p) -> {
            Account account = host.accounts.get(lower(p.get("email")));
            String mac = p.get("name");
            Gateway1000StandIn gateway = account == null || mac == null || account.mac == null
                    || !CloudStandIn.key(mac).equals(CloudStandIn.key(account.mac)) ? null
                    : host.gateways.get(CloudStandIn.key(mac));
            CloudStandIn.reply(exchange, 200, gateway == null ? "no gateway" : gateway.answer(p.get("commandstring")));
        });
        return host;
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }
}

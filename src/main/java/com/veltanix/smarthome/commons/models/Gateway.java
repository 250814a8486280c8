package com.veltanix.smarthome.commons.models;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A home gateway. Gateways of the LAN protocol are kept in a registry by MAC address, so the
 * message layer finds the AES key of a gateway from the MAC in a message header.
 */
public class Gateway extends SimpleObservable implements Serializable, Comparable<Gateway> {

    /**
     * Reads one gateway of the cloud's login answer (account.php, action login), for example
     * <pre>
     * { "mac": "0012A3000001", "aes_key": "000102030405060708090a0b0c0d0e0f", "version": "1.0",
     *   "home_id": "1", "home_name": "Home" }
     * </pre>
     * "mac" is the MAC address in the form the app sends as its mac parameter (with or without
     * colons), "aes_key" the 16-byte gateway key as 32 hex digits, "version" the firmware
     * version. "home_id"/"home_name" of the same object are read by {@link Home.Adapter}.
     */
    public static final class Adapter extends SimpleAdapter implements JsonDeserializer {

        @Override
        public final Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            if (json instanceof JsonObject) {
                JsonObject object = json.getAsJsonObject();
                String mac = readString(object, "mac");
                if (mac == null) {
                    throw new JsonParseException("Gateway without mac");
                }
                // The registry instance, so messages to this gateway find its key.
                Gateway gateway = getInstance(mac);
                String key = readString(object, "aes_key");
                if (key != null) {
                    gateway.aesKey = hexToBytes(key);
                }
                gateway.firmwareVersion = readString(object, "version");
                return gateway;
            }
            return null;
        }

        private static byte[] hexToBytes(String hex) {
            if (hex.length() % 2 != 0) {
                throw new JsonParseException("Invalid aes_key");
            }
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }
    }

    /**
     * The MAC address used in announcements to every gateway on the LAN.
     */
    public static final byte[] BROADCAST_ADDRESS = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    private static final Map<String, Gateway> INSTANCES = new HashMap<>();

    /**
     * Returns the gateway with this MAC address, creating it on first use. "0012a3000001",
     * "00:12:A3:00:00:01" and "00-12-a3-00-00-01" name the same gateway.
     */
    public static synchronized Gateway getInstance(String macAddress) {
        String key = normalize(macAddress);
        Gateway gateway = INSTANCES.get(key);
        if (gateway == null) {
            gateway = new Gateway();
            gateway.macAddress = key;
            INSTANCES.put(key, gateway);
        }
        return gateway;
    }

    public static Gateway getInstance(byte[] macAddress) {
        StringBuilder builder = new StringBuilder();
        for (byte b : macAddress) {
            builder.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return getInstance(builder.toString());
    }

    public static synchronized void clearInstances() {
        INSTANCES.clear();
    }

    /**
     * Six hex pairs, whatever the separators, become "00:12:A3:00:00:01"; anything else is kept
     * as given.
     */
    private static String normalize(String macAddress) {
        String hex = macAddress.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.US);
        if (hex.length() != 12) {
            return macAddress;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                builder.append(':');
            }
            builder.append(hex, i, i + 2);
        }
        return builder.toString();
    }

    /**
     * The address the LAN announcements go to: the Java system property
     * {@code smarthome.broadcast} when set (tests point it at 127.0.0.1), otherwise the
     * broadcast address of the Wi-Fi network from its DHCP information, or 255.255.255.255 when
     * that is not known.
     */
    public static InetAddress createBroadcastAddress() {
        String property = System.getProperty("smarthome.broadcast");
        try {
            if (property != null) {
                return InetAddress.getByName(property);
            }
            return InetAddress.getByAddress(getLanBroadcastAddress());
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Invalid broadcast address " + property, e);
        }
    }

    private static byte[] getLanBroadcastAddress() {
        byte[] address = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        try {
            Context context = ApplicationContext.getInstance().getApplicationContext();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifiManager.getDhcpInfo();
            if (dhcp != null && dhcp.netmask != 0) {
                // DhcpInfo holds the first octet in the lowest byte.
                int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
                for (int i = 0; i < 4; i++) {
                    address[i] = (byte) (broadcast >> (i * 8));
                }
            }
        } catch (RuntimeException e) {
            // No Wi-Fi information: keep the limited broadcast address.
        }
        return address;
    }

    /**
     * Taken by a client for one request/response exchange with this gateway.
     */
    public final ReentrantLock CLIENT_COMMUNICATION_LOCK = new ReentrantLock();

    /**
     * "00:12:A3:00:00:01" for gateways from the registry.
     */
    public String macAddress;

    public byte[] aesKey;

    /**
     * The LAN address of the gateway while it answers on the LAN, otherwise null.
     */
    public InetAddress inetAddress;

    public Settings settings = new Settings();

    public String productName;
    public String productNumber;
    public String serialNumber;
    public String articleNumber;
    public String firmwareVersion;
    public String bootloaderVersion;
    public String hardwareVersion;
    public String zigbeeVersion;
    public String deviceTypeVersion;

    public final String getMacAddressString() {
        return macAddress;
    }

    public final boolean isAccessibleByLAN() {
        return inetAddress != null;
    }

    /**
     * A gateway is of the ICS-2000 line unless its device information names it a Z1; before that
     * information is known it counts as an ICS-2000.
     */
    public final boolean isIcs2000() {
        return productName == null || !productName.toUpperCase(Locale.US).contains("Z1");
    }

    @Override
    public final int compareTo(Gateway other) {
        if (macAddress == null || other.macAddress == null) {
            return macAddress == null ? (other.macAddress == null ? 0 : -1) : 1;
        }
        return macAddress.compareTo(other.macAddress);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof Gateway) {
            Gateway other = (Gateway) object;
            return macAddress == null ? other.macAddress == null : macAddress.equals(other.macAddress);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return macAddress == null ? 0 : macAddress.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(macAddress);
    }
}

package com.veltanix.smarthome.commons.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.veltanix.smarthome.cameras.Camera;
import com.veltanix.smarthome.cameras.IOTC_Client;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;
import com.veltanix.smarthome.commons.utils.StandardCharsets;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A cloud account: its gateways, each with its home, its cameras and its mobile devices.
 */
public class Account extends SimpleObservable {

    /**
     * Reads the cloud's login answer (account.php, action login), for example
     * <pre>
     * { "name": "Jane", "email": "jane@example.com", "newsletter": false,
     *   "gateways": [ { "mac": "0012A3000001", "aes_key": "...", "version": "1.0",
     *                   "home_id": "1", "home_name": "Home" } ],
     *   "cameras": [ { "camera_uid": "...", "camera_name": "...", "camera_user": "admin",
     *                  "camera_password": "...", "camera_model": "IPCAM-2000",
     *                  "deliver_notifications": true } ] }
     * </pre>
     * Each gateway object is read as a {@link Gateway} and as its {@link Home}; the camera keys are
     * those of camera.php. "gateways" and "cameras" may be missing or empty. The password is not
     * part of the answer.
     */
    public static final class Adapter extends SimpleAdapter implements JsonDeserializer {

        @Override
        public final Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            if (json instanceof JsonObject) {
                JsonObject object = json.getAsJsonObject();
                Account account = new Account(readString(object, "name"), readString(object, "email"), null,
                        readBoolean(object, "newsletter"));

                JsonElement gateways = object.get("gateways");
                if (gateways instanceof JsonArray) {
                    for (JsonElement element : gateways.getAsJsonArray()) {
                        Gateway gateway = context.deserialize(element, Gateway.class);
                        Home home = context.deserialize(element, Home.class);
                        account.put(gateway, home);
                    }
                }

                JsonElement cameras = object.get("cameras");
                if (cameras instanceof JsonArray) {
                    for (JsonElement element : cameras.getAsJsonArray()) {
                        if (element instanceof JsonObject) {
                            JsonObject camera = element.getAsJsonObject();
                            // Numbered in order, as the local table keys cameras by id and account.
                            account.add(new Camera(account.getCameras().size(), readString(camera, "camera_name", ""),
                                    readString(camera, "camera_uid", ""),
                                    readString(camera, "camera_user", ""),
                                    readString(camera, "camera_password", ""),
                                    readString(camera, "camera_model"),
                                    readBoolean(camera, "deliver_notifications")));
                        }
                    }
                }
                return account;
            }
            return null;
        }
    }

    public static final Pattern EMAIL_REGEX = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * The camera connection the camera screens share.
     */
    private static IOTC_Client currentCamera;

    public static IOTC_Client getCurrentCamera() {
        return currentCamera;
    }

    public static void setCurrentCamera(IOTC_Client camera) {
        currentCamera = camera;
    }

    /**
     * The password hash the cloud and the local database know the account by: the SHA-256 of the
     * UTF-8 password as 64 lower-case hex digits.
     */
    public static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The row id in the local database.
     */
    public long id;

    public String username;

    public String email;

    /**
     * The password hash (see {@link #hash(String)}).
     */
    public String password;

    public boolean newsletterSubscriber;

    /**
     * The home of each gateway, in the order the gateways were added.
     */
    public Map<Gateway, Home> homes = new LinkedHashMap<>();

    public List<Camera> cameras = new ArrayList<>();

    public List<MobileDevice> mobileDevices = new ArrayList<>();

    /**
     * @param password the password hash, as stored
     */
    public Account(String username, String email, String password, boolean newsletterSubscriber) {
        this.username = username;
        this.email = email;
        this.password = password;
        this.newsletterSubscriber = newsletterSubscriber;
    }

    public final List<Gateway> getGateways() {
        return new ArrayList<>(homes.keySet());
    }

    public final Home getHome(Gateway gateway) {
        return homes.get(gateway);
    }

    public final void put(Gateway gateway, Home home) {
        homes.put(gateway, home);
    }

    public final List<Camera> getCameras() {
        return cameras;
    }

    public final void add(Camera camera) {
        cameras.add(camera);
    }
}

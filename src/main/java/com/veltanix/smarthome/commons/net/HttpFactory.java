/*
 * Builds the requests the app sends to its cloud API and the web links it opens. Each request
 * method fills a map of form parameters and hands it to HttpRequest.post, or to post2 in
 * sendFeedback. Most maps carry an action key, the account email, the gateway MAC with colons
 * removed, the password hash and the device id. URLs join a server address, API_PATH and a PHP
 * endpoint. Methods without a Server argument read the shared static currentServer when they build
 * the request. The ConditionFunc constants judge a returned HttpResponse, and nothing here
 * executes a request itself.
 */
package com.veltanix.smarthome.commons.net;

import android.net.Uri;
import android.text.TextUtils;

import com.calex.smarthome.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.MobileDevice;
import com.veltanix.smarthome.commons.models.cloud.AccountInfo;
import com.veltanix.smarthome.commons.models.cloud.EnergyReport;
import com.veltanix.smarthome.commons.models.cloud.EnergyReport2;
import com.veltanix.smarthome.commons.models.cloud.Feedback;
import com.veltanix.smarthome.commons.models.cloud.MessageInfo;
import com.veltanix.smarthome.commons.models.cloud.Status;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.parsers.json.objects.DeviceLinkMessage;
import com.veltanix.smarthome.commons.utils.Bytes;
import com.veltanix.smarthome.commons.utils.ConditionFunc;
import com.veltanix.smarthome.commons.utils.Cryptographer;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public final class HttpFactory {

    /**
     * Shared by every url(action) call and read when a request is built, not when it runs.
     * Changing it affects only requests created afterwards, not ones already built.
     */
    private static Server currentServer = Server.GAMMA;

    public static Server getCurrentServer() {
        return currentServer;
    }

    @SuppressWarnings("unused")
    public static void setCurrentServer(Server currentServer) {
        HttpFactory.currentServer = currentServer;
    }

    /**
     * The server address is a Uri joined by string concatenation. An address A gives
     * A/ics2000_api/account.php for "/account.php", so A must not end in a slash or the path gets
     * a double slash.
     */
    private static String url(String action) {
        return getCurrentServer().address + API_PATH + action;
    }

    private static String url(Server server, String action) {
        return server.address + API_PATH + action;
    }

    /**
     * Serializes the feedback without HTML escaping, so characters such as < and = stay literal.
     * It encrypts the JSON with Feedback.LOG_KEY under a fresh random IV, puts the IV in front of
     * the ciphertext and hex-encodes the whole. The result goes in one "report" field, which post2
     * writes as a form body instead of a URL query.
     */
    public static HttpRequest sendFeedback(Server server, Feedback feedback) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();
        String json = gson.toJson(feedback);

        // A new IV per call makes two identical reports encrypt to different bytes. The receiver
        // can split it off as the first 16 bytes.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] encodedJson = Cryptographer.encrypt(json, Feedback.LOG_KEY, iv);
        // The IV goes first, then the ciphertext. Hex doubles the length, so a 16-byte IV plus 32
        // bytes of ciphertext becomes a 96-character string.
        byte[] encryptedJson = Bytes.concatenate(iv, encodedJson);
        String encryptedJsonHex = Bytes.bytesToHexString(encryptedJson);
        Map<String, String> params = new HashMap<>();
        params.put("report", encryptedJsonHex);
        return HttpRequest.post2(url(server, "/log.php"), params);
    }

    /**
     * Sends a gateway Message, hex-encoded into "command", to the explicitly given server.
     * context.account, context.gateway and context.mobileDevice are all dereferenced, so each must
     * be set.
     */
    public static HttpRequest sendMessage(SmartHomeContext context, Server server, Message message) {
        java.util.Map<String, String> params = new HashMap<>();
        params.put("action", Action.ADD.key);
        params.put("email", context.account.email);
        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF". Every method here
        // that sends a gateway MAC uses this same form.
        params.put("mac", context.gateway.getMacAddressString().replace(":", ""));
        params.put("password_hash", context.account.password);
        params.put("device_unique_id", context.mobileDevice.pseudoUUID);
        params.put("command", Bytes.bytesToHexString(message.toBytes()));
        return HttpRequest.post(url(server, "/command.php"), params);
    }

    /**
     * Asks for the state of a previously sent command by its id on the current server. The
     * parameters match the overload below, which targets a given server instead.
     */
    public static HttpRequest checkMessage(SmartHomeContext context, long commandId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.HEX_CHECK.key);
        params.put("email", context.account.email);
        params.put("mac", context.gateway.getMacAddressString().replace(":", ""));
        params.put("password_hash", context.account.password);
        params.put("device_unique_id", context.mobileDevice.pseudoUUID);
        params.put("command_id", String.valueOf(commandId));
        return HttpRequest.post(url("/command.php"), params);
    }

    /**
     * Same request as the overload above but sent to the given server. Keep the two parameter sets
     * identical when changing either.
     */
    public static HttpRequest checkMessage(SmartHomeContext context, Server server, long commandId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.HEX_CHECK.key);
        params.put("email", context.account.email);
        params.put("mac", context.gateway.getMacAddressString().replace(":", ""));
        params.put("password_hash", context.account.password);
        params.put("device_unique_id", context.mobileDevice.pseudoUUID);
        params.put("command_id", String.valueOf(commandId));
        return HttpRequest.post(url(server, "/command.php"), params);
    }

    /**
     * Accepts any response whose HTTP status is OK and ignores the body.
     */
    public static final class CheckAcknowledge implements ConditionFunc<HttpResponse> {
        public final boolean validate(HttpResponse httpResponse) {
            return httpResponse.isOk();
        }
    }

    /**
     * Parses the status from the body even when HTTP failed, then requires OK. Any non-PENDING
     * status passes, failures included, so this marks the end of waiting, not success.
     */
    public static ConditionFunc<HttpResponse> CHECK_FOR_RESPONSE = new ConditionFunc<HttpResponse>() {
        @Override
        public final boolean validate(HttpResponse httpResponse) {
            Status status = MessageInfo.parseStatus(httpResponse.body);
            return httpResponse.isOk() && Status.PENDING != status;
        }
    };

    /**
     * Stricter than CHECK_FOR_RESPONSE: only an OK response whose parsed status is SUCCES passes.
     */
    public static ConditionFunc<HttpResponse> CHECK_FOR_SUCCESS = new ConditionFunc<HttpResponse>() {
        @Override
        public final boolean validate(HttpResponse httpResponse) {
            Status status = MessageInfo.parseStatus(httpResponse.body);
            return httpResponse.isOk() && Status.SUCCES == status;
        }
    };

    /**
     * Sends the CHECK action for one entity id to entity.php, using the account and gateway
     * credentials.
     */
    public static HttpRequest checkEntityVersion(SmartHomeContext context, long entityId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.CHECK.key);
        params.put("email", context.account.email);
        params.put("mac", context.gateway.getMacAddressString().replace(":", ""));
        params.put("password_hash", context.account.password);
        params.put("entity_id", String.valueOf(entityId));
        return HttpRequest.post(url("/entity.php"), params);
    }

    /**
     * Uses the same parameters as checkEntityVersion but with the DELETE action.
     */
    public static HttpRequest deleteEntity(SmartHomeContext context, long entityId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.DELETE.key);
        params.put("email", context.account.email);
        params.put("mac", context.gateway.getMacAddressString().replace(":", ""));
        params.put("password_hash", context.account.password);
        params.put("entity_id", String.valueOf(entityId));
        return HttpRequest.post(url("/entity.php"), params);
    }

    /**
     * Registers an account tied to the real gateway MAC. The language is the default locale's
     * three-letter ISO code, for example "eng" for English, and the flavor comes from getFlavor.
     */
    public static HttpRequest createAccount(SmartHomeContext context) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.ADD.key);
        params.put("email", context.account.email);
        params.put("mac", context.gateway.getMacAddressString().replace(":", ""));
        params.put("password_hash", context.account.password);
        params.put("name", context.account.username);
        params.put("newsletter", String.valueOf(context.account.newsletterSubscriber));
        params.put("language", Locale.getDefault().getISO3Language());
        params.put("platform", "Android");
        params.put("push_regid", context.mobileDevice.registrationID);
        params.put("device_unique_id", context.mobileDevice.pseudoUUID);
        params.put("app_flavor", getFlavor());
        return HttpRequest.post(url("/account.php"), params);
    }

    /**
     * Differs from createAccount in two ways: it sends a fixed mac literal in place of the
     * gateway's, and it adds ipcam_only=true. context.gateway is never read here.
     */
    public static HttpRequest createEmptyAccount(SmartHomeContext context) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.ADD.key);
        params.put("email", context.account.email);
        params.put("mac", "965878031416");
        params.put("password_hash", context.account.password);
        params.put("name", context.account.username);
        params.put("newsletter", String.valueOf(context.account.newsletterSubscriber));
        params.put("language", Locale.getDefault().getISO3Language());
        params.put("ipcam_only", "true");
        params.put("platform", "Android");
        params.put("push_regid", context.mobileDevice.registrationID);
        params.put("device_unique_id", context.mobileDevice.pseudoUUID);
        params.put("app_flavor", getFlavor());
        return HttpRequest.post(url("/account.php"), params);
    }

    /**
     * Raw ConditionFunc, so the Object overload casts. Anything other than an HttpResponse throws
     * ClassCastException.
     */
    public static ConditionFunc ACCOUNT_VALIDATOR = new ConditionFunc() {
        @Override
        public boolean validate(Object o) {
            return validate((HttpResponse) o);
        }

        // Passes only when the HTTP status is OK and the body is a JSON array whose first string
        // is one of the two accepted messages. An empty array, a non-array body or any other first
        // message gives false. A JSONException is printed and also gives false.
        private boolean validate(HttpResponse response) {
            if (response.isOk()) {
                try {
                    JSONArray array = new JSONArray(response.body);
                    if (array.length() > 0) {
                        String message = array.getString(0);
                        return message.equals("Account created") || message.equals("Pending account updated");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

    /**
     * Takes credentials directly rather than from a SmartHomeContext and sends no gateway MAC.
     */
    public static HttpRequest login(String email, String passwordHash, MobileDevice mobileDevice) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.LOGIN.key);
        params.put("email", email);
        params.put("password_hash", passwordHash);
        params.put("push_regid", mobileDevice.registrationID);
        params.put("device_unique_id", mobileDevice.pseudoUUID);
        params.put("platform", "Android");
        return HttpRequest.post(url("/account.php"), params);
    }

    /**
     * Accepts a MAC string with or without colons, since any colons are removed before sending.
     */
    public static HttpRequest isIcsOnline(String email, String mac, String passwordHash) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.CHECK.key);
        params.put("email", email);
        params.put("mac", mac.replace(":", ""));
        params.put("password_hash", passwordHash);
        return HttpRequest.post(url("/gateway.php"), params);
    }

    /**
     * Syncs by home. The home id comes from the account's home that belongs to this gateway.
     */
    public static HttpRequest getUpdates(Account account, Gateway gateway) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.GET_UPDATES.key);
        params.put("email", account.email);
        params.put("mac", gateway.getMacAddressString().replace(":", ""));
        params.put("password_hash", account.password);
        params.put("home_id", String.valueOf(account.getHome(gateway).id));
        return HttpRequest.post(url("/gateway.php"), params);
    }

    /**
     * Requests only the listed entities. The ids are sent as one JSON array in entity_id, for
     * example [12, 34] becomes "[12,34]" and an empty list becomes "[]".
     */
    public static HttpRequest getUpdates(Account account, Gateway gateway, List<Long> entityIds) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.GET_UPDATES_SPECIFIC.key);
        params.put("email", account.email);
        params.put("mac", gateway.getMacAddressString().replace(":", ""));
        params.put("password_hash", account.password);
        params.put("home_id", String.valueOf(account.getHome(gateway).id));
        // The TypeToken gives Gson the full List<Long> type for serialization.
        Type collectionType = new TypeToken<List<Long>>() {
        }.getType();
        String json = new Gson().toJson(entityIds, collectionType);
        params.put("entity_id", json);
        return HttpRequest.post(url("/entity.php"), params);
    }

    public static HttpRequest checkAccountStatus(SmartHomeContext context) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.CHECK.key);
        params.put("email", context.account.email);
        params.put("mac", context.gateway.getMacAddressString().replace(":", ""));
        params.put("password_hash", context.account.password);
        params.put("push_regid", context.mobileDevice.registrationID);
        params.put("device_unique_id", context.mobileDevice.pseudoUUID);
        return HttpRequest.post(url("/account.php"), params);
    }

    /**
     * AccountInfo is parsed before the HTTP check. A null parse result, or any of the account,
     * gateway or mobile-device statuses not CONFIRMED, gives false.
     */
    public static ConditionFunc<HttpResponse> CHECK_ACCOUNT_CONFIRMED = new ConditionFunc<HttpResponse>() {
        @Override
        public boolean validate(HttpResponse httpResponse) {
            AccountInfo accountInfo = AccountInfo.parse(httpResponse.body);
            return httpResponse.isOk()
                    && accountInfo != null
                    && Status.CONFIRMED.equals(accountInfo.accountStatus)
                    && Status.CONFIRMED.equals(accountInfo.gatewayStatus)
                    && Status.CONFIRMED.equals(accountInfo.mobileDeviceStatus);
        }
    };

    /**
     * Builds a DeviceLinkMessage from the context as unescaped JSON. It wraps that JSON in a
     * frame-1 DEVICE_LINK_REQUEST Message addressed to the gateway's MAC bytes, and sends it
     * hex-encoded in "command" to register.php.
     */
    public static HttpRequest registerAccount(SmartHomeContext context, boolean newAccount) throws JSONException {
        DeviceLinkMessage deviceLinkMessage = new DeviceLinkMessage(context);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();
        String json = gson.toJson(deviceLinkMessage);

        Message message = new Message();
        message.setFrameNumber(1);
        message.setMessageType(MessageType.DEVICE_LINK_REQUEST);
        // Uses the raw macAddress field converted to bytes, while the "mac" parameter below uses
        // the colon-free string form.
        byte[] macAddressBytes = Bytes.macAddressToBytes(context.gateway.macAddress);
        message.setMacAddress(macAddressBytes);
        message.setMagicNumber();
        message.setData(json, false);

        Map<String, String> params = new HashMap<>();
        params.put("action", Action.ACCOUNT.key);
        params.put("email", context.account.email);
        params.put("password_hash", context.account.password);
        params.put("command", Bytes.bytesToHexString(message.toBytes()));
        params.put("mac", context.gateway.getMacAddressString().replace(":", ""));
        params.put("platform", "Android");
        params.put("push_regid", context.mobileDevice.registrationID);
        params.put("device_unique_id", context.mobileDevice.pseudoUUID);
        // Inverted flag: newAccount true sends existing_account=false.
        params.put("existing_account", String.valueOf(!newAccount));
        return HttpRequest.post(url("/register.php"), params);
    }

    /**
     * Queries the public Google Maps time zone endpoint rather than the API server, with the API
     * key read from app resources.
     */
    public static HttpRequest getTimeZone(double latitude, double longitude) {
        Map<String, String> params = new HashMap<>();
        // Locale.US forces a decimal point. Latitude 52.1 and longitude 4.3 give
        // "52.100000,4.300000", whereas a comma-decimal locale would produce "52,100000,4,300000"
        // and merge the separators.
        String location = String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
        params.put("location", location);
        String timestamp = String.valueOf(Calendar.getInstance().get(Calendar.SECOND));
        params.put("timestamp", timestamp);
        ApplicationContext instance = ApplicationContext.getInstance();
        String apiKey = instance.getString(R.string.google_maps_api);
        params.put("key", apiKey);
        return HttpRequest.post(GOOGLE_MAPS_URL, params);
    }

    /**
     * Requests the gateway's settings from gateway.php, using the account and gateway credentials.
     */
    public static HttpRequest getSettings(SmartHomeContext context) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.SETTINGS.key);
        params.put("email", context.account.email);
        params.put("mac", context.gateway.getMacAddressString().replace(":", ""));
        params.put("password_hash", context.account.password);
        return HttpRequest.post(url("/gateway.php"), params);
    }

    /**
     * Creates or updates a camera by its uid. The camera user name is always sent as "admin", and
     * deliver_notifications is sent as "true" or "false".
     */
    public static HttpRequest createOrUpdateCamera(String email, String passwordHash, String cameraPassword, String cameraName, String cameraId,
                                                   String cameraModel, boolean deliverNotifications) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.ADD_UPDATE_CAM.key);
        params.put("email", email);
        params.put("password_hash", passwordHash);
        params.put("camera_uid", cameraId);
        params.put("camera_name", cameraName);
        params.put("camera_user", "admin");
        params.put("camera_password", cameraPassword);
        params.put("camera_model", cameraModel);
        params.put("deliver_notifications", String.valueOf(deliverNotifications));
        return HttpRequest.post(url("/camera.php"), params);
    }

    public static HttpRequest deleteCamera(String email, String passwordHash, String cameraId) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.DELETE.key);
        params.put("email", email);
        params.put("password_hash", passwordHash);
        params.put("camera_uid", cameraId);
        return HttpRequest.post(url("/camera.php"), params);
    }

    /**
     * The camera_uid parameter is filled from cameraFirmwareUid, not from a separate camera id.
     */
    public static HttpRequest checkCameraFirmwareVersion(String email, String passwordHash, String cameraModel,
                                                         String cameraFirmwareVersion, String cameraFirmwareUid) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.UPDATE_CHECK.key);
        params.put("email", email);
        params.put("password_hash", passwordHash);
        params.put("camera_uid", cameraFirmwareUid);
        params.put("camera_model", cameraModel);
        params.put("camera_fw_version", cameraFirmwareVersion);
        return HttpRequest.post(url("/camera.php"), params);
    }

    /* access to outdoor camera firmware */
    public static HttpRequest getOutdoorCameraFirmware(String url) {
        // Posts with an empty parameter map to the given URL exactly as passed, with no server
        // address or API_PATH added.
        return HttpRequest.post(url, Collections.<String, String>emptyMap());
    }

    /* energy reports */
    public static HttpRequest getEnergyReports(String email, String mac, String passwordHash, Date startDate, Date endDate, EnergyReport2.Precision precision) {
        // Both dates use EnergyReport's shared DATE_FORMAT, while precision comes from
        // EnergyReport2. The differential and interpolate flags are fixed.
        DateFormat dateFormat = EnergyReport.DATE_FORMAT;
        String formattedStartDate = dateFormat.format(startDate);
        String formattedEndDate = dateFormat.format(endDate);
        Map<String, String> params = new HashMap<>();
        params.put("action", Action.ENERGY_REPORTS.key);
        params.put("email", email);
        params.put("mac", mac.replace(":", ""));
        params.put("password_hash", passwordHash);
        params.put("start_date", formattedStartDate);
        params.put("end_date", formattedEndDate);
        params.put("precision", precision.value);
        params.put("differential", "false");
        params.put("interpolate", "true");
        return HttpRequest.post(url("/p1.php"), params);
    }

    /**
     * Returns the single flavor constant. Account creation and getRedirectUri both read it, so
     * changing it affects both.
     */
    private static String getFlavor() {
        return FLAVOR_CALEX;
    }

    /**
     * A constant with no segment maps to its lower-cased name in the URL path. PASSWORD_RESET sets
     * "password-reset" because the lower-cased name would be "password_reset".
     */
    public enum Category {
        FAQS,
        MANUALS,
        PASSWORD_RESET("password-reset"),
        PRIVACY,
        VIDEOS,
        WEBSHOPS;

        /**
         * Null unless set by the constructor, and getRedirectUri tests for that null.
         */
        String segment;

        Category() {
        }

        Category(String segment) {
            this.segment = segment;
        }
    }

    /**
     * Follows the same segment rule as Category. ZIGBEE_COMPATIBILITY needs an explicit hyphenated
     * segment.
     */
    public enum Item {
        ALSET2000,
        ENERGY,
        ICS1000,
        ICS2000,
        IPCAM2000,
        PRODUCTS,
        RULES,
        SCENES,
        ZIGBEE,
        ZIGBEE_COMPATIBILITY("zigbee-compatibility");

        String segment;

        Item() {
        }

        Item(String segment) {
            this.segment = segment;
        }
    }

    /**
     * Builds server address / category / item and adds optional lang and flavor query parameters.
     */
    public static Uri getRedirectUri(Category category, Item item) {
        Server server = getCurrentServer();
        Locale locale = Locale.getDefault();
        String flavor = getFlavor();

        String language = locale.getLanguage();
        String country = locale.getCountry();
        // An empty country leaves the bare language, so the default locale en_US gives "en-US" and
        // a plain "nl" stays "nl".
        if (!TextUtils.isEmpty(country)) {
            language = String.format(Locale.US, "%s-%s", language, country);
        }

        // Locale.US keeps lower-casing stable. Under a Turkish default locale, "PRIVACY" would
        // lower-case to a dotless ı and produce a wrong path.
        Uri.Builder builder = server.address
                .buildUpon()
                .appendPath(category.segment != null ? category.segment : category.name().toLowerCase(Locale.US))
                .appendPath(item.segment != null ? item.segment : item.name().toLowerCase(Locale.US));

        // Only a two-letter language, optionally followed by a two-letter country, is sent. A
        // three-letter code such as "fil" leaves lang out entirely.
        if (Pattern.matches("^[a-zA-Z]{2}(-[a-zA-Z]{2})?$", language)) {
            builder.appendQueryParameter("lang", language);
        }

        // The flavor is appended only when it is one of the five listed values. getFlavor's
        // constant is among them.
        if (Pattern.matches("^(kaku|trust|slv|calex|coco)$", flavor)) {
            builder.appendQueryParameter("flavor", flavor);
        }

        return builder.build();
    }

    /*------------------ Inner classes ------------------*/

    private enum Action {

        /**
         * Each key is the "action" value the server reads, so renaming a constant is harmless but
         * changing a string changes the request.
         */
        ACCOUNT("account"),
        ADD("add"),
        CHECK("check"),
        DATA_GET("I"),
        DATA_SAVE("C"),
        DELETE("delete"),
        ENERGY_TARIFFS("tariffs"),
        ENERGY_REPORT("report"),
        ENERGY_REPORTS("aggregated_reports"),
        ENERGY_REPORTS2("reports"),
        GATEWAY("gateway"),
        GET_UPDATES("sync"),
        GET_UPDATES_SPECIFIC("get-multiple"),
        HEX_CHECK("hex-check"),
        LOGIN("login"),
        MOBILE_DEVICE("phone"),
        ADD_UPDATE_CAM("create-or-update"),
        UPDATE_CHECK("update-check"),
        SETTINGS("settings");

        String key;

        Action(String key) {
            this.key = key;
        }
    }

    /*------------------ Constants ------------------*/

    private static final String API_PATH = "/ics2000_api";

    /**
     * A complete URL, used as is and never joined with a server address or API_PATH.
     */
    private static final String GOOGLE_MAPS_URL = "https://maps.googleapis.com/maps/api/timezone/json";

    private static final String FLAVOR_CALEX = "calex";
}

// Stand-in behaviour for the IP cameras on the cloud stand-in: camera.php (create-or-update and
// delete of the account's cameras, which the login answer carries; update-check against the
// firmware the cloud holds per camera model) and the firmware images it names, served on the
// same host so the cameras (com.tutk.IOTC.CameraDevice) download them from this machine.
package hosts;

import com.google.gson.JsonObject;
import com.tutk.IOTC.CameraDevice;
import com.tutk.IOTC.Cameras;

import java.util.HashMap;
import java.util.Map;

public final class CamerasHost {

    private final CloudStandIn cloud;
    /** Latest firmware version ("a.b.c.d") per camera model. */
    private final Map<String, String> firmware = new HashMap<>();

    private CamerasHost(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    /** Serves camera.php on the fixture's cloud. */
    public static CamerasHost install(Fixture f) {
        CamerasHost host = new CamerasHost(f.cloud);
        f.cloud.route("/ics2000_api/camera.php", (exchange, p) -> {
            Object[] answer = host.answer(p);
            CloudStandIn.reply(exchange, (Integer) answer[0], answer[1].toString());
        });
        return host;
    }

    /** A camera of the account, known to the cloud and online at home, as after its installation. */
    public CameraDevice addCamera(CloudStandIn.Account account, String uid, String name, String password) {
        return addCamera(account, uid, name, password, "IPCAM-2000");
    }

    public CameraDevice addCamera(CloudStandIn.Account account, String uid, String name, String password, String model) {
        CameraDevice device = Cameras.add(uid, password);
        device.model = model;
        synchronized (cloud) {
            account.cameras.put(uid, camera(uid, name, device.user, password, device.model, true));
        }
        return device;
    }

    /** The cloud offers this firmware to cameras of the model; its image is served at {@link #firmwareUrl}. */
    public void setFirmware(String model, String version) {
        synchronized (cloud) {
            firmware.put(model, version);
        }
        String image = model + " " + version;
        cloud.route(path(model, version), (exchange, p) -> CloudStandIn.reply(exchange, 200, image));
    }

    public static String firmwareUrl(String model, String version) {
        return System.getProperty("smarthome.cloud", "http://127.0.0.1:18080") + path(model, version);
    }

    private static String path(String model, String version) {
        return "/firmware/" + model + "/" + version + ".bin";
    }

    private Object[] answer(Map<String, String> p) {
        CloudStandIn.Account account = cloud.authorised(p);
        if (account == null) return new Object[]{401, "[\"Invalid credentials\"]"};
        String uid = p.get("camera_uid");
        JsonObject result = new JsonObject();
        switch (String.valueOf(p.get("action"))) {
            case "create-or-update":
                if (uid == null || uid.isEmpty()) return failure(400, "Invalid camera uid");
                account.cameras.put(uid, camera(uid, p.get("camera_name"), p.get("camera_user"),
                        p.get("camera_password"), p.get("camera_model"), Boolean.parseBoolean(p.get("deliver_notifications"))));
                result.addProperty("success", true);
                return new Object[]{200, result};
            case "delete":
                if (account.cameras.remove(uid) == null) return failure(200, "Failed to delete camera " + uid + ": unknown camera");
                result.addProperty("success", true);
                return new Object[]{200, result};
            case "update-check": {
                String version = firmware.get(p.get("camera_model"));
                if (version == null) return failure(404, "No firmware for " + p.get("camera_model"));
                result.addProperty("version", version);
                result.addProperty("url", firmwareUrl(p.get("camera_model"), version));
                result.addProperty("url_config", firmwareUrl(p.get("camera_model"), version));
                return new Object[]{200, result};
            }
            default:
                return new Object[]{404, "[\"Unknown action\"]"};
        }
    }

    private static Object[] failure(int code, String error) {
        JsonObject result = new JsonObject();
        result.addProperty("success", false);
        result.addProperty("error", error);
        return new Object[]{code, result};
    }

    /** A camera as camera.php keeps it and the login answer lists it. */
    private static JsonObject camera(String uid, String name, String user, String password, String model, boolean notifications) {
        JsonObject camera = new JsonObject();
        camera.addProperty("camera_uid", uid);
        camera.addProperty("camera_name", name);
        camera.addProperty("camera_user", user);
        camera.addProperty("camera_password", password);
        camera.addProperty("camera_model", model);
        camera.addProperty("deliver_notifications", notifications);
        return camera;
    }
}

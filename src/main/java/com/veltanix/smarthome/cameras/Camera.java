/*
 * Holds one camera's settings as an observable, serializable record: UID, login credentials,
 * display name, model, database id and notification flag. Both constructors keep the field
 * defaults wherever an argument is empty.
 */
package com.veltanix.smarthome.cameras;

import com.veltanix.smarthome.commons.models.SimpleObservable;

import java.io.Serializable;
import java.util.Comparator;

public final class Camera extends SimpleObservable implements Serializable {

    public String m_UID = "";
    public String m_pw = "888888";
    public String m_username = "admin";

    public String m_name = "";
    public String m_model = "IPCAM-2000";
    public int m_id;
    public boolean enableNotifications = true;

    boolean inWifiSetup;

    /**
     * id, password and username must not be null, because equals is called on them; model may be
     * null. m_id stays 0 with this constructor.
     */
    public Camera(String name, String id, String username, String password, String model, boolean enableNotifications) {
        m_name = name;
        if (!id.equals(""))
            m_UID = id;
        if (!password.equals(""))
            m_pw = password;
        if (!username.equals(""))
            m_username = username;
        if (model != null && !model.equals(""))
            m_model = model;
        this.enableNotifications = enableNotifications;

    }

    public Camera(int id, String name, String UID, String username, String password, String model, boolean enableNotifications) {
        m_id = id;
        m_name = name;
        if (!UID.equals(""))
            m_UID = UID;
        if (!password.equals(""))
            m_pw = password;
        if (!username.equals(""))
            m_username = username;
        if (model != null && !model.equals(""))
            m_model = model;
        this.enableNotifications = enableNotifications;
    }

    /**
     * Orders cameras by m_name, ignoring case, casting both arguments to Camera.
     */
    public static Comparator<Camera> COMPARE_BY_NAME = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            Camera c1 = (Camera) o1;
            Camera c2 = (Camera) o2;
            return c1.m_name.compareToIgnoreCase(c2.m_name);
        }
    };
}

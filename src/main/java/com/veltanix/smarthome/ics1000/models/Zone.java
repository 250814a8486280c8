package com.veltanix.smarthome.ics1000.models;

import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.ics1000.activities.ZoneActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A room of the home. devices holds every row the room shows, in display order, including one
 * device per mood (type "mood"); moods holds the moods themselves, each with its place in that
 * order as listingPosition.
 */
public final class Zone {

    public int id;
    public ArrayList<Device> devices;
    public List<Mood> moods;
    private String name;

    public Zone(String name, int id) {
        this(name, id, new ArrayList<Device>(), new ArrayList<Mood>());
    }

    public Zone(String name, int id, ArrayList<Device> devices, ArrayList<Mood> moods) {
        this.name = name;
        this.id = id;
        this.devices = devices;
        this.moods = moods;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The lowest id from 1 up that no device (moods aside) of this room uses.
     */
    public int getFreeDeviceId() {
        int id = 1;
        while (getDeviceById(id) != null) id++;
        return id;
    }

    /**
     * Appends the device to this room. A mood device also adds its mood to moods.
     */
    public void addDevice(Device device) {
        device.zone = this;
        devices.add(device);
        if (device.isMood() && !moods.contains(device.mood)) {
            device.mood.zone = this;
            moods.add(device.mood);
        }
    }

    /**
     * The device (moods aside) with this id, or null.
     */
    public Device getDeviceById(int id) {
        for (Device device : devices) {
            if (!device.isMood() && device.id == id) return device;
        }
        return null;
    }

    /**
     * The mood (all-off aside) with this id, or null.
     */
    public Mood getMoodById(int id) {
        for (Mood mood : moods) {
            if (!mood.allOff && mood.id == id) return mood;
        }
        return null;
    }

    /**
     * Brings devices and moods in line: names edited on mood rows go to their moods, every device
     * and mood points at this room, and each mood gets a row placed at its listingPosition among
     * the other devices, which keep their order.
     */
    public void updateDevicesAndMoods() {
        ArrayList<Device> ordered = new ArrayList<Device>(devices.size() + moods.size());
        List<Device> moodDevices = new ArrayList<Device>();
        for (Device device : devices) {
            device.zone = this;
            if (device.isMood()) {
                device.mood.name = device.name;
                moodDevices.add(device);
            } else {
                ordered.add(device);
            }
        }

        List<Mood> sorted = new ArrayList<Mood>(moods);
        Collections.sort(sorted, new Comparator<Mood>() {
            @Override
            public int compare(Mood a, Mood b) {
                return a.listingPosition < b.listingPosition ? -1 : a.listingPosition == b.listingPosition ? 0 : 1;
            }
        });
        for (Mood mood : sorted) {
            mood.zone = this;
            Device moodDevice = null;
            for (Device device : moodDevices) {
                if (device.mood == mood) {
                    moodDevice = device;
                    break;
                }
            }
            if (moodDevice == null) {
                moodDevice = new Device(mood);
                moodDevice.zone = this;
            }
            ordered.add(Math.max(0, Math.min(mood.listingPosition, ordered.size())), moodDevice);
        }

        devices.clear();
        devices.addAll(ordered);
    }

    /**
     * A name used by an earlier device gets " 1", " 2", ... appended until it is free.
     */
    public void ensureUniqueDeviceNames() {
        List<String> names = new ArrayList<String>(devices.size());
        for (Device device : devices) {
            String name = device.name;
            int n = 1;
            while (names.contains(name)) {
                name = String.format("%s %d", device.name, n++);
            }
            if (!name.equals(device.name)) {
                device.setName(name);
                if (device.isMood()) device.mood.name = name;
            }
            names.add(name);
        }
    }

    /**
     * Takes the device out of this room and has the open room screen strip it from the scenes and
     * timers that use it.
     */
    public void removeDevice(LightwaveRFController controller, Device device) {
        devices.remove(device);
        if (device.isMood()) moods.remove(device.mood);
        if (Home.zoneActivity != null) Home.zoneActivity.removeDeviceFromEvents(device);
    }

    /**
     * Swaps the device with the one above it and redraws the room screen.
     */
    public void moveDeviceUp(Device device, ZoneActivity zoneActivity) {
        int index = devices.indexOf(device);
        if (index > 0) {
            devices.set(index, devices.get(index - 1));
            devices.set(index - 1, device);
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).isMood()) devices.get(i).mood.listingPosition = i;
            }
        }
        zoneActivity.itemWasMoved();
    }

    /**
     * The form ICS1000JSONParser.readZoneArray reads back: ids are written one lower, since the
     * reader adds one.
     */
    public JSONObject toJSON() throws JSONException {
        JSONArray deviceArray = new JSONArray();
        for (Device device : devices) {
            if (device.isMood()) continue;
            JSONObject d = new JSONObject();
            d.put("id", device.id - 1);
            d.put("name", device.name);
            d.put("type", device.type);
            d.put("assumedState", device.assumedState);
            d.put("lastOnState", device.lastOnState);
            d.put("isPaired", device.paired);
            d.put("locked", device.locked);
            d.put("fullyLocked", device.fullyLocked);
            deviceArray.put(d);
        }

        JSONArray moodArray = new JSONArray();
        for (Mood mood : moods) {
            JSONObject m = new JSONObject();
            m.put("id", mood.id - 1);
            m.put("name", mood.name);
            m.put("listingPosition", mood.listingPosition);
            m.put("allOff", mood.allOff ? 1 : 0);
            m.put("paired", mood.paired ? 1 : 0);
            moodArray.put(m);
        }

        JSONObject zone = new JSONObject();
        zone.put("id", id - 1);
        zone.put("name", name);
        zone.put("devices", deviceArray);
        zone.put("moods", moodArray);
        return zone;
    }
}

/*
 * Converts a smart-home configuration between an XML property-list document and the app's account,
 * home, zone, device, mood, event, timer and heating-profile models. parseAccount takes the value
 * after each key element and stores it in fixed 8-zone, 10-slot arrays, settings and maps. It then
 * builds zones, devices and moods from those, and resolves each event step to a device through
 * getDevice. homeDataToXMLString works the other way: it fills static room, name, status,
 * sequence, timer and settings fields from a controller, and an XmlSerializer writes them through
 * helper methods that read those fields and are called only from it. The slot layout, the mood
 * offset of 6 and the positional settings must agree on both sides for a document to read back as
 * it was written.
 */
package com.veltanix.smarthome.ics1000.controllers;

import android.util.Xml;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.LightwaveRFController;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.commons.utils.Strings;
import com.veltanix.smarthome.ics1000.models.Action;
import com.veltanix.smarthome.ics1000.models.Device;
import com.veltanix.smarthome.ics1000.models.Event;
import com.veltanix.smarthome.ics1000.models.Home;
import com.veltanix.smarthome.ics1000.models.LTimer;
import com.veltanix.smarthome.ics1000.models.LightwaveRFAccount;
import com.veltanix.smarthome.ics1000.models.Location;
import com.veltanix.smarthome.ics1000.models.Mood;
import com.veltanix.smarthome.ics1000.models.Profile;
import com.veltanix.smarthome.ics1000.models.Zone;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Every member is static, and each of the two public entry points resets the static fields it uses
 * when it starts.
 */
public final class ICS1000XMLParser {

    // translate single character device type
    // identifiers to Home deviceType definitions
    private static Map<String, String> deviceTranslations = new HashMap<String, String>();
    /**
     * Reverse of deviceTranslations, used by toXmlType when writing. The two tables must stay
     * mirror images so that a type read from the document is written back as the same letter, for
     * example "O" to "socket" and back to "O".
     */
    private static Map<String, String> toXmlDeviceTranslations = new HashMap<String, String>();

    static {
        deviceTranslations.put("D", "light-dimmer");
        deviceTranslations.put("M", "mood");
        deviceTranslations.put("O", "socket");
        deviceTranslations.put("P", "open-close");
        deviceTranslations.put("H", "heating");
        deviceTranslations.put("R", "radiator");
        deviceTranslations.put("L", "colour-leds");

        toXmlDeviceTranslations.put("light-dimmer", "D");
        toXmlDeviceTranslations.put("mood", "M");
        toXmlDeviceTranslations.put("socket", "O");
        toXmlDeviceTranslations.put("open-close", "P");
        toXmlDeviceTranslations.put("heating", "H");
        toXmlDeviceTranslations.put("radiator", "R");
        toXmlDeviceTranslations.put("colour-leds", "L");
    }

    /**
     * For a Home device type, return the corresponding
     * single-character device type.
     */
    private static String toXmlType(String deviceType) {
        String result = toXmlDeviceTranslations.get(deviceType);
        // Any type missing from the table, including null, becomes "I". The writer uses the same
        // code for empty device slots, and the zone-building switch in parseAccount skips it.
        return result == null ? "I" : result;
    }

    /**
     * Builds an account from document text: each key element's following sibling is decoded into
     * slot arrays, settings and maps, which are then combined into zones, devices, moods and
     * events. Returns null when the parser cannot be set up, the text fails to parse, or any of
     * deviceNames, deviceStatus, roomStatus, rooms, settings or sequences is absent. Other
     * malformed values can still throw.
     */
    public static LightwaveRFAccount parseAccount(
            final String email,
            final String password,
            final String xml) {
        // Resets static collections left over from any earlier call.
        config = new LinkedHashMap<String, List<String>>();
        sequences = new LinkedHashMap<String, List<String>>();
        timers = new ArrayList<List<String>>();

        Document dataDoc = null;
        DocumentBuilder db;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringElementContentWhitespace(true);
            db = factory.newDocumentBuilder();
        } catch (final ParserConfigurationException e1) {
            e1.printStackTrace();
            return null;
        }

        try {
            // The text is encoded as UTF-8 so the bytes handed to the parser match the encoding
            // the writer declares in its prolog.
            final byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
            dataDoc = db.parse(new ByteArrayInputStream(bytes));
        } catch (final SAXException e1) {
            e1.printStackTrace();
            return null;
        } catch (final IOException e1) {
            e1.printStackTrace();
            return null;
        } catch (final java.lang.StringIndexOutOfBoundsException e2) {
            e2.printStackTrace();
            return null;
        }

        // Initialize an account with blank home
        final LightwaveRFAccount paccount = new LightwaveRFAccount(email, password);
        final Home phome = new Home();
        final Gateway pgateway = new Gateway();
        final Element doc = dataDoc.getDocumentElement();
        // getElementsByTagName returns every key element in document order at any depth. Keys
        // inside nested dicts, such as heating profiles and zone ordering, therefore also pass
        // through the switch below; those without a matching case fall to default.
        final NodeList keys = doc.getElementsByTagName("key");

        String[] deviceNamesArray = null;
        char deviceStatusArray[] = null;
        String[] roomNamesArray = null;
        char roomStatusArray[] = null;
        List<String> settingsArray = null;
        Map<String, List<String>> sequencesDic = null;
        Map<Integer, List<Integer>> zonesAndDevicesDictionary = null;

        // Device dicts nested in the zone ordering also carry a "name" key, so only the first
        // "name" in document order sets the username. The writer places the settingsv2 name before
        // the zone ordering.
        boolean foundName = false;

        for (int keyIndex = 0; keyIndex < keys.getLength(); keyIndex++) {
            final Node key = keys.item(keyIndex);
            // The value is taken as the key's immediate next sibling node, so nothing may sit
            // between a key and its value. The read helpers below index child nodes by position
            // under the same assumption.
            final Node value = key.getNextSibling();

            switch (key.getTextContent()) {
                case "deviceNames":
                    deviceNamesArray = readDeviceNames(value.getChildNodes());
                    break;
                case "deviceStatus":
                    deviceStatusArray = readDeviceStatuses(value.getChildNodes());
                    break;
                case "roomStatus":
                    roomStatusArray = readZoneStatuses(value.getChildNodes());
                    break;
                case "rooms":
                    roomNamesArray = readZoneNames(value.getChildNodes());
                    break;
                case "sequences":
                    sequencesDic = readEvents(value.getChildNodes());
                    break;
                case "timers":
                    phome.timersByName.putAll(readTimers(value.getChildNodes()));
                    break;
                case "heatingProfiles":
                    phome.heatingProfiles.putAll(readHeatingProfiles(value.getChildNodes()));
                    break;
                case "settings":
                    settingsArray = readSettings(value.getChildNodes());
                    break;
                case "imp_kwh":
                    // Integer.parseInt throws NumberFormatException on non-numeric text, and that
                    // exception leaves parseAccount instead of producing null.
                    phome.impulsesPerKwh = Integer.parseInt(value.getTextContent().trim());
                    break;
                case "name":
                    if (!foundName) {
                        paccount.username = value.getTextContent().trim();
                        foundName = true;
                    }
                    break;
                case "ssid":
                    phome.SSIDName = value.getTextContent().trim();
                    break;
                case "zonesDisplayOrderById":
                    zonesAndDevicesDictionary = readZoneAndDeviceOrdering(value.getChildNodes());
                    break;
                case "version":
                    // Noteworthy information, but there does not seem to be
                    // something to do with this.
                    break;
                default:
                    break;
            }
        }

        // Only these six keys are required. Timers, heating profiles, imp_kwh, name, ssid and zone
        // ordering are optional and keep the Home or account defaults when absent.
        if (roomNamesArray == null
                || roomStatusArray == null
                || deviceNamesArray == null
                || deviceStatusArray == null
                || settingsArray == null
                || sequencesDic == null) {
            return null;
        }

        // Without a stored ordering, one is derived from the status codes. Each active zone's list
        // starts with 10, its all-off slot, followed by those of slots 1 to 9 whose code is
        // recognised. For example, zone 2 with codes D, I, O, I, I, I, M, m, m, o gives [10, 1, 3,
        // 7].
        if (zonesAndDevicesDictionary == null) {
            zonesAndDevicesDictionary = new LinkedHashMap<Integer, List<Integer>>();

            for (int i = 1; i < 9; i++) {
                if (roomStatusArray[i - 1] == "A"
                        .charAt(0)) { /* an active room */
                    final List<Integer> devicesForRoom = new ArrayList<Integer>(10);
                    devicesForRoom.add(10);

                    // Only including devices which are recognized in the switch
                    // statement below.
                    for (int j = 1; j < 10; j++) {
                        // Slot j of zone i is at index (i - 1) * 10 + j - 1, so zone 2 slot 3
                        // reads index 12.
                        switch (deviceStatusArray[(i - 1) * 10 + j - 1]) {
                            case 'D':
                            case 'H':
                            case 'L':
                            case 'M':
                            case 'O':
                            case 'P':
                            case 'R':
                                devicesForRoom.add(j);
                                break;
                            default:
                                break;
                        }
                    }

                    zonesAndDevicesDictionary.put(i, devicesForRoom);
                }
            }
        }

        // Read and handle timezone.
        String timeZoneName = null;
        TimeZone timeZone = null;

        // Settings are positional: index 2 is the electricity rate, 3 the location, 4 the timezone
        // and 5 the gateway MAC. The other indexes, which the writer fills with account data, are
        // not read back.
        for (int index = 0; index < settingsArray.size(); index++) {
            final String setting = settingsArray.get(index);
            switch (index) {
                case 2:
                    // A non-numeric rate makes Double.parseDouble throw, and that exception also
                    // leaves parseAccount.
                    phome.electricityRate = Double.parseDouble(setting);
                    break;
                case 3:
                    // Splitting on comma or pipe with a limit of 4 turns the writer's "Town,
                    // Country|1.5, 2.5" into Town, Country, 1.5 and 2.5 after trimming. City and
                    // country must both be present, because only the coordinate parsing has a
                    // fallback.
                    final String[] split = setting.split("[,|]", 4);
                    final Location location = new Location();
                    location.city = split[0].trim();
                    location.country = split[1].trim();
                    // A missing or non-numeric coordinate sets both latitude and longitude to the
                    // fixed fallback, even if one of them parsed.
                    try {
                        location.latitude = Double.parseDouble(split[2].trim());
                        location.longitude = Double.parseDouble(split[3].trim());
                    } catch (NumberFormatException ex) {
                        // When unable to forward a valid longitude+latitude,
                        // fall back to default location.
                        location.latitude = 51.8;
                        location.longitude = 4.7;
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        location.latitude = 51.8;
                        location.longitude = 4.7;
                    }
                    phome.location = location;
                    break;
                case 4:
                    // The hour offset is the text after the last '|', as produced by the timezone
                    // helper at the end of this class. It becomes a GMT zone id with an explicit
                    // sign: 1 gives "GMT+1:00", 0 gives "GMT+0:00" and -5 gives "GMT-5:00".
                    final String[] locationSetting = setting.trim().split("\\|");
                    final int timeZoneOffset = Integer.parseInt(locationSetting[locationSetting.length - 1]);
                    timeZoneName = String.format("GMT%+d:00", timeZoneOffset);
                    timeZone = TimeZone.getTimeZone(timeZoneName);
                    // This writes into the location object set by case 3, which the ascending loop
                    // reaches first.
                    phome.location.timezone = timeZone;
                    break;
                case 5:
                    // An empty MAC leaves the gateway's own default in place.
                    if (!setting.isEmpty()) {
                        pgateway.macAddress = setting;
                    }
                    break;
                default:
                    break;
            }
        }
        
        // Zones are built in the key order of the ordering map, which is a LinkedHashMap in both
        // of its sources, so the document's zone order is kept. Every key is within 1 to 8, the
        // range readZoneAndDeviceOrdering enforces and the fallback loop produces, so it can index
        // the room names directly.
        for (final Integer zoneAId : zonesAndDevicesDictionary.keySet()) {
            final int zoneId = zoneAId;
            final String zoneName = roomNamesArray[zoneId - 1];
            final Zone pzone = new Zone(zoneName, zoneId);

            for (final Integer deviceId : zonesAndDevicesDictionary.get(zoneId)) {
                final int deviceIntId = deviceId;

                String deviceType;
                String deviceName;
                char deviceStatus;
                // Devices use ids 1 to 10 within a zone, so zone 3 device 7 maps to index 26 of
                // the 128-slot arrays.
                final int deviceIndex = (zoneId - 1) * 10 + deviceIntId - 1;
                deviceName = deviceNamesArray[deviceIndex];
                deviceStatus = deviceStatusArray[deviceIndex];

                // Translate deviceStatus to deviceType
                switch (deviceStatus) {
                    // These six codes share one branch, and each of them is a key of
                    // deviceTranslations.
                    case 'D':

                    case 'H':

                    case 'L':

                    case 'O':

                    case 'P':

                    case 'R':
                        deviceType = deviceTranslations.get(String.valueOf(deviceStatus));
                        if (deviceType == null) {
                            deviceType = "socket";
                        }

                        pzone.addDevice(new Device(deviceName, deviceIntId, deviceType, 0, 0, true));
                        break;
                    case 'M':
                        // Slots 7 to 9 hold moods 1 to 3, the ids the writer asks getMoodById for.
                        final Mood moodDevice = new Mood(deviceIntId > 6 ? deviceIntId - 6 : deviceIntId, deviceName, pzone);
                        // Set to the number of devices already added to the zone before this one
                        // is added.
                        moodDevice.listingPosition = pzone.devices.size();
                        pzone.addDevice(new Device(moodDevice));
                        break;
                    case 'o':
                        // Slot 10 is the room's all-off row.
                        final Mood allOff = new Mood(pzone);
                        allOff.listingPosition = pzone.devices.size();
                        pzone.addDevice(new Device(allOff));
                        break;
                    case 'm':
                        // Deliberately ignored.
                    default:
                        break;
                }
            }

            phome.zonesById.put(zoneId, pzone);
        }

        // Each sequence entry is a command, optionally followed by ",delay"; without a comma the
        // delay is "00:00:00". For example, "!R2D3,00:00:10" yields command "!R2D3" and delay
        // "00:00:10". Only the text up to the second comma is used, and anything after it is
        // dropped.
        for (final String eventName : sequencesDic.keySet()) {
            final Event pevent = new Event(eventName);
            final List<Action> eventActions = new ArrayList<Action>();
            for (final String eventAction : sequencesDic.get(eventName)) {
                final Collection<Zone> zones = phome.zonesById.values();
                final String[] delaySplit = eventAction.split(",");
                String delayString;
                String command;
                if (delaySplit.length > 1) {
                    delayString = delaySplit[1].trim();
                    command = delaySplit[0];
                } else {
                    delayString = "00:00:00";
                    command = eventAction;
                }

                Action paction;
                // When Action.getValues recognises a zone command (result[0] is not -1), a
                // reference string is rebuilt from its zone and device numbers for getDevice, with
                // result[2] as the level. Any other command goes to getDevice unchanged with level
                // 0.
                final int[] result = Action.getValues(command);
                if (result == null) {
                    paction = null;
                } else {
                    final boolean isZone = result[0] != -1;
                    final String action;
                    final int level = isZone ? result[2] : 0;
                    if (isZone) {
                        if (result[1] == -1) {
                            action = "R" + result[0] + "DhF";
                        } else {
                            // Zone 2, device 5 gives "R2D5", which getDevice splits at the 'D'.
                            action = "R" + result[0] + "D" + result[1];
                        }
                    } else {
                        action = command;
                    }

                    paction = new Action(getDevice(action, zones), level, delayString);
                }

                // Actions whose command is not recognised, or whose device is not among the built
                // zones, are dropped rather than stored with a null device.
                if (paction != null && paction.device != null) {
                    eventActions.add(paction);
                }
            }
            pevent.actions = eventActions;
            phome.eventsByName.put(eventName, pevent);
        }
        
        paccount.home = phome;
        paccount.gateway = pgateway;

        return paccount;
    }

    /**
     * Names are stored by child position, so child n is slot n of the zone-major layout ((zone -
     * 1) * 10 + device - 1). Slots past the last child stay null, and more than 128 children throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] readDeviceNames(final NodeList valueNodes) {
        final String[] deviceNames = new String[128];

        for (int i = 0; i < valueNodes.getLength(); i++) {
            final Node node = valueNodes.item(i);
            deviceNames[i] = node.getTextContent();
        }

        return deviceNames;
    }

    /**
     * Keeps only the first non-blank character of each entry. Unfilled slots remain '\0', which
     * matches no case in parseAccount and so is treated like an unused slot.
     */
    private static char[] readDeviceStatuses(final NodeList valueNodes) {
        final char[] deviceStatuses = new char[128];

        for (int i = 0; i < valueNodes.getLength(); i++) {
            final Node node = valueNodes.item(i);
            deviceStatuses[i] = node.getTextContent().trim().charAt(0);
        }

        return deviceStatuses;
    }

    /**
     * Eight zone names, indexed by zone id minus one. A ninth child throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] readZoneNames(final NodeList valueNodes) {
        final String[] zoneNames = new String[8];

        for (int i = 0; i < valueNodes.getLength(); i++) {
            final Node node = valueNodes.item(i);
            zoneNames[i] = node.getTextContent();
        }

        return zoneNames;
    }

    /**
     * Only the first character is kept; parseAccount treats 'A' as an active zone.
     */
    private static char[] readZoneStatuses(final NodeList valueNodes) {
        final char[] zoneStatuses = new char[8];

        for (int i = 0; i < valueNodes.getLength(); i++) {
            final Node node = valueNodes.item(i);
            zoneStatuses[i] = node.getTextContent().trim().charAt(0);
        }

        return zoneStatuses;
    }

    /**
     * Each child is an array whose first element is the event name and whose remaining elements
     * are its command strings, the layout sequencesToArray writes. Entries with no children are
     * skipped. A repeated name replaces the earlier list but keeps its first position in the map.
     */
    private static Map<String, List<String>> readEvents(final NodeList valueNodes) {
        final Map<String, List<String>> events = new LinkedHashMap<String, List<String>>(valueNodes.getLength());

        for (int i = 0; i < valueNodes.getLength(); i++) {
            final Node dictionary = valueNodes.item(i);
            final NodeList childNodes = dictionary.getChildNodes();
            final Node firstChild = childNodes.item(0);

            if (firstChild != null) {
                final String key = firstChild.getTextContent();

                // Commands
                final List<String> actions = new ArrayList<String>();

                for (int j = 1; j < childNodes.getLength(); j++) {
                    actions.add(childNodes.item(j).getTextContent());
                }

                events.put(key, actions);
            }
        }

        return events;
    }

    /**
     * Each timer is a positional array of strings, as timersToArray writes it. Index 2, which the
     * writer fills with the timer's command, becomes the name and map key. Index 4 is the active
     * flag, and is false when missing. Fewer than three values throw IndexOutOfBoundsException,
     * and timers with the same name overwrite each other.
     */
    private static Map<String, LTimer> readTimers(final NodeList valueNodes) {
        final Map<String, LTimer> timers = new LinkedHashMap<String, LTimer>(valueNodes.getLength());

        for (int i = 0; i < valueNodes.getLength(); i++) {
            final Node dictionary = valueNodes.item(i);
            final NodeList childNodes = dictionary.getChildNodes();
            final List<String> values = new ArrayList<String>();

            for (int j = 0; j < childNodes.getLength(); j++) {
                values.add(childNodes.item(j).getTextContent());
            }

            final String name = values.get(2);
            final boolean active = values.size() > 4 && values.get(4).equals("true");

            final LTimer timer = new LTimer(name, active);

            timers.put(timer.name, timer);
        }

        return timers;
    }

    /**
     * Each profile dict is read as alternating key and value children. Numeric fields go through
     * Integer.parseInt, start and end stay as text, and unknown keys are ignored. Profiles are
     * keyed by id, so for a repeated id the last one is kept.
     */
    private static Map<Integer, Profile> readHeatingProfiles(final NodeList valueNodes) {
        final Map<Integer, Profile> profiles = new LinkedHashMap<Integer, Profile>(valueNodes.getLength());

        for (int i = 0; i < valueNodes.getLength(); i++) {
            final Node dictionary = valueNodes.item(i);
            final NodeList childNodes = dictionary.getChildNodes();
            final Profile profile = new Profile();

            // Stepping by two relies on every key being followed directly by its value element.
            for (int j = 0; j < childNodes.getLength(); j += 2) {
                final Node key = childNodes.item(j);
                final String value = childNodes.item(j + 1).getTextContent();

                if (key.getNodeName().equals("key")) {
                    switch (key.getTextContent()) {
                        case "id":
                            profile.id = Integer.parseInt(value);
                            break;
                        case "type":
                            profile.type = Integer.parseInt(value);
                            break;
                        case "zoneId":
                            profile.zoneId = Integer.parseInt(value);
                            break;
                        case "temp":
                            profile.temp = Integer.parseInt(value);
                            break;
                        case "start":
                            profile.start = value;
                            break;
                        case "end":
                            profile.end = value;
                            break;
                        default:
                            break;
                    }
                }
            }

            profiles.put(profile.id, profile);
        }

        return profiles;
    }

    /**
     * Settings are kept as raw text in document order because parseAccount interprets them by
     * position.
     */
    private static List<String> readSettings(final NodeList valueNodes) {
        final List<String> settings = new ArrayList<String>(valueNodes.getLength());

        for (int i = 0; i < valueNodes.getLength(); i++) {
            final Node node = valueNodes.item(i);
            settings.add(node.getTextContent());
        }

        return settings;

    }

    /**
     * 
     * @returns a map which maps the key: the zones ID to a value: a list of
     *          device IDs which should be shown in that order.
     */
    private static
            Map<Integer, List<Integer>>
            readZoneAndDeviceOrdering(
                    final NodeList valueNodes) {
        // Each zone dict can use one of two layouts. One is a "devices" array of dicts holding id
        // and type; the other is a flat "deviceDisplayOrderById" list of "mood"/"device" labels,
        // each followed by an integer. In both, moods are shifted by 6 into slots 7 to 9, so mood
        // 2 becomes device id 8.
        final Map<Integer, List<Integer>> zoneDeviceOrdering = new LinkedHashMap<Integer, List<Integer>>(
                valueNodes.getLength());

        for (int i = 0; i < valueNodes.getLength(); i++) {
            final Node dictionary = valueNodes.item(i);
            final NodeList childNodes = dictionary.getChildNodes();
            final List<Integer> deviceOrdering = new ArrayList<Integer>(10);
            int zoneId = 0;

            for (int j = 0; j < childNodes.getLength(); j += 2) {
                final Node key = childNodes.item(j);
                final Node value = childNodes.item(j + 1);

                switch (key.getTextContent()) {
                    case "devices":
                        final NodeList devices = value.getChildNodes();
                        for (int k = 0; k < devices.getLength(); k++) {
                            final NodeList deviceDictionary = devices.item(k).getChildNodes();
                            int deviceId = 0;
                            for (int l = 0; l < deviceDictionary.getLength(); l += 2) {
                                final Node deviceKey = deviceDictionary.item(l);
                                final String deviceValue = deviceDictionary.item(l + 1).getTextContent();
                                if (deviceKey.getNodeName().equals("key")) {
                                    switch (deviceKey.getTextContent()) {
                                        case "id":
                                            // The id is added rather than assigned, and mood types
                                            // add 6, so the result is the same in whichever order
                                            // id and type appear. For example, id 1 with type M
                                            // gives 7, and a dict with neither key gives 0.
                                            deviceId += Integer.parseInt(deviceValue);
                                            break;
                                        case "type":
                                            if (deviceValue.equals("M")
                                                    || deviceValue.equals("m")) {
                                                deviceId += 6;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            deviceOrdering.add(deviceId);
                        }
                        break;
                    case "deviceDisplayOrderById":
                        final NodeList deviceOrdinals = value.getChildNodes();
                        for (int k = 0; k < deviceOrdinals.getLength(); k += 2) {
                            final Node type = deviceOrdinals.item(k);
                            final int id = Integer.parseInt(deviceOrdinals.item(k + 1).getTextContent());
                            switch (type.getTextContent()) {
                                // Any label other than "mood" is treated as a plain device.
                                case "mood":
                                    deviceOrdering.add(id + 6);
                                    break;
                                case "device":
                                default:
                                    deviceOrdering.add(id);
                                    break;
                            }
                        }
                        break;
                    case "aId":
                        /* Break fall-through. */
                    case "id":
                        // Both "aId", which settingsToDictionary writes, and "id" name the zone.
                        zoneId = Integer.parseInt(value.getTextContent());
                        break;
                    default:
                        // Ignore.
                        break;
                }

                // The same list object is registered after every pair once a valid zone id is
                // known, so devices read after the id still end up in the map. Zones outside 1 to
                // 8 are left out, and putting an existing key again does not change LinkedHashMap
                // order.
                if (zoneId > 0 && zoneId <= 8) {
                    zoneDeviceOrdering.put(zoneId, deviceOrdering);
                }
            }
        }

        return zoneDeviceOrdering;
    }

    /**
     * This method gets the corresponding Device, iterating through the
     * supplied list of Zones.
     * 
     * @param deviceIdText
     *            Should be of format R#D## for a device, or a zone command
     *            containing 'm' (mood) or 'a' (zone wide).
     * 
     */
    private static Device getDevice(String deviceIdText, final Collection<Zone> fromZones) {
        // The leading '!' that homeDataToXMLString adds to every step command is removed first.
        // The string must not be empty, because charAt(0) is read unconditionally.
        if (deviceIdText.charAt(0) == '!') {
            deviceIdText = deviceIdText.substring(1);
        }

        // If there's an extension 'F', don't send it
        final int extPos = deviceIdText.indexOf("F");
        final String R_field;
        if (extPos != -1) {
            // Everything after the first character and before the first 'F' forms R_field, so
            // "R2D5F1" gives "2D5" and "R1Fa" gives "1".
            R_field = deviceIdText.substring(1, extPos);
        } else {
            R_field = deviceIdText.substring(1);
        }

        /*
         * assume any "R" command R_field must be already be set Parse for Zone
         * and Device IDs
         */
        if (R_field.length() <= 0) {
            return null;
        }

        final String R_field_upcase = R_field.toUpperCase();
        // Searching the upper-cased copy lets a lower-case 'd' mark a device as well.
        int deviceRemoteIndex = R_field_upcase.indexOf("D");
        if (deviceRemoteIndex == -1) {
            // not a device command is likely to be a mood command in form
            // Rxm#f
            // could also be a zone wide command in form: Rxa#f
            int parsedMood = -1;
            // 'm' is searched in the full string, and the mood number is read from two characters
            // after it. For "R1FmP2", R_field is "1", 'm' is at index 3, and "2" is parsed from
            // index 5.
            int moodIndex = deviceIdText.indexOf("m");
            final boolean isZoneWide;
            if (moodIndex != -1) {
                moodIndex += 2;
                parsedMood = Integer.parseInt(deviceIdText.substring(moodIndex));
                isZoneWide = false;

            } else {
                // Without an 'm', any 'a' marks a zone-wide command, which resolves to the zone's
                // all-off entry.
                final int aIndex = deviceIdText.indexOf("a");
                isZoneWide = aIndex != -1;

                // we should be zone wide
            }
            // assume it's a mood feature
            if (parsedMood != -1 || isZoneWide) {
                // R_field must be just the zone number here, such as "1" in the example above, or
                // parseInt throws.
                final int parsedZone = Integer.parseInt(R_field_upcase);
                for (final Zone zone : fromZones) {
                    if (zone.id == parsedZone) {
                        for (final Device device : zone.devices) {
                            if (device.isMood()) {
                                final Mood mood = device.mood;
                                if (isZoneWide && mood.allOff) {
                                    // we have to associate 10
                                    // with All Off
                                    return device;
                                } else if (mood.id == parsedMood) {
                                    return device;
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // For "2D5" the 'D' is at index 1, so the zone is the text before it (2) and the
            // device is the text after it (5). Moods and heating devices are skipped, so only
            // other device types are matched by id.
            deviceRemoteIndex += 1;
            final String deviceRemoteID = R_field_upcase.substring(deviceRemoteIndex);
            final int parsedZone = Integer.parseInt(R_field_upcase.substring(0, deviceRemoteIndex - 1));
            final int parsedDevice = Integer.parseInt(deviceRemoteID);

            for (final Zone zone : fromZones) {
                if (zone.id == parsedZone) {
                    for (final Device device : zone.devices) {
                        if (!device.isMood() && !device.isHeating()) {
                            if (device.id == parsedDevice) {
                                return device;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Shared static state: homeDataToXMLString fills these fields, and the serialising helpers
     * below read them, so those helpers give meaningful output only within that call.
     */
    private static Map<String, List<String>> config;
    private static Map<String, List<String>> sequences;
    private static ArrayList<List<String>> timers;
    /**
     * Public, so the arrays from the most recent homeDataToXMLString call remain readable
     * afterwards.
     */
    public static String[] roomStatuses;
    public static String[] rooms;
    public static String[] deviceNames;
    public static String[] deviceStatuses;
    public static String[] settings;
    private static LightwaveRFController controller;
    private static boolean foreignCharacterMessage;

    /**
     * Writes the controller's home in the document layout parseAccount reads. First it fills 8
     * zones and 80 slots, ten per zone: devices 1 to 6, moods 1 to 3, then all-off. It then builds
     * event steps, timer rows and positional settings, and the serialiser emits them key by key.
     * Any failure while writing surfaces as a RuntimeException.
     */
    public static String homeDataToXMLString(
            final LightwaveRFController controller) {
        ICS1000XMLParser.controller = controller;

        sequences = new LinkedHashMap<String, List<String>>();
        timers = new ArrayList<List<String>>();
        rooms = new String[8];
        roomStatuses = new String[8];
        deviceStatuses = new String[80];
        deviceNames = new String[80];
        foreignCharacterMessage = false;

        // Pre-filling with "I" gives a status to any slot the loop skips, such as a device typed
        // "mood" in slots 1 to 6. That slot's name stays null and is written as an empty string.
        Arrays.fill(deviceStatuses, "I");

        for (int i = 0; i < 8; i++) {
            String roomStatus = "I";
            // Zones are looked up by ids 1 to 8 only, so a zone with any other id is left out of
            // these arrays, though settingsToDictionary still lists it.
            final Zone zone = controller.home.getZone(i + 1);

            if (zone != null) {
                rooms[i] = zone.getName();
                roomStatus = "A";

                // Only device ids 1 to 6 have slots here, so a device with a larger id is not
                // placed in the arrays.
                for (int j = 0; j < 6; j++) {
                    // An empty device position gets a default name and "I"
                    // (acting as a placeholder).
                    String deviceName = "";
                    String deviceType = "";
                    Device device = zone.getDeviceById(j + 1);

                    if (device == null) {
                        deviceName = Home.getString(R.string.device) + " " + (j + 1);
                        deviceType = "I";
                    } else if ("mood".equals(device.type)) {
                        // Skip moods here and insert later in correct order.
                        continue;
                    } else {
                        deviceName = device.name;
                        deviceType = ICS1000XMLParser.toXmlType(device.type);
                    }

                    // Zone index i and device position j map to i * 10 + j, so zone 3 device 2
                    // lands at 21.
                    deviceNames[i * 10 + j] = deviceName;
                    deviceStatuses[i * 10 + j] = deviceType;
                }

                for (int j = 0; j < 3; j++) {
                    // Up to 3 moods.
                    Mood mood = zone.getMoodById(j + 1);
                    String moodName;
                    String moodType;

                    // A present mood is written with "M". A missing mood gets a default name and a
                    // lower-case "m", which parseAccount ignores.
                    if (mood != null) {
                        moodName = mood.name;
                        moodType = "M";
                    } else {
                        moodName = Home.getString(R.string.mood) + " " + (j + 1);
                        moodType = "m";
                    }

                    // Mood j + 1 sits at offset 6, so mood 1 of zone 1 is at index 6; this matches
                    // the reader subtracting 6 for slots 7 to 9.
                    deviceNames[i * 10 + 6 + j] = moodName;
                    deviceStatuses[i * 10 + 6 + j] = moodType;
                }

                // The tenth slot of each active zone is the all-off entry with code "o", which the
                // reader turns into an all-off mood.
                deviceNames[i * 10 + 10 - 1] = Home.getString(R.string.all_off);
                deviceStatuses[i * 10 + 10 - 1] = "o";
            } else {
                // An absent zone still gets a full row of placeholder names with codes "I", "m"
                // and "o", and its room status stays "I".
                rooms[i] = "Zone " + (i + 1);

                for (int t = 0; t < 10; t++) {
                    if (t < 6) {
                        deviceNames[i * 10 + t] = Home.getString(R.string.device) + " " + (t + 1);
                        deviceStatuses[i * 10 + t] = "I";
                    } else if (t < 9) {
                        deviceNames[i * 10 + t] = Home.getString(R.string.mood) + " " + (t - 6 + 1);
                        deviceStatuses[i * 10 + t] = "m";
                    } else {
                        deviceNames[i * 10 + t] = Home.getString(R.string.all_off);
                        deviceStatuses[i * 10 + t] = "o";
                    }
                }
            }

            roomStatuses[i] = roomStatus;
        }

        // Each step becomes "command,delay", the form parseAccount splits at the first comma. A
        // command without a leading '!' gets one, and '<' and '>' are replaced with the text
        // "&lt;" and "&gt;" before storing.
        for (final Event event : controller.home.getEvents()) {
            Log.d("buildData adding event " + event.name);
            final ArrayList<String> steps = new ArrayList<String>();

            for (final Action action : event.actions) {
                String command = action.getCommand();
                if (command.charAt(0) != '!') {
                    command = "!" + command;
                }
                command = command.replace("<", "&lt;").replace(">", "&gt;");
                // assume command and delay already set
                steps.add(command + "," + action.getDelay());
            }

            sequences.put(event.name, steps);
        }

        // Each timer becomes a row of five strings: display text, a localised timing description,
        // the command, an expiry entry and the active flag. parseAccount reads back only the
        // command, as the name, and the flag.
        for (final LTimer timer : controller.home.getTimers()) {
            final ArrayList<String> timerSettings = new ArrayList<String>();

            final String actionString = timer.getDisplayName(controller) + " "
                    + timer.getActionString(controller);
            timerSettings.add(actionString);

            String start = timer.start_date;
            if (start == null) {
                start = "";
            }

            String end = timer.end_date;
            if (end == null) {
                end = "";
            }

            String timingString;

            // The timing text depends on which dates are set. A start date alone gives the once/on
            // form when days and months are both empty, and the every/from form otherwise. An end
            // date alone gives every/until, neither date gives plain every, and both dates give
            // every/from/till. All these words come from string resources.
            if (start.equals("") || end.equals("")) {
                if (!start.equals("")) {
                    if (timer.days.equals("")
                            && timer.months.equals("")) {
                        // Once only, on a given date.
                        timingString = String.format("%s %s %s @ %s",
                                Home.getString(R.string.once),
                                Home.getString(R.string.on).toLowerCase(),
                                timer.start_date, timer.getTimeString());
                    } else {
                        // Day letters are upper-cased and 'X' becomes '_', so "mXwXfXX" is shown
                        // as "M_W_F__".
                        timingString = String.format("%s %s @ %s %s %s",
                                Home.getString(R.string.every),
                                timer.days.toUpperCase().replace('X', '_'),
                                timer.getTimeString(),
                                Home.getString(R.string.from).toLowerCase(),
                                timer.start_date);
                    }
                } else if (!end.equals("")) {
                    timingString = String.format("%s %s @ %s %s %s",
                            Home.getString(R.string.every),
                            timer.days.toUpperCase().replace('X', '_'),
                            timer.getTimeString(),
                            Home.getString(R.string.until),
                            timer.end_date);
                } else {
                    // Timer without start date or end date.
                    timingString = String.format("%s %s @ %s",
                            Home.getString(R.string.every),
                            timer.days.toUpperCase().replace('X', '_'),
                            timer.getTimeString());
                }
            } else {
                timingString = String.format("%s %s @ %s %s %s %s %s",
                        Home.getString(R.string.every),
                        timer.days.toUpperCase().replace('X', '_'),
                        timer.getTimeString(),
                        Home.getString(R.string.from).toLowerCase(), start,
                        Home.getString(R.string.till).toLowerCase(), end);
            }
            timerSettings.add(timingString);
            timerSettings.add(timer.getCommand());

            // The fourth entry is the one-shot text when end date, days and months are all null or
            // empty. It is the end date followed by the time when an end date exists, and the
            // forever text otherwise.
            if (((timer.end_date == null) || timer.end_date.equals(""))
                    && ((timer.days == null) || timer.days.equals(""))
                    && ((timer.months == null) || timer.months.equals(""))) {
                timerSettings.add(Home.getString(R.string.one_shot));
            } else if (timer.end_date != null && !timer.end_date.equals("")) {
                timerSettings.add(String.format("%s %s",
                        timer.end_date,
                        timer.time));
            } else {
                timerSettings.add(Home.getString(R.string.forever));
            }

            timerSettings.add(timer.active ? "true" : "false");

            timers.add(timerSettings);
        }

        final Location location = controller.home.home.location;

        // Settings are positional: 0 email, 1 password, 2 electricity rate, 3 "city,
        // country|latitude, longitude", 4 timezone, 5 gateway MAC, 6 the PIN padded to four digits
        // (42 gives "0042"), 7 email and password joined. parseAccount reads back positions 2 to
        // 5.
        settings = new String[8];
        settings[7] = controller.account.email + controller.account.password;
        settings[6] = String.format("%04d", controller.account.pin);
        settings[5] = controller.gateway.gateway.getMacAddressString();
        settings[3] = String.format("%s, %s|%s, %s", location.city, location.country,
                location.latitude, location.longitude);
        settings[2] = String.valueOf(controller.home.home.electricityRate);
        settings[1] = controller.account.password;
        settings[0] = controller.account.email;
        settings[4] = toLightWaveRFTimeZone(location.timezone);

        final XmlSerializer serializer = Xml.newSerializer();
        final StringWriter writer = new StringWriter();
        try {
            // can throw IOException:
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag("", "plist");
            serializer.attribute("", "version", "1.0");
            serializer.startTag("", "dict");

            // parseAccount matches keys by their text, so this order matters only where it relies
            // on document order, as with the first "name" key.
            addTaggedText(serializer, "key", "deviceNames");
            devicesToArray(serializer);

            addTaggedText(serializer, "key", "deviceStatus");
            devicesStatesToArray(serializer);

            addTaggedText(serializer, "key", "roomStatus");
            roomStatusToArray(serializer);

            addTaggedText(serializer, "key", "rooms");
            roomsToArray(serializer);

            addTaggedText(serializer, "key", "sequences");
            sequencesToArray(serializer);

            addTaggedText(serializer, "key", "settings");
            settingsToArray(serializer);

            addTaggedText(serializer, "key", "timers");
            timersToArray(serializer);

            // Unlike the calls above, this helper writes its own key.
            heatingProfilesToArray(serializer);

            settingsToDictionary(serializer);

            // When the text written so far is under 5000 characters, a "padding" key with 30
            // filler strings is added; parseAccount ignores that key in its default branch.
            if (writer.toString().length() < 5000) {
                addTaggedText(serializer, "key", "padding");
                paddingToArray(serializer);
            }

            serializer.endTag("", "dict");
            serializer.endTag("", "plist");

            serializer.endDocument();
        } catch (final Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }

        return writer.toString();
    }

    private static
            void
            heatingProfilesToArray(
                    final XmlSerializer serializer)
                            throws IllegalArgumentException,
                            IllegalStateException,
                            IOException {
        addTaggedText(serializer, "key", "heatingProfiles");
        serializer.startTag("", "array");

        // Profiles are copied into a new list before iterating and written as dicts with the six
        // keys readHeatingProfiles parses. Null start or end text becomes an empty string.
        for (final Profile profile : new ArrayList<Profile>(controller.home.home.heatingProfiles.values())) {
            serializer.startTag("", "dict");

            addTaggedText(serializer, "key", "id");
            addTaggedText(serializer, "integer", profile.id);
            addTaggedText(serializer, "key", "type");
            addTaggedText(serializer, "integer", profile.type);
            addTaggedText(serializer, "key", "zoneId");
            addTaggedText(serializer, "integer", profile.zoneId);
            addTaggedText(serializer, "key", "temp");
            addTaggedText(serializer, "integer", profile.temp);
            addTaggedText(serializer, "key", "start");
            addTaggedText(serializer, "string", profile.start);
            addTaggedText(serializer, "key", "end");
            addTaggedText(serializer, "string", profile.end);

            serializer.endTag("", "dict");
        }

        serializer.endTag("", "array");
    }

    private static
            void
            paddingToArray(
                    final XmlSerializer serializer)
                            throws IllegalArgumentException,
                            IllegalStateException,
                            IOException {
        // Writes a fixed array of 30 identical "padding" strings, which carry no data the reader
        // uses.
        serializer.startTag("", "array");
        for (int i = 0; i < 30; i++) {
            addTaggedText(serializer, "string", "padding");
        }
        serializer.endTag("", "array");
    }

    private static void roomStatusToArray(final
    XmlSerializer serializer) throws
            IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag("", "array");
        // One "A" or "I" per zone id 1 to 8; the reader keeps only the first character.
        for (int i = 0; i < roomStatuses.length; i++) {
            addTaggedText(serializer, "string", roomStatuses[i]);
        }

        serializer.endTag("", "array");
    }

    private static
            void
            roomsToArray(
                    final XmlSerializer serializer)
                            throws IllegalArgumentException,
                            IllegalStateException,
                            IOException {
        serializer.startTag("", "array");
        // A null zone name is written as an empty element by addTaggedText.
        for (int i = 0; i < rooms.length; i++) {
            addTaggedText(serializer, "string", rooms[i]);
        }

        serializer.endTag("", "array");
    }

    private static
            void
            timersToArray(
                    final XmlSerializer serializer)
                            throws IllegalArgumentException,
                            IllegalStateException,
                            IOException {
        serializer.startTag("", "array");
        // Each timer row becomes a nested array of its strings, the layout readTimers reads by
        // position.
        for (int i = 0; i < timers.size(); i++) {
            final List<String> timerArray = timers.get(i);
            serializer.startTag("", "array");
            for (final String timerInfo : timerArray) {
                addTaggedText(serializer, "string", timerInfo);
            }
            serializer.endTag("", "array");
        }

        serializer.endTag("", "array");
    }

    private static
            void
            settingsToArray(
                    final XmlSerializer serializer)
                            throws IllegalArgumentException,
                            IllegalStateException,
                            IOException {
        serializer.startTag("", "array");
        // Null positions are written as empty strings so every entry stays at its index for the
        // reader's position-based switch.
        for (int i = 0; i < settings.length; i++) {
            String item = settings[i];
            if (item == null) {
                item = "";
            }

            addTaggedText(serializer, "string", item);
        }

        serializer.endTag("", "array");
    }

    private static
            void
            settingsToDictionary(
                    final
                    XmlSerializer serializer)
                            throws IllegalArgumentException,
                            IllegalStateException,
                            IOException {
        // Writes the "settingsv2" dict holding version, impulses per kWh, username, SSID and the
        // per-zone display order. parseAccount finds these keys because it collects key elements
        // at any depth.
        addTaggedText(serializer, "key", "settingsv2");
        serializer.startTag("", "dict");

        addTaggedText(serializer, "key", "version");
        final String versionString = Strings.getVersionString(
                ApplicationContext.getInstance(),
                controller.gateway);
        addTaggedText(serializer, "string", versionString);

        addTaggedText(serializer, "key", "imp_kwh");
        addTaggedText(serializer, "integer", controller.home.home.impulsesPerKwh);

        // This "name" comes before the device dicts' "name" keys below, so parseAccount's
        // first-match rule keeps it as the username.
        addTaggedText(serializer, "key", "name");
        addTaggedText(serializer, "string", controller.account.username);

        addTaggedText(serializer, "key", "ssid");
        addTaggedText(serializer, "string", controller.home.getSSIDName());

        addTaggedText(serializer, "key", "zonesDisplayOrderById");
        serializer.startTag("", "array");

        for (final Zone zone : controller.home.getZones()) {
            serializer.startTag("", "dict");

            // Zones are labelled "aId", which the reader accepts alongside "id". The "bName" key
            // has no case in the reader and is ignored.
            addTaggedText(serializer, "key", "aId");
            addTaggedText(serializer, "integer", zone.id);

            addTaggedText(serializer, "key", "bName");
            addTaggedText(serializer, "string", zone.getName());

            // Zones with at most six devices and an id up to 8 use the compact list of label/id
            // pairs; other zones use full device dicts with id, name and type code. In both forms
            // the reader adds 6 to mood ids, so mood 1 comes back as slot 7.
            if (zone.devices.size() <= 6 && zone.id <= 8) {
                addTaggedText(serializer, "key", "deviceDisplayOrderById");
                serializer.startTag("", "array");

                for (final Device device : zone.devices) {
                    if (device.isMood()) {
                        addTaggedText(serializer, "string", "mood");
                        addTaggedText(serializer, "integer", device.mood.id);
                    } else {
                        addTaggedText(serializer, "string", "device");
                        addTaggedText(serializer, "integer", device.id);
                    }
                }

                serializer.endTag("", "array");
            } else {
                addTaggedText(serializer, "key", "devices");
                serializer.startTag("", "array");

                for (final Device device : zone.devices) {
                    // Null entries in the zone's device list are skipped, so no empty dict is
                    // written.
                    if (device != null) {
                        serializer.startTag("", "dict");
                        addTaggedText(serializer, "key", "id");
                        if (device.isMood()) {
                            addTaggedText(serializer, "integer", device.mood.id);
                        } else {
                            addTaggedText(serializer, "integer", device.id);
                        }
                        addTaggedText(serializer, "key", "name");
                        addTaggedText(serializer, "string", device.name);
                        addTaggedText(serializer, "key", "type");
                        addTaggedText(serializer, "string", ICS1000XMLParser.toXmlType(device.type));
                        serializer.endTag("", "dict");
                    }
                }

                serializer.endTag("", "array");
            }

            serializer.endTag("", "dict");
        }

        serializer.endTag("", "array");

        serializer.endTag("", "dict");

    }

    private static
            void
            sequencesToArray(
                    final XmlSerializer serializer)
                            throws IllegalArgumentException,
                            IllegalStateException,
                            IOException {
        serializer.startTag("", "array");

        // Event names come from eventsByName, while the steps come from the sequences map built
        // from getEvents(). Every name here must have a sequences entry, because
        // sequences.get(eventName) is iterated without a null check.
        for (final String eventName : controller.home.home.eventsByName.keySet()) {
            serializer.startTag("", "array");
            addTaggedText(serializer, "string", eventName);

            for (final String command : sequences.get(eventName)) {
                addTaggedText(serializer, "string", command);
            }

            serializer.endTag("", "array");
        }

        serializer.endTag("", "array");
    }

    private static
            void
            devicesToArray(
                    final XmlSerializer serializer)
                            throws IllegalArgumentException,
                            IllegalStateException,
                            IOException {
        serializer.startTag("", "array");
        // All 80 slots are written, with null names as empty strings, so position n still means
        // zone n / 10 + 1, device n % 10 + 1; index 21 is zone 3 device 2.
        for (int i = 0; i < deviceNames.length; i++) {
            String item = deviceNames[i];
            if (item == null) {
                item = "";
            }

            addTaggedText(serializer, "string", item);
        }

        serializer.endTag("", "array");
    }

    private static
            void
            devicesStatesToArray(
                    final XmlSerializer serializer)
                            throws IllegalArgumentException,
                            IllegalStateException,
                            IOException {
        serializer.startTag("", "array");
        // Every slot holds a code because of the "I" pre-fill in homeDataToXMLString.
        for (int i = 0; i < deviceStatuses.length; i++) {
            addTaggedText(serializer, "string", deviceStatuses[i]);
        }

        serializer.endTag("", "array");
    }

    private static void addTaggedText(
            final XmlSerializer serializer,
            final String name,
            String text) throws IOException {
        // Null text is written as an empty element.
        if (text == null) {
            text = "";
        }

        serializer.startTag("", name);
        serializer.text(text);
        serializer.endTag("", name);
    }

    private static
            void
            addTaggedText(
                    final XmlSerializer serializer,
                    final String tag,
                    final int value)
                            throws IOException {
        serializer.startTag("", tag);
        // The integer is written as decimal text through String.format.
        serializer.text(String.format("%d", value));
        serializer.endTag("", tag);
    }

    private static String toLightWaveRFTimeZone(final TimeZone timezone) {
        // Uses the raw offset in whole hours, so daylight saving is ignored and integer division
        // drops the fraction toward zero: +5:30 gives 5 and -3:30 gives -3.
        final int offset = timezone.getRawOffset() / 3600000;

        // Create short version of timezone
        final String title = timezone.getDisplayName();

        final StringBuilder sb = new StringBuilder();
        // The short form is the first letter of each space-separated word of the display name,
        // which TimeZone renders in the default locale. "Central European Standard Time" with a
        // one-hour raw offset gives "CEST Central European Standard Time|1", whose part after the
        // last '|' parseAccount turns into "GMT+1:00".
        final String[] words = title.split(" ");
        for (final String word : words) {
            sb.append(word.charAt(0));
        }

        return String.format("%s %s|%d", sb.toString(), title, offset);
    }

}

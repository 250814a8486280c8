/*
 * Reads and writes the entities of one home (zones, areas, devices, groups, scenes and rules)
 * through the DAOs of a shared Database. Every call is scoped by the homeId given at construction.
 * Writes take two steps: createEntityStub and createEntityStates insert an entity and its states,
 * and updateEntityStub later adds membership links, device updates and scene or rule actions.
 * Reads fetch an entity from its DAO, attach its states and members or actions, and call post on
 * it before returning. getEntity dispatches on the id range, and parser events reach the database
 * through the two handle methods.
 */
package com.veltanix.smarthome.commons.controllers;

import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.database.dao.IActionDataSource;
import com.veltanix.smarthome.commons.models.ActionContainer;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityProvider;
import com.veltanix.smarthome.commons.models.EntityRange;
import com.veltanix.smarthome.commons.models.EntityVisitor;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;
import com.veltanix.smarthome.commons.parsers.events.UpdateEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class HomeDataController implements EntityProvider {

    public Database db;

    /**
     * Passed to every DAO call; SmartHomeContext's account-only constructor sets it to 0.
     */
    public long homeId;

    public HomeDataController(Database db, long homeId) {
        this.db = db;
        this.homeId = homeId;
    }

    /**
     * An entity of a type not listed here is skipped without error.
     */
    public void createEntityStub(Entity entity) {
        if (entity instanceof Zone) db.zoneDao.createZone(homeId, (Zone) entity);
        else if (entity instanceof Area) db.areaDao.createArea(homeId, (Area) entity);
        else if (entity instanceof Device) db.deviceDao.create(homeId, (Device) entity);
        else if (entity instanceof Scene) db.sceneDao.create(homeId, (Scene) entity);
        else if (entity instanceof Rule) db.ruleDao.create(homeId, (Rule) entity);
        else if (entity instanceof Group) db.groupDao.create(homeId, (Group) entity);
    }

    /**
     * Writes one row per key of entity.states. For example, {0→1, 3→7} writes rows at index 0 and
     * 3; an empty map writes nothing.
     */
    public void createEntityStates(Entity entity) {
        Map<Integer, Long> states = entity.states;
        for (int index : states.keySet()) {
            long value = states.get(index);
            db.stateDao.create(homeId, entity.id, index, value);
        }
    }

    public void updateEntityStub(Entity entity) {
        // Zones, areas and groups only gain member rows here; existing links are not deleted
        // first.
        if (entity instanceof Zone) {
            for (Area area : ((Zone) entity).areas)
                db.memberDao.create(homeId, area, (Zone) entity);
        } else if (entity instanceof Area) {
            for (Entity member : ((Area) entity).entities) {
                db.memberDao.create(homeId, member, (Area) entity);
            }
        } else if (entity instanceof Device) {
            db.deviceDao.update(homeId, (Device) entity);
        } else if (entity instanceof Scene) {
            // Stored actions are deleted first, so the list written below replaces them rather
            // than adding to them.
            db.actionDao.delete(homeId, (Scene) entity);
            List<IAction> actions = ((Scene) entity).getActions();
            for (int index = 0; index < actions.size(); index++) {
                // A NullPointerException for one action is printed and skipped. The remaining
                // actions keep their list index, so the failed position has no row.
                try {
                    db.actionDao.create(homeId, (Scene) entity, actions.get(index), index);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else if (entity instanceof Rule) {
            db.ruleDao.update(homeId, (Rule) entity);
            db.actionDao.delete(homeId, (Rule) entity);
            List<IAction> actions = ((Rule) entity).getActions();
            for (int index = 0; index < actions.size(); index++) {
                try {
                    db.actionDao.create(homeId, (Rule) entity, actions.get(index), index);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else if (entity instanceof Group) {
            List<Device> devices = Collections.unmodifiableList(((Group) entity).devices);
            for (Device device : devices)
                db.memberDao.create(homeId, device, (Group) entity);
        }
    }

    @Override
    public Entity getEntity(long id) {
        Entity entity = null;
        // All device-like ranges (device and the module ranges) load through getDevice, and groups
        // load with their area. A missing scene or rule throws a NullPointerException naming the
        // id. getDevice and getGroupWithArea return null for an unknown id, and a range not listed
        // here returns null.
        switch (EntityRange.rangeOf(id)) {
            case ZONE:
                entity = getZone(id);
                break;
            case AREA:
                entity = getArea(id);
                break;
            case DEVICE:
            case P1_MODULE:
            case WEATHER_MODULE:
            case ALARM_MODULE:
            case CAMERA_MODULE:
            case GEO_FENCING_MODULE:
            case SYSTEM_MODULE:
                entity = getDevice(id);
                break;
            case GROUP:
                entity = getGroupWithArea(id);
                break;
            case SCENE:
                entity = db.sceneDao.getScene(homeId, id);
                if (entity == null) {
                    throw new NullPointerException(String.format(Locale.US, "Unknown entity id %d", id));
                }
                Scene scene = (Scene) entity;
                scene.states = db.stateDao.get(homeId, id);
                // As in most loaders here, post runs after the states are attached.
                scene.post(scene);
                break;
            case RULE:
                entity = db.ruleDao.getRule(homeId, id);
                if (entity == null) {
                    throw new NullPointerException(String.format(Locale.US, "Unknown entity id %d", id));
                }
                Rule rule = (Rule) entity;
                rule.states = db.stateDao.get(homeId, id);
                rule.post(rule);
                break;
        }
        return entity;
    }

    /**
     * The area must exist, since its result is dereferenced at once. Members outside the device
     * and group ranges are skipped. Devices get states but no area, and groups load through
     * getGroup without an area. This method differs from getAreaWithAllEntities only in calling
     * getMembers instead of getAllMembers.
     */
    public Area getAreaWithEntities(long id) {
        Area area = db.areaDao.getArea(homeId, id);
        area.states = db.stateDao.get(homeId, id);
        List<Long> ids = db.memberDao.getMembers(homeId, id);
        for (long entityId : ids) {
            EntityRange range = EntityRange.rangeOf(entityId);
            switch (range) {
                case DEVICE:
                    Device device = db.deviceDao.getDevice(homeId, entityId);
                    device.states = db.stateDao.get(homeId, device.id);
                    device.post(device);
                    area.add(device);
                    break;
                case GROUP:
                    area.add(getGroup(entityId));
                    break;
                default:
                    break;
            }
        }
        area.post(area);
        return area;
    }
    
    /**
     * Same as getAreaWithEntities except that members come from memberDao.getAllMembers.
     */
    public Area getAreaWithAllEntities(long id) {
        Area area = db.areaDao.getArea(homeId, id);
        area.states = db.stateDao.get(homeId, id);
        List<Long> ids = db.memberDao.getAllMembers(homeId, id);
        for (long entityId : ids) {
            EntityRange range = EntityRange.rangeOf(entityId);
            switch (range) {
                case DEVICE:
                    Device device = db.deviceDao.getDevice(homeId, entityId);
                    device.states = db.stateDao.get(homeId, device.id);
                    device.post(device);
                    area.add(device);
                    break;
                case GROUP:
                    area.add(getGroup(entityId));
                    break;
                default:
                    break;
                
            }
        }
    
        area.post(area);
        return area;
    }

    @Override
    public Area getArea(long id) {
        Area area = db.areaDao.getArea(homeId, id);
        area.states = db.stateDao.get(homeId, id);
        area.post(area);
        return area;
    }

    /**
     * Returns null for an unknown id. A found device gets its states and the area it is a member
     * of.
     */
    @Override
    public Device getDevice(long id) {
        Device device = db.deviceDao.getDevice(homeId, id);
        if (device != null) {
            device.states = db.stateDao.get(homeId, id);
            device.area = db.areaDao.getAreaOfMember(homeId, id);
            device.post(device);
        }
        return device;
    }

    /**
     * Like getGroupWithArea but without the area link; it is used where the group is already being
     * placed into a known area.
     */
    private Group getGroup(long id) {
        Group group = db.groupDao.getGroup(homeId, id);
        if (group != null) {
            group.states = db.stateDao.get(homeId, id);
            List<Device> devices = db.deviceDao.getDevices(homeId, id);
            for (Device device : devices) {
                device.states = db.stateDao.get(homeId, device.id);
                device.post(device);
                group.addDevice(device);
            }
            group.post(group);
        }
        return group;
    }

    public Group getGroupWithArea(long id) {
        Group group = db.groupDao.getGroup(homeId, id);
        if (group != null) {
            group.states = db.stateDao.get(homeId, id);
            group.area = db.areaDao.getAreaOfMember(homeId, id);
            List<Device> devices = db.deviceDao.getDevices(homeId, id);
            for (Device device : devices) {
                device.states = db.stateDao.get(homeId, device.id);
                device.post(device);
                group.addDevice(device);
            }
            group.post(group);
        }
        return group;
    }

    /**
     * Runs one list query plus two per device, so 10 devices cost 21 DAO calls.
     */
    public List<Entity> getDevices() {
        List<Entity> devices = new ArrayList<>();
        for (Device device : db.deviceDao.getDevices(homeId)) {
            device.states = db.stateDao.get(homeId, device.id);
            device.area = db.areaDao.getAreaOfMember(homeId, device.id);
            device.post(device);
            devices.add(device);
        }
        return devices;
    }

    public List<Scene> getSecurityScenes() {
        List<Scene> scenes = db.sceneDao.getSecurityScenes(homeId);
        initStates(scenes);
        initActions(scenes);
        for (Scene scene : scenes) scene.post(scene);
        return scenes;
    }

    public List<Rule> getSecurityRules() {
        List<Rule> rules = db.ruleDao.getSecurityRules(homeId);
        initStates(rules);
        initActions(rules);
        for (Rule rule : rules) rule.post(rule);
        return rules;
    }

    public void initStates(List<? extends Entity> entities) {
        for (Entity entity : entities) {
            entity.states = db.stateDao.get(homeId, entity.id);
        }
    }

    /**
     * Each action source returns a map. The TreeMap merges them ordered by key, so the keys must
     * be mutually comparable, and a key present in two sources keeps the value of the later
     * source.
     */
    public void initActions(List<? extends ActionContainer> containers) {
        for (ActionContainer container : containers) {
            // collect the actions of all action sources, sorted by key
            Map<Object, IAction> actions = new TreeMap<>();
            for (IActionDataSource source : db.actionDao.actionDaos)
                actions.putAll(source.get(homeId, container));
            for (IAction action : new ArrayList<>(actions.values()))
                container.addAction(action);
        }
    }

    /**
     * Uses the first zone the DAO returns. With no zones the IndexOutOfBoundsException is printed
     * and null is returned.
     */
    public Zone getDefaultZone() {
        try {
            long id = db.zoneDao.getZones(homeId).get(0).id;
            return getZone(id);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The zone must exist. Unlike getAreaWithAllEntities, devices and groups here get no states
     * and groups get no devices. A group id with no stored group adds null to its area.
     */
    public Zone getZone(long id) {
        Zone zone = db.zoneDao.getZone(homeId, id);
        zone.states = db.stateDao.get(homeId, id);
        List<Area> areas = db.areaDao.getAreas(homeId, id);
        for (Area area : areas) {
            List<Long> ids = db.memberDao.getAllMembers(homeId, area.id);
            for (long ident : ids) {
                EntityRange range = EntityRange.rangeOf(ident);
                switch (range) {
                    case DEVICE:
                        Device device = db.deviceDao.getDevice(homeId, ident);
                        device.post(device);
                        area.add(device);
                        break;
                    case GROUP:
                        Group group = db.groupDao.getGroup(homeId, ident);
                        if (group != null) {
                            group.post(group);
                        }
                        area.add(group);
                        break;
                    default:
                        break;
                }
            }
            area.post(area);
            zone.addArea(area);
        }
        zone.post(zone);
        return zone;
    }

    public int getAreaCount() {
        return db.areaDao.getAreaCount(homeId);
    }

    public List<Area> getAreas() {
        List<Area> areas = new ArrayList<>();
        List<Long> ids = db.areaDao.getAreasById(homeId);
        for (long areaId : ids) {
            areas.add(getAreaWithEntities(areaId));
        }
        return areas;
    }

    /**
     * Returns the home's areas that do not belong to the given zone, each filled with its devices,
     * which are neither given states nor posted. removeAll relies on Area.equals between
     * separately loaded objects.
     */
    public List<Area> getGhostAreas(long zoneId) {
        Zone zone = db.zoneDao.getZone(homeId, zoneId);
        zone.states = db.stateDao.get(homeId, zoneId);
        List<Area> zoneAreas = db.areaDao.getAreas(homeId, zoneId);
        for (Area area : zoneAreas) {
            zone.addArea(area);
        }
        List<Area> areas = db.areaDao.getAreas(homeId);
        areas.removeAll(zone.areas);
        for (Area area : areas) {
            List<Device> devices = db.deviceDao.getDevices(homeId, area.id);
            for (Device device : devices) {
                area.add(device);
            }
        }
        return areas;
    }

    /**
     * Loads every device with states and area through getDevices, then keeps those whose groupId
     * equals 240.
     */
    public List<Entity> getSecurityDevices() {
        List<Entity> securityDevices = new ArrayList<>();
        List<Entity> devices = getDevices();
        for (Entity entity : devices) {
            if (entity.groupId == 240) {
                securityDevices.add(entity);
            }
        }
        return securityDevices;
    }

    /**
     * States are written by list position. For example, [4, 0] writes index 0 as 4 and index 1 as
     * 0. Indexes beyond the list keep their stored values, and the event's version is then stored
     * for the entity.
     */
    public void handle(StateUpdateEvent event) {
        long id = event.id;
        List<Long> states = event.states;
        for (int index = 0; index < states.size(); index++) {
            long state = states.get(index);
            db.stateDao.create(homeId, id, index, state);
        }
        db.entityDao.updateStateVersion(homeId, id, event.version);
    }

    /**
     * The visitor dispatches on the entity's type; only devices and groups lead to writes.
     */
    public void handle(UpdateEvent event) {
        event.entity.accept(new UpdateEntity());
    }

    final class UpdateEntity implements EntityVisitor {

        @Override
        public void visit(Device device) {
            db.deviceDao.update(homeId, device);
        }

        /**
         * Memberships are replaced: every member row of the group is deleted, then one row is
         * written per current device.
         */
        @Override
        public void visit(Group group) {
            db.groupDao.update(homeId, group);
            db.memberDao.delete(homeId, group.id);
            List<Device> devices = Collections.unmodifiableList(group.devices);
            for (Device device : devices)
                db.memberDao.create(homeId, device, group);
        }

        @Override
        public void visit(Rule object) {
            // Ignore
        }

        @Override
        public void visit(Scene object) {
            // Ignore
        }

        @Override
        public void visit(Zone zone) {
            // Ignore
        }

        @Override
        public void visit(Area area) {
            // Ignore
        }
    }
}

package com.veltanix.smarthome.commons.models;

import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.utils.Collections;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The security system of a home: the security module, the security devices, and the hidden area,
 * walkout scene and rules (group id 240) that {@link SecuritySystemFactory} builds for them.
 */
public class SecuritySystem extends SimpleObservable {

    /**
     * The version of the hidden objects this app builds. Every rule number and the walkout scene
     * type that {@link SecuritySystemFactory} uses has this version; any other group type is
     * unknown to this app (version 0).
     */
    private static final int VERSION = 1;

    /**
     * The version of the hidden object with this group type (a rule number, or 128 for the walkout
     * scene) as this app builds it.
     */
    public static int versionOf(int groupType) {
        switch (groupType) {
            case 1: case 2: case 3: case 4: case 5: case 6: case 9:
            case 12: case 13: case 14: case 15: case 16: case 17: case 18: case 19:
            case 20: case 21: case 22: case 23: case 24: case 25:
            case 128:
                return VERSION;
            default:
                return 0;
        }
    }

    /**
     * Scenes and rules are the same object when they play the same part: same group and group
     * type (the rule number, 128 for the walkout scene). The comparators only tell equal (0) from
     * different.
     */
    public static final Comparator<Scene> SCENE_IDENTITY = new Comparator<Scene>() {
        @Override
        public int compare(Scene left, Scene right) {
            return sameRole(left, right) ? 0 : 1;
        }
    };

    public static final Comparator<Rule> RULE_IDENTITY = new Comparator<Rule>() {
        @Override
        public int compare(Rule left, Rule right) {
            return sameRole(left, right) ? 0 : 1;
        }
    };

    /**
     * Areas are the same object when they have the same id; an update gives the rebuilt area the
     * id of the stored one.
     */
    public static final Comparator<Area> AREA_IDENTITY = new Comparator<Area>() {
        @Override
        public int compare(Area left, Area right) {
            return left.id == right.id ? 0 : 1;
        }
    };

    /**
     * Equal content: what the factory sets, not ids or versions the gateway hands out.
     */
    public static final Comparator<Scene> SCENE_EQUALITY = new Comparator<Scene>() {
        @Override
        public int compare(Scene left, Scene right) {
            return sameData(left, right) && left.getActions().equals(right.getActions()) ? 0 : 1;
        }
    };

    public static final Comparator<Rule> RULE_EQUALITY = new Comparator<Rule>() {
        @Override
        public int compare(Rule left, Rule right) {
            return sameData(left, right)
                    && left.isActive() == right.isActive()
                    && left.interval == right.interval
                    && left.cooldown == right.cooldown
                    && left.timers.equals(right.timers)
                    && left.timeFrames.equals(right.timeFrames)
                    && left.conditionTree.equals(right.conditionTree)
                    && left.getActions().equals(right.getActions()) ? 0 : 1;
        }
    };

    /**
     * Members are compared by id and in order.
     */
    public static final Comparator<Area> AREA_EQUALITY = new Comparator<Area>() {
        @Override
        public int compare(Area left, Area right) {
            return sameData(left, right) && left.equalsAreaOrder(right) ? 0 : 1;
        }
    };

    private static boolean sameRole(Entity left, Entity right) {
        return left.groupId == right.groupId && left.groupType == right.groupType;
    }

    private static boolean sameData(Entity left, Entity right) {
        String name = left.getName();
        return (name == null ? right.getName() == null : name.equals(right.getName()))
                && left.hidden == right.hidden
                && sameRole(left, right)
                && left.smdVersion == right.smdVersion;
    }

    public long homeId;

    public SecurityModule securityModule;

    public List<Entity> devices = new ArrayList<>();

    public List<Area> areas = new ArrayList<>();

    public List<Scene> scenes = new ArrayList<>();

    public List<Rule> rules = new ArrayList<>();

    public final void add(Area area) {
        areas.add(area);
    }

    public final void add(Scene scene) {
        scenes.add(scene);
    }

    public final void add(Rule rule) {
        rules.add(rule);
    }

    /**
     * Drops the entity from the list of its kind.
     */
    public final void remove(Entity entity) {
        if (entity instanceof Area) {
            areas.remove(entity);
        } else if (entity instanceof Scene) {
            scenes.remove(entity);
        } else if (entity instanceof Rule) {
            rules.remove(entity);
        } else {
            devices.remove(entity);
        }
    }

    /**
     * The entities may be one of this system's own lists.
     */
    public final void removeAll(List<? extends Entity> entities) {
        for (Entity entity : new ArrayList<>(entities)) {
            remove(entity);
        }
    }

    /**
     * The first device of this class, or null.
     */
    public final <T> T getDevice(Class<T> deviceClass) {
        return Collections.find(devices, deviceClass);
    }

    public final <T> List<T> getDevices(Class<T> deviceClass) {
        return Collections.findAll(devices, deviceClass);
    }

    public final boolean containsDevices(Class<?> deviceClass) {
        return getDevice(deviceClass) != null;
    }

    /**
     * The area of the security devices, or null.
     */
    public final Area getArea() {
        return areas.isEmpty() ? null : areas.get(0);
    }

    /**
     * The scene that counts down before the system is armed, or null.
     */
    public final Scene getWalkoutScene() {
        for (Scene scene : scenes) {
            if (scene.groupType == 128) {
                return scene;
            }
        }
        return null;
    }

    /**
     * The rule that raises the alarm (rule 03), or null.
     */
    public final Rule getRule() {
        for (Rule rule : rules) {
            if (rule.groupType == 3) {
                return rule;
            }
        }
        return null;
    }

    /**
     * A silent alarm raises the alarm without a push notification.
     */
    public final boolean isSilent() {
        Rule rule = getRule();
        return rule != null && !rule.containsNotification();
    }

    /**
     * True when a hidden object was built by a newer app than this one.
     */
    public final boolean isFuturistic() {
        List<Entity> entities = new ArrayList<>();
        entities.addAll(areas);
        entities.addAll(scenes);
        entities.addAll(rules);
        for (Entity entity : entities) {
            if (entity.smdVersion > versionOf(entity.groupType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the stored walkout scene, rules and area are exactly those the factory builds for
     * the current devices and the current silent-alarm choice. Needs a siren.
     */
    public final boolean isComplete() {
        if (securityModule == null || getDevice(Siren.class) == null) {
            return false;
        }

        List<Scene> walkouts = java.util.Collections.singletonList(SecuritySystemFactory.createWalkoutScene(securityModule, devices));
        if (!Collections.diff(scenes, walkouts, SCENE_IDENTITY, SCENE_EQUALITY).isEmpty()) {
            return false;
        }

        List<Rule> expectedRules = SecuritySystemFactory.createRules(securityModule, devices, getWalkoutScene(), isSilent());
        if (!Collections.diff(rules, expectedRules, RULE_IDENTITY, RULE_EQUALITY).isEmpty()) {
            return false;
        }

        Area area = SecuritySystemFactory.createArea(securityModule, devices);
        Area originalArea = getArea();
        if (originalArea != null) {
            area.id = originalArea.id;
        }
        return Collections.diff(areas, java.util.Collections.singletonList(area), AREA_IDENTITY, AREA_EQUALITY).isEmpty();
    }
}

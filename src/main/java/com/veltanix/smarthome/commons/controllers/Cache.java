/*
 * Keeps security systems in memory by home id, and rules keyed by home id plus rule id; one
 * instance is shared as Injection.CACHE. Storing a security system also stores each of its rules.
 * Removing a rule drops it from the rule map and from the cached security system of that home.
 * getRules scans the keys of every home.
 */
package com.veltanix.smarthome.commons.controllers;

import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.utils.compat.LongCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Cache {

    public Map<Long, SecuritySystem> securitySystems = new HashMap<>();

    /** Rule cache for all home ids */
    public Map<Entry, Rule> rules = new HashMap<>();
    /**
     * clear sets this back to false; nothing in this class sets it to true.
     */
    public boolean rulesComplete = false;

    public void clear() {
        securitySystems.clear();
        rules.clear();
        rulesComplete = false;
    }

    /**
     * Replaces any earlier system for the same home id. Rules of the replaced system stay in the
     * rule map unless a new rule has the same id.
     */
    public void store(SecuritySystem securitySystem) {
        long homeId = securitySystem.homeId;
        securitySystems.put(homeId, securitySystem);
        Iterator<Rule> iterator = securitySystem.rules.iterator();
        while (iterator.hasNext()) {
            store(homeId, iterator.next());
        }
    }

    /**
     * Returns a new list, sorted by Rule's natural order; it is empty when the home has no cached
     * rules.
     */
    public List<Rule> getRules(long homeId) {
        List<Rule> rules = new ArrayList<>();
        for (Entry entry : this.rules.keySet()) {
            if (entry.homeId == homeId) {
                rules.add(this.rules.get(entry));
            }
        }
        Collections.sort(rules);
        return rules;
    }

    public void store(long homeId, Rule rule) {
        Entry key = new Entry(homeId, rule.id);
        rules.put(key, rule);
    }

    /**
     * Removal from the security system's own list relies on Rule equality; the map key uses only
     * the ids.
     */
    public void remove(long homeId, Rule rule) {
        Entry key = new Entry(homeId, rule.id);
        rules.remove(key);
        SecuritySystem securitySystem = securitySystems.get(homeId);
        if (securitySystem != null) {
            securitySystem.rules.remove(rule);
        }
    }

    /**
     * Map key whose equality uses both ids, so storing Entry(5, 12) twice keeps one rule. hashCode
     * mixes the same two fields, as HashMap lookup needs.
     */
    public static final class Entry {
        long homeId;
        /**
         * Holds the rule id passed in by store and remove.
         */
        private long entityId;

        public Entry(long homeId, long entityId) {
            this.homeId = homeId;
            this.entityId = entityId;
        }

        @Override
        public int hashCode() {
            int result = 3;
            result = 37 * result + LongCompat.hashCode(homeId);
            result = 37 * result + LongCompat.hashCode(entityId);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            // Object.equals is an identity check, so an entry always equals itself.
            if (super.equals(obj)) return true;
            if (obj instanceof Entry) {
                Entry other = (Entry) obj;
                return homeId == other.homeId && entityId == other.entityId;
            }
            return false;
        }
    }
}

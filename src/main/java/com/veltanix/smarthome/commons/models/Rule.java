/*
 * Models an automation rule as an action container that holds a tree of triggers and conditions,
 * plus separate lists of timers and time frames, and converts it to and from a JSON object wrapped
 * under "scenario". Conditions enter through add. It sends timers and time frames to their own
 * lists and inserts everything else into the ConditionTree, joining triggers under Or nodes and
 * other conditions under And nodes, then asks the tree to balance. getTriggers and getConditions
 * merge the two lists back in with what the tree reports. Copies go through consume, which copies
 * each timer and time frame and rebuilds the tree. The enabled state lives both in state slot 0
 * and in the active flag, and enable and disable set the two together.
 */
package com.veltanix.smarthome.commons.models;

import com.calex.smarthome.R;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.conditions.And;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ConditionTree;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.Node;
import com.veltanix.smarthome.commons.models.conditions.Or;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;
import com.veltanix.smarthome.commons.utils.Log;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Class for handling rules.
 * 
 */
public class Rule extends ActionContainer {

    // Rule Values
    public static final Long VALUE_ENABLED = 1L;
    /**
     * State slot 0 values: enabled is 1, disabled is 0 and play is 2, so a play request never
     * matches either enabled value.
     */
    public static final Long VALUE_DISABLED = 0L;
    public static final Long VALUE_PLAY = 2L;

    /**
     * Builds Actions aimed at this rule. play targets state index 0 with VALUE_PLAY, the same slot
     * that enable and disable write.
     */
    public final class ActionFactory implements Serializable {
        public final Rule rule = Rule.this;

        public final Action play() {
            return new Action(Rule.this, 0, Rule.VALUE_PLAY);
        }
    }

    // -------------------- Attributes --------------------

    public int interval;

    /**
     * Read from and written to the JSON key "timeout", while interval keeps its own name.
     */
    public int cooldown;

    /**
     * Holds every condition that is neither a Timer nor a TimeFrame. Its root is null while empty,
     * which add treats as the case where the new condition becomes the root.
     */
    public ConditionTree conditionTree = new ConditionTree();

    // Timers and time frames are kept outside the condition tree.
    public List<Timer> timers = new ArrayList<Timer>();
    /**
     * getConditions lists these time frames ahead of the tree's conditions, and getTriggers lists
     * timers ahead of the tree's triggers.
     */
    public List<TimeFrame> timeFrames = new ArrayList<TimeFrame>();

    /**
     * Nullable. isActive reads null as inactive, but the serializer writes null as "active": true,
     * so a null flag turns into true after a round trip.
     */
    public Boolean active;

    public ActionFactory actionFactory = new ActionFactory();

    // -------------------- Constructors and initiators --------------------

    public Rule() {}

    /**
     * Used only by copy(). consume copies the ActionContainer part first and then the rule's own
     * fields.
     */
    private Rule(Rule rule) {
        consume(rule);
    }

    // -------------------- Methods --------------------

    public final void disable() {
        // Writes the state slot and the flag together so getState(0) and isActive agree. enable
        // mirrors this with VALUE_ENABLED and true.
        setState(0, VALUE_DISABLED);
        active = false;
    }

    public final void enable() {
        setState(0, VALUE_ENABLED);
        active = true;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public final boolean isActive() {
        // Boolean.TRUE.equals returns false for a null flag instead of failing on unboxing.
        return Boolean.TRUE.equals(active);
    }

    // -------------------- Content --------------------

    /**
     * Returns the first notification among the actions, or null if there is none.
     */
    public final Notification getNotification() {
        // Scans actions in list order, so the first Notification wins. deserialize adds the
        // notification before the other actions, so after a read that is the one returned.
        for (IAction action : getActions()) {
            if (action instanceof Notification) return (Notification) action;
        }
        return null;
    }

    public final boolean containsNotification() {
        // Runs a full getNotification scan on each call.
        return getNotification() != null;
    }

    // -------------------- ConditionTree --------------------

    public final void add(ICondition iCondition) {
        // The two instanceof results are taken once. Timers and time frames never reach the tree
        // and are not balanced.
        final boolean isTimer = iCondition instanceof Timer;
        final boolean isTimeFrame = iCondition instanceof TimeFrame;

        if (isTimer) {
            timers.add((Timer) iCondition);
        }
        else if (isTimeFrame) {
            timeFrames.add((TimeFrame) iCondition);
        }
        else {
            // Tree insertion walks a cursor (root) down from the top. Example: with a lone
            // non-trigger C, adding trigger T gives And(T, C). Adding trigger T2 then descends
            // left to T and wraps it as Or(T, T2), giving And(Or(T, T2), C). Adding a non-trigger
            // C2 after that descends right to C, giving And(Or(T, T2), And(C, C2)).
            final ConditionTree tree = conditionTree;
            ICondition root = tree.root;
            while (true) {
                // A null or non-leaf condition is only logged and not inserted, but balance is
                // still called with it after the loop.
                if (iCondition == null || !iCondition.isChild() || isTimer || isTimeFrame) {
                    Log.e("Attempt to insert invalid argument into " + tree + ": " + iCondition);
                    break;
                }
                else if (tree.root == null) {
                    // The first condition becomes a parentless root leaf.
                    tree.root = iCondition;
                    tree.root.setParent(null);
                    break;
                }
                else if (tree.root == root) {
                    // While the cursor is still the root and the root is a leaf, the new condition
                    // joins it under a new root node.
                    if (root.isChild()) {
                        // A trigger is placed in the left branch ahead of an existing non-trigger.
                        // This keeps triggers on the left, where the descent step looks for them.
                        if (!root.isTrigger() && iCondition.isTrigger()) {
                            tree.root = new And(iCondition, root);
                        }
                        else if (root.isTrigger() && iCondition.isTrigger()) {
                            // Two triggers are combined with Or, so any one of them can fire the
                            // rule.
                            tree.root = new Or(root, iCondition);
                        }
                        else {
                            tree.root = new And(root, iCondition);
                        }

                        break;
                    }
                    else if (root instanceof And) {
                        final And and = (And) root;
                        // If the left branch of an And root is a plain non-trigger leaf, a new
                        // trigger is lifted above the whole tree as the left side of a new And.
                        if (and.get(0).isChild() && !and.get(0).isTrigger() && iCondition.isTrigger()) {
                            tree.root = new And(iCondition, root);
                            break;
                        }
                    }
                    else if (root instanceof Or && !iCondition.isTrigger()) {
                        // A non-trigger added to an Or root ANDs the whole trigger group with it.
                        tree.root = new And(root, iCondition);
                        break;
                    }

                    // Otherwise descend once: a trigger goes to the left child of an And, and
                    // anything else goes right. From here on the cursor differs from the root, so
                    // the next pass takes the branch below.
                    root = iCondition.isTrigger() && root instanceof And
                            ? ((Node) root).get(0)
                            : ((Node) root).get(1);
                }
                else {
                    // Below the root, inner nodes are passed by following the right child until a
                    // leaf is reached.
                    if (!root.isChild()) {
                        // TODO: When could this ever happen? Why always by the right branch?
                        root = ((Node) root).get(1);
                    }
                    else {
                        final Node parent = root.getParent();
                        // The leaf and the new condition are paired under Or only when both are
                        // triggers, with the old leaf kept at index 0.
                        final Node node = root.isTrigger() && iCondition.isTrigger() ? new Or() : new And();
                        node.set(0, root);
                        node.set(1, iCondition);
                        // The new node takes the leaf's place in its parent, so the rest of the
                        // tree keeps its shape.
                        parent.replace(root, node);
                        break;
                    }
                }
            }

            // Runs after every tree insertion, so the shape left by the loop above may be changed.
            tree.balance(iCondition);
        }
    }

    public final void addAll(Collection<ICondition> conditions) {
        // Conditions are added one at a time in iteration order, so a different order can produce
        // a different tree.
        for (final ICondition condition : conditions) add(condition);
    }

    public final void remove(ICondition iCondition) {
        // List removal uses equals, while tree removal is delegated to removeChild starting from
        // the root.
        if (iCondition instanceof Timer) {
            timers.remove(iCondition);
        }
        else if (iCondition instanceof TimeFrame) {
            timeFrames.remove(iCondition);
        }
        else {
            final ConditionTree tree = conditionTree;
            tree.removeChild(tree.root, iCondition);
        }
    }

    public final void removeAll(List<ICondition> conditions) {
        for (final ICondition condition : conditions) remove(condition);
    }

    // -------------------- Actions --------------------

    /**
     * Removes the given action instance.
     *
     * @param iAction action to be removed.
     */
    public final void remove(IAction iAction) {
        // Matches by identity (==), not equals, and removes only the first occurrence.
        final Iterator<IAction> iterator = actions.iterator();
        while (iterator.hasNext()) {
            if (iAction == iterator.next()) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Returns a new list on each call, with timers first and then the tree's triggers.
     */
    public final List<ICondition> getTriggers() {
        final List<ICondition> iConditions = new ArrayList<ICondition>();
        iConditions.addAll(timers);
        iConditions.addAll(conditionTree.getTriggers());
        return iConditions;
    }

    public final List<ICondition> getConditions() {
        // Time frames come first, followed by the tree's conditions.
        final List<ICondition> iConditions = new ArrayList<ICondition>();
        iConditions.addAll(timeFrames);
        iConditions.addAll(conditionTree.getConditions());
        return iConditions;
    }

    /**
     * Feeds the "entities" JSON array, because the notification is written separately under
     * "notify".
     */
    public final List<IAction> getActionsWithoutNotification() {
        final List<IAction> iActions = new ArrayList<IAction>();
        for (IAction action : getActions()) {
            if (!(action instanceof Notification)) iActions.add(action);
        }
        return iActions;
    }

    @Override
    public final boolean uses(Entity entity) {
        // Only tree members that are Condition instances are compared by entity id. Timers and
        // time frames are not examined here.
        final List<ICondition> iConditions = new ArrayList<ICondition>();
        for (ICondition iCondition : conditionTree.getTriggers()) {
            if (iCondition instanceof Condition) {
                final Condition condition = (Condition) iCondition;
                if (condition.getEntityId() == entity.id) iConditions.add(condition);
            }
        }

        for (ICondition iCondition : conditionTree.getConditions()) {
            if (iCondition instanceof Condition) {
                final Condition condition = (Condition) iCondition;
                if (condition.getEntityId() == entity.id) iConditions.add(condition);
            }
        }

        // One matching condition is enough. Otherwise the answer comes from the ActionContainer
        // check on the actions.
        return !iConditions.isEmpty() || super.uses(entity);
    }

    // -------------------- Implementations --------------------

    @Override
    public final void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public final void consume(Entity entity) {
        // The container fields are copied first. The rule fields are copied only when the source
        // is a Rule, so a non-Rule entity leaves them unchanged.
        super.consume(entity);

        if (entity instanceof Rule) {
            final Rule rule = (Rule) entity;

            interval = rule.interval;
            active = rule.active;
            cooldown = rule.cooldown;

            // Copy timers
            final List<Timer> timers = rule.timers;
            final List<Timer> clonedTimers = new ArrayList<Timer>(timers.size());
            for (Timer timer : timers) {
                // Each timer is copied, so later edits to the source's timers do not reach this
                // rule.
                clonedTimers.add(timer.copy());
            }
            this.timers = clonedTimers;

            // Copy timeFrames
            timeFrames = copyTimeFrames(rule.timeFrames);

            // Copy conditions
            // The tree is rebuilt through the ConditionTree constructor rather than shared by
            // reference.
            this.conditionTree = new ConditionTree(rule.conditionTree);

        }
    }

    /**
     * Fills a list presized to the source with a copy of each time frame.
     */
    private static List<TimeFrame> copyTimeFrames(List<TimeFrame> timeFrames) {
        final List<TimeFrame> clonedTimeFrames = new ArrayList<TimeFrame>(timeFrames.size());

        for (TimeFrame timeFrame : timeFrames) {
            clonedTimeFrames.add(timeFrame.copy());
        }

        return clonedTimeFrames;
    }

    @Override
    public final Rule copy() {
        // Builds a new Rule through the private constructor, which delegates to consume.
        return new Rule(this);
    }

    @Override
    public final boolean isEqualTo(Object object) {
        if (object == this) return true;

        if (object instanceof Rule) {
            final Rule rule = (Rule) object;

            // Two null active flags match through the reference check. List comparison depends on
            // order, so the same timers in a different order are not equal. The inherited
            // container fields are compared last.
            return interval == rule.interval
                    && cooldown == rule.cooldown
                    && (active == rule.active || (active != null && active.equals(rule.active)))
                    && timers.equals(rule.timers)
                    && timeFrames.equals(rule.timeFrames)
                    && conditionTree.equals(rule.conditionTree)
                    && super.isEqualTo(rule);
        }

        return false;
    }

    @Override
    public final boolean isEmpty() {
        // A rule counts as empty only when its actions, both lists and the tree are all empty.
        return super.isEmpty() && timers.isEmpty() && timeFrames.isEmpty() && conditionTree.isEmpty();
    }

    // -------------------- Limits --------------------

    public final boolean isMaximumConditionsReached() {
        // Counts only the tree, so timers and time frames do not count toward the limit. The limit
        // is reached at exactly 8.
        return conditionTree.size() >= 8;
    }

    public final boolean isExceedingMaximumActions() {
        // Exactly 128 actions is still allowed. The count includes any notification held in the
        // actions.
        return actions.size() > 128;
    }

    // -------------------- Versioning --------------------

    @Override
    public final void updateData(Version version) {
        // Takes the rule data version from the shared Version object. updateState takes the rule
        // state version.
        dataVersion = version.ruleDataVersion;
    }

    @Override
    public final void updateState(Version version) {
        stateVersion = version.ruleStateVersion;
    }

    // -------------------- Displaying --------------------

    @Override
    public final int getIcon() {
        return R.drawable.icon_rule;
    }

    @Override
    public final boolean isControllable() {
        return true;
    }

    // -------------------- Gson adapters --------------------

    public final static class Adapter extends SimpleAdapter implements JsonDeserializer, JsonSerializer {

        /**
         * Gson adapter that maps a Rule to and from {"scenario": {...}}.
         */
        public Adapter() {
        }

        @Override
        public final JsonElement serialize(Object value, Type type, JsonSerializationContext context) {
            final Rule rule = (Rule) value;

            // The smd_info block is built first but is attached to the scenario after the actions.
            final JsonObject smdInfo = new JsonObject();
            smdInfo.addProperty("group", rule.groupId);
            smdInfo.addProperty("group-type", rule.groupType);
            smdInfo.addProperty("hidden", rule.hidden);
            smdInfo.addProperty("disabled", rule.disabledInUi);
            smdInfo.addProperty("smd_version", rule.smdVersion);

            // Standard
            final JsonObject scenario = new JsonObject();
            // Temporary rules carry no "id", so the receiving side can treat them as new.
            if (!rule.isTemporary()) scenario.addProperty("id", rule.id);
            scenario.addProperty("name", rule.getName());
            scenario.addProperty("interval", rule.interval);
            // Writes true unless active is exactly FALSE.
            scenario.addProperty("active", !Boolean.FALSE.equals(rule.active));
            scenario.addProperty("version", rule.dataVersion);

            // Notification and timers
            if (rule.containsNotification()) {
                // With no notification, "notify" is written as an empty string instead of being
                // left out. On read, a notification is added only when it is non-null and not
                // empty.
                scenario.add("notify", context.serialize(rule.getNotification()));
            } else {
                scenario.addProperty("notify", "");
            }
            scenario.addProperty("timeout", rule.cooldown);
            scenario.add("timers", context.serialize(rule.timers));
            scenario.add("timeframes", context.serialize(rule.timeFrames));

            // Conditions
            final ConditionTree tree = rule.conditionTree;
            // An empty or missing tree is written as an empty "if" object rather than null.
            if (tree != null && !tree.isEmpty()) {
                scenario.add("if", context.serialize(tree.root));
            } else {
                scenario.add("if", new JsonObject());
            }

            // Actions
            scenario.add("entities", context.serialize(rule.getActionsWithoutNotification()));

            // SMD information
            scenario.add("smd_info", smdInfo);

            // Wraps the scenario so the output has a single top-level key.
            final JsonObject wrapper = new JsonObject();
            wrapper.add("scenario", scenario);

            return wrapper;
        }

        @Override
        public final Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Returns null when the input has no "scenario" wrapper.
            final JsonObject scenario = readWrappedJsonObject(json, "scenario");
            if (scenario != null) {
                // Standard
                Rule rule = new Rule();
                rule.id = readLong(scenario, "id");
                rule.setName(readString(scenario, "name"));
                rule.interval = readInt(scenario, "interval");
                rule.active = readBoolean(scenario, "active");
                rule.dataVersion = readInt(scenario, "version");

                // Timers
                rule.cooldown = readInt(scenario, "timeout");
                rule.timers = readList(scenario, "timers", context, new TypeToken<List<Timer>>() {}.getType());
                rule.timeFrames = readList(scenario, "timeframes", context, new TypeToken<List<TimeFrame>>() {}.getType());

                // Conditions
                final ICondition condition = readObject(scenario, "if", context, ICondition.class);
                // The tree is rebuilt around the deserialized "if" root.
                rule.conditionTree = new ConditionTree(condition);

                // Actions
                final Notification notification = readObject(scenario, "notify", context, Notification.class);
                // The notification goes in ahead of the entity actions, so getNotification finds
                // it first.
                if (notification != null && !notification.isEmpty()) rule.addAction(notification);
                rule.addActions(readList(scenario, "entities", context, new TypeToken<List<IAction>>() {}.getType()));

                // SMD information
                final JsonObject smdInfo = readJsonObject(scenario, "smd_info");
                // smd_info is optional. When it is absent, group, visibility and version fields
                // keep their defaults.
                if (smdInfo != null) {
                    rule.groupId       = readInt(smdInfo, "group");
                    rule.groupType     = readInt(smdInfo, "group-type");
                    rule.hidden        = readBoolean(smdInfo, "hidden");
                    rule.disabledInUi  = readBoolean(smdInfo, "disabled");
                    rule.smdVersion    = readInt(smdInfo, "smd_version");
                }

                return rule;
            }

            return null;
        }
    }

}

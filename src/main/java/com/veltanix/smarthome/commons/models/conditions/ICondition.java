/*
 * Common contract for every element of a condition tree, leaves and branch nodes alike: copying,
 * the trigger flag, emptiness, child status, height and balance factor for rebalancing, parent
 * links, and filtered collection through getNodes. Three shared filters select all elements,
 * triggers only or non-triggers only. The nested Gson deserializer chooses the concrete class from
 * the JSON shape, testing "module", "!", "&", "|" and "^" in that order and taking the first
 * match.
 */
package com.veltanix.smarthome.commons.models.conditions;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.veltanix.smarthome.commons.utils.ConditionFunc;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public interface ICondition extends Serializable {

    final ConditionFunc<ICondition> ALL = new ConditionFunc<ICondition>() {
        @Override
        public final boolean validate(ICondition object) {
            return true;
        }
    };

    final ConditionFunc<ICondition> IS_TRIGGER = new ConditionFunc<ICondition>() {
        @Override
        public final boolean validate(ICondition object) {
            return object.isTrigger();
        }
    };

    final ConditionFunc<ICondition> IS_CONDITION = new ConditionFunc<ICondition>() {
        @Override
        public final boolean validate(ICondition object) {
            return !object.isTrigger();
        }
    };

    final class Adapter implements JsonDeserializer {

        @Override
        public final Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            if ((element instanceof JsonObject)) {
                final JsonObject json = element.getAsJsonObject();

                JsonElement jsonElement = json.get("module");
                if (jsonElement != null && (jsonElement instanceof JsonObject)) {
                    // Passes the whole object rather than the inner one, because Condition.Adapter
                    // unwraps "module" itself; And's adapter likewise reads "&" from the outer
                    // object.
                    return context.deserialize(json, Condition.class);
                }

                jsonElement = json.get("!");
                if (jsonElement != null && (jsonElement instanceof JsonObject)) {
                    return context.deserialize(json, Not.class);
                }

                jsonElement = json.get("&");
                // And, Or and Xor require a JSON array under their key, while Condition and Not
                // require an object.
                if (jsonElement != null && (jsonElement instanceof JsonArray)) {
                    return context.deserialize(json, And.class);
                }

                jsonElement = json.get("|");
                if (jsonElement != null && (jsonElement instanceof JsonArray)) {
                    return context.deserialize(json, Or.class);
                }

                jsonElement = json.get("^");
                if (jsonElement != null && (jsonElement instanceof JsonArray)) {
                    return context.deserialize(json, Xor.class);
                }
            }

            // Non-object input or an object with none of the keys yields null.
            return null;
        }
    }

    ICondition copy();

    boolean isTrigger();
    boolean isEmpty();
    /**
     * ConditionTree.removeChild refuses elements for which this is false.
     */
    boolean isChild();

    int getHeight();
    /**
     * ConditionTree treats 2 or more as leaning toward child 0 and -2 or less as leaning toward
     * child 1.
     */
    int getBalanceFactor();

    List<ICondition> getNodes(ConditionFunc<ICondition> func);

    Node getParent();
    void setParent(Node parent);
}

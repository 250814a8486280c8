package com.veltanix.smarthome.commons.models.conditions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A unary operator representing a NOT the whole operation negates the
 * output<br>
 * <br>
 * <style>table, th, td { border: 1px solid black; border-collapse:
 * collapse; }</style>
 * <table>
 * <caption><i>- Truth Table of the not-operation -</i></caption> <tr>
 * <th>Left</th> <th>Result</th>
 * </tr>
 * <tr>
 * <td>1</td> <td>0</td>
 * </tr>
 * <tr>
 * <td>0</td> <td>1</td>
 * </tr>
 * </table>
 */
public class Not extends Node {

    /**
     * Constructor which initially accepts no additional statements but is just
     * the raw object.
     */
    public Not() {
        // This node has a single slot, and the operand always sits at position 0.
        super(1);
    }

    /**
     * Constructor which initially accepts a condition-tree to be stored in
     * this node.
     *
     * @param l The condition-tree which applied NOT later.
     */
    public Not(final ICondition l) {
        super(1);
        // Writing the list directly has the same effect as set(0, l): the operand is stored and
        // its parent becomes this node.
        conditions.set(0, l);
        l.setParent(this);
    }

    /**
     * This constructor is used by copy() and gives a deep copy of the operand.
     */
    private Not(Not pNot) {
        super(pNot);
    }

    @Override
    public final ICondition copy() {
        return new Not(this);
    }

    public static final class Adapter implements JsonDeserializer, JsonSerializer {

        @Override
        public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            final Not source = (Not) src;
            JsonObject result = new JsonObject();
            // The JSON form is {"!": operand}. The operand goes back through the context so that
            // its own adapter is applied.
            result.add("!", context.serialize(source.conditions.get(0)));
            return result;
        }

        @Override
        public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            final JsonObject jsonObject = json.getAsJsonObject();
            final JsonElement leftSide = jsonObject.get("!");

            // ICondition is an interface, so Gson needs an adapter registered for it to build the
            // concrete operand.
            final ICondition left = context.deserialize(leftSide, ICondition.class);
            return new Not(left);
        }
    }
}

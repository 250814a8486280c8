package com.veltanix.smarthome.commons.models.conditions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A binary operator OR, true if at least one of the two operands is true<br>
 * <br>
 * <style>table, th, td { border: 1px solid black; border-collapse:
 * collapse; }</style>
 * <table>
 * <caption><i>- Truth Table of the Or-operation of the two operands. -</i>
 * </caption> <tr>
 * <th>&nbsp;&nbsp;&nbsp;</th> <th>OR</th>
 * <th>&nbsp;&nbsp;&nbsp;</th>
 * </tr>
 * <tr>
 * <td></td> <td>1</td> <td>0</td>
 * </tr>
 * <tr>
 * <td>1</td> <td>1</td> <td>1</td>
 * </tr>
 * <tr>
 * <td>0</td> <td>1</td> <td>0</td>
 * </tr>
 * </table>
 */
public class Or extends Node {

    /**
     * Constructor without any parameters, which just initializes the array of
     * size two for the later set operands and leaves everything on default.
     */
    public Or() {
        // Both operand slots start out null and must be filled before height, emptiness or node
        // searches are used.
        super(2);
    }

    /**
     * Initializes the array of the conditions with the given children.
     * Therefore it needs two sub-trees as parameters.
     *
     * @param l The first sub-tree of this node.
     * @param r Another sub-tree as the second valid child of this node.
     */
    public Or(final ICondition l, final ICondition r) {
        super(2);

        // This is the same as set(0, l) and set(1, r): each operand is stored and its parent
        // becomes this node.
        conditions.set(0, l);
        l.setParent(this);

        conditions.set(1, r);
        r.setParent(this);
    }

    private Or(Or pOr) {
        // This constructor is used by copy() and deep copies both operands.
        super(pOr);
    }

    @Override
    public final ICondition copy() {
        return new Or(this);
    }

    public static final class Adapter implements JsonDeserializer, JsonSerializer {

        @Override
        public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            final Or source = (Or) src;
            JsonObject result = new JsonObject();
            // The JSON form is {"|": [left, right]}, with list order matching operand order.
            result.add("|", context.serialize(source.conditions));
            return result;
        }

        @Override
        public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            final JsonObject jsonObject = json.getAsJsonObject();
            // The TypeToken keeps the element type, so each element is deserialized as ICondition.
            // Only the first two elements are used. Extra elements are ignored, and fewer than two
            // throw IndexOutOfBoundsException.
            final List<ICondition> operands = context.deserialize(jsonObject.get("|"), new TypeToken<List<ICondition>>() {}.getType());
            return new Or(operands.get(0), operands.get(1));
        }

    }

}

/*
 * A two-child operator node for exclusive or. Each constructor stores the left child at position 0
 * and the right child at position 1 and makes this node their parent. Copying goes through the
 * Node copy constructor, which copies each child. The nested Adapter writes the children list
 * under the key "^" and rebuilds the node from the first two list entries through the two-argument
 * constructor.
 */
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
 * A binary operator XOR over two sub-trees.
 */
public class Xor extends Node {

    /**
     * Constructor to auto-initialize the children container.
     */
    public Xor() {
        super(2);
    }

    public Xor(ICondition l, ICondition r) {
        super(2);
        // left
        conditions.set(0, l);
        // Setting the parent lets getParent on a child lead back to this node.
        l.setParent(this);
        // right
        conditions.set(1, r);
        r.setParent(this);
    }

    private Xor(Xor pXor) {
        super(pXor);
    }

    @Override
    public final ICondition copy() {
        return new Xor(this);
    }

    public static final class Adapter implements JsonDeserializer, JsonSerializer {

        @Override
        public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            final Xor source = (Xor) src;
            JsonObject result = new JsonObject();
            result.add("^", context.serialize(source.conditions));
            return result;
        }

        @Override
        public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            final JsonObject jsonObject = json.getAsJsonObject();
            // The stored array must have at least two entries, or get throws
            // IndexOutOfBoundsException. Any entries past the second are dropped.
            final List<ICondition> operands = context.deserialize(jsonObject.get("^"), new TypeToken<List<ICondition>>() {}.getType());
            return new Xor(operands.get(0), operands.get(1));
        }

    }
}

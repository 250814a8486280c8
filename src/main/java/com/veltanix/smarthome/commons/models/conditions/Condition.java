/*
 * Leaf of the condition tree that compares one state slot of an entity with a stored long through
 * a relational operator, and can be flagged as a trigger. isTrue reads the entity's current state
 * at index and yields false whenever the entity, its state, the operator or the stored value is
 * missing. The nested Gson adapter converts between this object and a JSON object wrapped under
 * "module", resolving the entity id through an EntityProvider when reading and writing id, flags,
 * function index, operator symbol and value when writing.
 */
package com.veltanix.smarthome.commons.models.conditions;

import android.support.v4.util.ObjectsCompat;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityProvider;
import com.veltanix.smarthome.commons.parsers.json.Exclude;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;

import java.lang.reflect.Type;

public class Condition extends Leaf {

    @SerializedName("op")
    public RelationalOperator operator;

    @Exclude public Entity entity;
    @Exclude public int index;
    @Exclude public Long value;

    /**
     * Serialised as check "function" when true and "all" when false; deserialisation restores it
     * from check alone.
     */
    public boolean trigger;

	/**
	 * Widens the int to long so every constructor ends in the long version.
	 */
	public Condition(Entity entity, int index, RelationalOperator operator, int value) {
		this(entity, index, operator, (long) value);
	}

	public Condition(Entity entity, int index, RelationalOperator operator, long value) {
		this.entity = entity;
		this.index = index;
		this.operator = operator;
        this.value = value;
	}

    public Condition(Entity entity, int index, long value) {
        this(entity, index, RelationalOperator.EQUAL, value);
    }

    public Condition(Entity entity, int index, int value) {
        this(entity, index, RelationalOperator.EQUAL, (long) value);
    }

	/**
	 * Copies the entity through entity.copy, so the copy does not hold the same Entity instance;
	 * the other fields are plain values or immutable.
	 */
	private Condition(Condition copy) {
		if (copy.entity != null) {
			entity = copy.entity.copy();
		}

		index = copy.index;
		operator = copy.operator;
		value = copy.value;
		trigger = copy.trigger;
	}

	/**
	 * The stored value is the left operand and the entity state the right one; for example value
	 * 5, state 3 and GREATER_THAN evaluate 5 > 3 and give true. The underscore variants and the
	 * BECOMES_ operators are evaluated exactly like their plain counterparts here.
	 */
	public boolean isTrue() {
        Long state = entity == null ? null : entity.getState(index);

        if (value == null || operator == null || state == null) {
            return false;
        }

		switch (operator) {
		case EQUAL:
        case EQUAL_:
            // Long.equals compares the numbers, not the boxed instances.
            return value.equals(state);
        case NOT_EQUAL:
        case NOT_EQUAL_:
            return !value.equals(state);
        case GREATER_THAN:
        case GREATER_THAN_:
            return value > state;
        case LESS_THAN:
        case LESS_THAN_:
            return value < state;
        case GREATER_THAN_OR_EQUAL:
        case BECOMES_GREATER_THAN_OR_EQUAL:
            return value >= state;
        case LESS_THAN_OR_EQUAL:
        case BECOMES_LESS_THAN_OR_EQUAL:
            return value <= state;
        default:
            return false;
		}
	}

	public final void setValue(long value) {
		this.value = value;
	}

    @Override
    public final boolean isTrigger() {
        return trigger;
    }

	/**
	 * Uses -1 for a missing entity, the same id the adapter writes in that case.
	 */
	public final long getEntityId() {
		return entity == null ? -1 : entity.id;
	}

	@Override
	public final Condition copy() {
		return new Condition(this);
	}

	/**
	 * Equal only when trigger flag, entity (both null or equal), index, operator and value all
	 * match.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}

		if (object instanceof Condition) {
			Condition condition = (Condition) object;
			return trigger == condition.trigger
					&& (entity == null && condition.entity == null
					|| entity != null && entity.equals(condition.entity))
					&& index == condition.index
					&& operator == condition.operator
					&& value.equals(condition.value);
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields equals compares, so equal conditions share a hash.
		return ObjectsCompat.hash(trigger, entity, index, operator, value);
	}

	public static final class Adapter extends SimpleAdapter implements JsonDeserializer, JsonSerializer {
        /**
         * Resolves entity ids read from JSON back into Entity objects.
         */
        private EntityProvider provider;

        public Adapter(EntityProvider provider) {
            this.provider = provider;
        }

		@Override
		public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
			// The whole wrapper object is passed in and the "module" object is taken from it; when
			// none is found the result is null.
			JsonObject json = readWrappedJsonObject(jsonElement, "module");

			if (json != null) {
				final long entityId = readLong(json, "id");
				// A missing check defaults to "all", which leaves the condition a non-trigger.
				final String check = readString(json, "check", "all");
                final int index = readInt(json, "function");
                final String op = readString(json, "op");
                // Read as long, matching how value is held.
                final long value = readLong(json, "value");

				Entity entity = provider.getEntity(entityId);
				// Parses the symbol that serialize writes from operator.symbol, so operators
				// survive a round trip.
				RelationalOperator operator = RelationalOperator.parse(op);

				Condition condition = new Condition(entity, index, operator, value);
				condition.trigger = check.equals("function");

				return condition;
			}

			return null;
		}

		@Override
		public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
			Condition condition = (Condition) src;
			JsonObject json = new JsonObject();

			json.addProperty("id", condition.entity == null ? -1 : condition.entity.id);
			// type is written as 1 for triggers and 2 otherwise, but deserialize does not read it
			// back.
			json.addProperty("type", condition.trigger ? 1 : 2);
			json.addProperty("check", condition.trigger ? "function" : "all");
			json.addProperty("function", condition.index);
			json.addProperty("op", condition.operator.symbol);
			json.addProperty("value", condition.value);

			JsonObject output = new JsonObject();
			// The "module" key is what ICondition.Adapter looks for to route JSON to this class.
			output.add("module", json);

			return output;
		}
	}
}

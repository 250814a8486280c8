/*
 * Defines the comparison operators a condition can use, each with a symbol and a readable name, in
 * pairs where the ":"-prefixed symbol carries the "becomes" wording and the plain symbol the "is"
 * wording. Operators are looked up by symbol through parse, and the nested Adapter stores only the
 * symbol as a JSON string and turns it back into an operator through the same lookup.
 */
package com.veltanix.smarthome.commons.models.conditions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public enum RelationalOperator {

    EQUAL("=", "is"),
    EQUAL_(":=", "becomes"),

    NOT_EQUAL("!=", "is not"),
    NOT_EQUAL_(":!=", "becomes not"),

    GREATER_THAN(">", "is greater than"),
    GREATER_THAN_(":>", "becomes greater than"),

    LESS_THAN("<", "is less than"),
    LESS_THAN_(":<", "becomes less than"),

    GREATER_THAN_OR_EQUAL(">=", "is greater than or equal to"),
    BECOMES_GREATER_THAN_OR_EQUAL(":>=", "becomes greater than or equal to"),

    LESS_THAN_OR_EQUAL("<=", "is less than or equal to"),
    BECOMES_LESS_THAN_OR_EQUAL(":<=", "becomes less than or equal to");

    public String symbol;

    private String name;

    RelationalOperator(final String pSymbol, final String pName) {
        this.name = pName;
        this.symbol = pSymbol;
    }

    @Override
    public final String toString() {
        return symbol;
    }

    /**
     * Scans the constants in declaration order and returns the first whose symbol equals the
     * argument, so ">=" gives GREATER_THAN_OR_EQUAL and ":>=" gives BECOMES_GREATER_THAN_OR_EQUAL.
     * An unknown symbol or null returns null instead of throwing.
     */
    public static RelationalOperator parse(String pSymbol) {
        for (RelationalOperator op : values()) {
            if (op.symbol.equals(pSymbol)) {
                return op;
            }
        }
        return null;
    }

    public static final class Adapter implements JsonDeserializer, JsonSerializer {

        @Override
        public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            RelationalOperator source = (RelationalOperator) src;
            return context.serialize(source.symbol);
        }

        @Override
        public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A symbol that matches no constant comes back as a null operator, not as a
            // JsonParseException.
            return RelationalOperator.parse(json.getAsString());
        }
    }
}

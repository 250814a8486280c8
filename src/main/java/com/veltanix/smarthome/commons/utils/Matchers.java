package com.veltanix.smarthome.commons.utils;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;

public final class Matchers {

    /** Matches action with index 4 on a specific entity type. */
    public static Matcher action(final Class<?> entityType) {
        // Action.class as the type means non-Action objects never match.
        return new ActionEntityTypeMatcher(Action.class, entityType);
    }


    /** Matches action with index 1 on a specific entity type with a value within a range. */
    public static Matcher action(final Class<?> entityType, long valueFrom, long valueTo) {
        // Both ends are inclusive. If valueFrom is greater than valueTo, nothing matches.
        return new ActionEntityTypeValueMatcher(Action.class, entityType, valueFrom, valueTo);
    }

    /** Matches any object of a specific type. */
    public static Matcher type(final Class<?> type) {
        return new Matcher() {
            @Override
            public boolean matches(Object object) {
                // null never matches, and subclasses of type do.
                return object != null && type.isAssignableFrom(object.getClass());
            }
        };
    }

    /** Matches a timer at sunrise. */
    public static Matcher sunrise() {
        return new SunriseTimerMatcher();
    }

    /** Matches a timer at sunset. */
    public static Matcher sunset() {
        return new SunsetTimerMatcher();
    }

    /** Matches a timer at a fixed time of day. */
    public static Matcher timer() {
        return new FixedTimerMatcher();
    }

    /** Matches a time frame from sunrise to sunset. */
    public static Matcher daytime() {
        return new DaytimeTimeFrameMatcher();
    }

    /** Matches a time frame from sunset to sunrise. */
    public static Matcher nighttime() {
        return new NighttimeTimeFrameMatcher();
    }

    /** Matches any time frame. */
    public static Matcher withinTimeSpan() {
        return new TimeFrameMatcher();
    }

    /** Matches trigger condition by entity type, entity component type and condition function/index. */
    public static Matcher condition(final Class<?> entityType, final Class<?> componentType,
                                    final Integer function) {
        // Only conditions with trigger set match, and the entity must have a componentType
        // component.
        return new ConditionComponentFunctionMatcher(Condition.class, entityType, componentType, function);
    }

    /** Matches condition by entity type, entity component type, condition function/index, operator, value and trigger property. */
    public static Matcher condition(final Class<?> entityType, final Class<?> componentType,
                                    final Integer function, final RelationalOperator operator, final Long value, final boolean isTrigger) {
        // function, operator and value must not be null, since equals is called on them. Passing
        // false for isTrigger matches only non-trigger conditions.
        return new SimpleMatcher<Condition>(Condition.class) {
            @Override
            boolean isMatch(Condition condition) {
                Entity conditionEntity = condition.entity;
                return condition.trigger == isTrigger
                    && conditionEntity != null
                    && entityType.isAssignableFrom(conditionEntity.getClass())
                    && conditionEntity.has(componentType)
                    && function.equals(condition.index)
                    && operator.equals(condition.operator)
                    && value.equals(condition.value);
            }
        };
    }

    /** Matches trigger condition by entity type, condition function/index range, operator and value. */
    public static Matcher condition(Class<?> entityType, Integer indexFrom, Integer indexTo,
                                    RelationalOperator operator, Long value) {
        // Only trigger conditions match, and the index range is inclusive at both ends.
        return new ConditionFunctionRangeMatcher(Condition.class, entityType, indexFrom, indexTo, operator, value);
    }

    /**
     * Base class for most matchers, that handles class / type checking of object being compared.
     *
     * @param <T> type of objects this matched can match.
     */
    abstract static class SimpleMatcher<T> implements Matcher {
        Class<T> type;

        SimpleMatcher(Class<T> type) {
            this.type = type;
        }

        @Override
        public final boolean matches(Object object) {
            // null and objects of other types are rejected before the cast, so isMatch always gets
            // a non-null T.
            return (object != null) && type.isAssignableFrom(object.getClass()) && isMatch(type.cast(object));
        }

        abstract boolean isMatch(T object);
    }

}

package com.veltanix.smarthome.commons.parsers.json;

import java.lang.reflect.Type;

/**
 * The list type of a rule's timers (List of Timer) for the parser's Gson.
 */
public final class ConditionParser$2
{
  final ConditionParser parser;
  public final Type type;

  public ConditionParser$2(ConditionParser parser) {
    this.parser = parser;
    this.type = new TimerListToken(parser).getType();
  }
}

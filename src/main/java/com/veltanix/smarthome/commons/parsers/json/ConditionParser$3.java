package com.veltanix.smarthome.commons.parsers.json;

import java.lang.reflect.Type;

/**
 * The list type of a rule's time frames (List of TimeFrame) for the parser's Gson.
 */
public final class ConditionParser$3
{
  final ConditionParser parser;
  public final Type type;

  public ConditionParser$3(ConditionParser parser) {
    this.parser = parser;
    this.type = new TimeFrameListToken(parser).getType();
  }
}

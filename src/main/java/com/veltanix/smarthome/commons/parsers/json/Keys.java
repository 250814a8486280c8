package com.veltanix.smarthome.commons.parsers.json;

/**
 * Collection of all Json Keys.
 */
public final class Keys {

   /**
    * The deserializers read an object wrapped under one of these names, for example {"room":
    * {...}} or {"scenario": {...}}.
    */
   public final static String[] JSON_KEYS = new String[]{ "module", "room", "zone", "scene", "scenario", "group" };

}

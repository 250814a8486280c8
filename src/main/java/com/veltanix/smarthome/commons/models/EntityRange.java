/*
 * Splits the numeric id space into half-open [MIN, MAX) ranges, one per kind of entity, so an
 * entity's kind can be read from its id alone. rangeOf checks the constants in declaration order
 * and returns the first range that holds the id, or INVALID when none does.
 */
package com.veltanix.smarthome.commons.models;

public enum EntityRange {
  INVALID(0, 1),

  TEMPORARY(1, 1 << 16),
  RESERVED(1 << 16, 1 << 24),

  DEVICE(1 << 24, 1 << 25),

  SCENE(1 << 25, (1 << 25) + (1 << 24)),
  RULE((1 << 25) + (1 << 24), (1 << 26)),

  AREA(1 << 26, (1 << 26) + (1 << 23)),
  ZONE((1 << 26) + (1 << 23), (1 << 26) + 2 * (1 << 23)),

  ETHERNET_MODULE((1 << 26) + 2 * (1 << 23),
                  (1 << 26) + 3 * (1 << 23)),
  ETHERNET_ACTION((1 << 26) + 3 * (1 << 23),
                  (1 << 26) + 4 * (1 << 23)),

  /**
   * Each of these module ranges is exactly one id wide, so each names a single fixed id.
   */
  RESERVED_1((1 << 26) + 4 * (1 << 23),
             (1 << 26) + 4 * (1 << 23) + 1),
  P1_MODULE((1 << 26) + 4 * (1 << 23) + 1,
            (1 << 26) + 4 * (1 << 23) + 2),
  WEATHER_MODULE((1 << 26) + 4 * (1 << 23) + 2,
                 (1 << 26) + 4 * (1 << 23) + 3),
  ALARM_MODULE((1 << 26) + 4 * (1 << 23) + 3,
               (1 << 26) + 4 * (1 << 23) + 4),
  CAMERA_MODULE((1 << 26) + 4 * (1 << 23) + 4,
             (1 << 26) + 4 * (1 << 23) + 5),
  GEO_FENCING_MODULE((1 << 26) + 4 * (1 << 23) + 5,
              (1 << 26) + 4 * (1 << 23) + 6),
  SYSTEM_MODULE((1 << 26) + 4 * (1 << 23) + 6,
                 (1 << 26) + 4 * (1 << 23) + 7),

  /**
   * GROUP (134217728 up to 134283263, exclusive) lies inside UNKNOWN (100663303 up to 2^32), so it
   * must stay declared before UNKNOWN for rangeOf to return GROUP.
   */
  GROUP(1 << 27, (1 << 27) + (1 << 16) - 1),
  UNKNOWN((1 << 26) + 4 * (1 << 23) + 7, 1L << 32);

  /**
   * Example: 1 << 24 = 16777216 falls in DEVICE because MIN is inclusive, while -1 or 1L << 32
   * matches nothing and yields INVALID.
   */
  public static EntityRange rangeOf(long id) {
    for (EntityRange range : EntityRange.values()) {
      if (range.contains(id)) {
        return range;
      }
    }
    return INVALID;
  }

  public final long MIN, MAX;

  EntityRange(long min, long max) {
    this.MIN = min;
    this.MAX = max;
  }

  public final boolean contains(long id) {
    return id >= MIN && id < MAX;
  }
}

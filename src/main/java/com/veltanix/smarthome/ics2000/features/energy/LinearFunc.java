package com.veltanix.smarthome.ics2000.features.energy;

/**
 * Represents a linear function.
 */
public final class LinearFunc {

  /**
   * k is the slope, b is the intercept of the vertical axis
   */
  private float k;
  private float b;

  private Float minY;
  private Float maxY;

  public LinearFunc(float slope, float interception) {
    this.k = slope;
    this.b = interception;
  }

  /**
   * Limits apply only after setLimitY. Example: slope 2, intercept 1, x = 3 gives 7; with limits
   * 8..20 the result is 8.
   */
  public float getY(float x) {
    float y = x * k + b;
    if (minY == null && maxY == null) {
      return y;
    }
    if (y > maxY) {
      return maxY;
    }
    if (y < minY) {
      return minY;
    }
    return y;
  }

  /**
   * Sets both bounds together; min is expected to be no greater than max.
   */
  public LinearFunc setLimitY(float min, float max) {
    this.minY = min;
    this.maxY = max;
    return this;
  }

}

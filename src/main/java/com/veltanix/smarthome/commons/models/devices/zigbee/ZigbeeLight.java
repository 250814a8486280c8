package com.veltanix.smarthome.commons.models.devices.zigbee;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.HueSaturationValue;
import com.veltanix.smarthome.commons.models.actions.HueValue;
import com.veltanix.smarthome.commons.models.actions.LightnessValue;
import com.veltanix.smarthome.commons.models.actions.XyValue;
import com.veltanix.smarthome.commons.models.components.ColorControlComponent;
import com.veltanix.smarthome.commons.models.components.ColorEffects;
import com.veltanix.smarthome.commons.models.components.ColorEffectsImpl;
import com.veltanix.smarthome.commons.models.components.ColorPointer;
import com.veltanix.smarthome.commons.models.components.ColorTemperatureControlComponent;
import com.veltanix.smarthome.commons.models.components.DimmerComponent;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices.IDimmer;
import com.veltanix.smarthome.commons.models.devices.ISwitch;
import com.veltanix.smarthome.commons.utils.color.ColorTemperature;
import com.veltanix.smarthome.commons.utils.color.Hsl;
import com.veltanix.smarthome.commons.utils.color.Hsv;
import com.veltanix.smarthome.commons.utils.color.Yxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This device defines a ZigBee Light. It supports the following
 * states:
 * <ul>
 * <li>SWITCH = [{@link #VALUE_OFF} | {@link #VALUE_ON}]</li>
 * <li>DIM (up to 254)</li>
 * <li>COLOUR_XY = [{@link XyValue}]</li>
 * <li>HUE</li>
 * <li>LIGHTNESS</li>
 * <li>COLOR_HS = [{@link HueSaturationValue}]</li>
 * <li>COLOR_TEMPERATURE (Mired)</li>
 * <li>COLOR_POINTER = ["pointer" to the active color attribute]</li>
 * <li>COLOR_START</li>
 * <li>COLOR_ARGB</li>
 * </ul>
 */
public class ZigbeeLight extends ZigbeeDevice implements IDimmer
{
   /** The warm white color temperature is 2700K. */
   public static final ColorTemperature WARM_WHITE_COLOR_TEMPERATURE = new ColorTemperature(2700f);

   /** The warm white color as Yxy (but no real white). */
   public static final Yxy COLOR_WARM_WHITE_YXY = new Yxy(0.9167654f, 0.34271383f, 0.36765102f);

   /** The warm white color as HSV (no real white). */
   public static final Hsv COLOR_WARM_WHITE_HSV;

   static {
      // Only hue and lightness are given here, so any HSL saturation comes from the Hsl class
      // itself.
      Hsl hsl = new Hsl(48.75f, 0.90588236f);
      // converts the HSL warm white to HSV
      float value = (hsl.lightness * 2f + hsl.saturation * (1f - Math.abs(hsl.lightness * 2f - 1f))) / 2f;
      // S_v = 2(V - L) / V; in the example above this gives (1 - 0.906) * 2 / 1, about 0.188. A
      // value of 0 would make this NaN.
      float saturation = (value - hsl.lightness) * 2f / value;
      COLOR_WARM_WHITE_HSV = new Hsv(hsl.hue, saturation, value);
   }

   // == WIRE VALUES ==

   /** The switch/power indicator state that indicates OFF. */
   public static final Long VALUE_OFF = 0L;

   /** The switch/power indicator state that indicates ON. */
   public static final Long VALUE_ON = 1L;

   /** The switch/power indicator state attribute. */
   private static final int STATE_SWITCH = 3;

   /** The dimmer level attribute. */
   private static final int STATE_DIM = 4;

   /** The xy color attribute. */
   private static final int STATE_COLOR_XY = 5;

   /** The hue attribute. */
   private static final int STATE_HUE = 6;

   /** The lightness attribute. */
   private static final int STATE_LIGHTNESS = 7;

   /** The hue/saturation color attribute. */
   private static final int STATE_COLOR_HS = 8;

   /** The color temperature attribute. */
   private static final int STATE_COLOR_TEMPERATURE = 9;

   /** The pointer to the current color attribute. */
   private static final int STATE_COLOR_POINTER = 10;

   /** The color effect start attribute. */
   private static final int STATE_COLOR_START = 11;

   /** The color effect ARGB attribute. */
   private static final int STATE_COLOR_ARGB = 12;

   /** The device type of this Zigbee device. */
   private DeviceType type;

   /** Controls the switch component. */
   private SwitchComponent switchComponent = new SwitchComponentImpl();

   /** Controls the dimmer component. */
   private DimmerComponent dimmerComponent = new DimmerComponentImpl();

   /** Controls the color control component. */
   private ColorControlComponent colorControlComponent = new ColorControlComponentImpl(this);

   /** Controls the color temperature control component. */
   private ColorTemperatureControlComponent colorTemperatureControlComponent = new ColorTemperatureControlComponentImpl(
         this);

   /** Controls the color pointer component. */
   private ColorPointer colorPointer = new ColorPointerImpl();

   /** Controls the color effects component. */
   private ColorEffects colorEffects = new ColorEffectsImpl(this);


   /** Generates action with respect to light configuration. */
   public ActionFactory actionFactory = new ActionFactory();

   /**
    * Creates a new ZigbeeLight with the specified device type.
    *
    * @param type the Zigbee device type
    */
   public ZigbeeLight(DeviceType type) {
      super();
      this.type = type;
   }

   /**
    * Creates a new ZigbeeLight.
    */
   public ZigbeeLight() {
      this(DeviceType.ZIGBEE_LIGHT);
   }

   /**
    * Creates a new ZigbeeLight by copying a given ZigbeeLight.
    *
    * @param device the device to copy
    */
   private ZigbeeLight(ZigbeeLight device) {
      // Components are not copied; the copy's field initializers build new ones bound to the copy,
      // and setInfo later picks which are active.
      super(device);
      type = device.type;
   }

   /** {@inheritDoc} */
   @Override
   public final Device copy() {
      // Goes through copyWithInfo so the copy's active components are rebuilt from its own info.
      return copyWithInfo();
   }

   /** {@inheritDoc} */
   @Override
   public final List<ConnectOption> getConnectOptions() {
      // Only the plain ZIGBEE_LIGHT type gets this option; other types use the parent's connect
      // options.
      if (type == DeviceType.ZIGBEE_LIGHT) {
         ConnectOption option = ConnectOptionFactory.createConnectZigbeeWithoutShortId();
         option.timeout = 25000;
         option.setMessage(R.string.please_wait);
         return Collections.singletonList(option);
      }
      return super.getConnectOptions();
   }

   /** {@inheritDoc} */
   @Override
   public final void setInfo(List<Integer> info) {
      // The parent's info is set before getFunctions() is read below.
      super.setInfo(info);
      // only initialize components if device was created with a device type
      if (type != null) {
         // maps states to the active components
         Map<Integer, Object> stateComponentMap = new HashMap<Integer, Object>();
         // states 0 and 1 belong to the zigbee component
         stateComponentMap.put(0, zigbeeComponent);
         // Both zigbee states map to the same component; the HashSet below keeps it once.
         stateComponentMap.put(1, zigbeeComponent);
         stateComponentMap.put(STATE_SWITCH, switchComponent);
         stateComponentMap.put(STATE_DIM, dimmerComponent);
         stateComponentMap.put(STATE_COLOR_XY, colorControlComponent);
         stateComponentMap.put(STATE_HUE, colorControlComponent);
         stateComponentMap.put(STATE_LIGHTNESS, colorControlComponent);
         stateComponentMap.put(STATE_COLOR_HS, colorControlComponent);
         stateComponentMap.put(STATE_COLOR_TEMPERATURE, colorTemperatureControlComponent);
         stateComponentMap.put(STATE_COLOR_POINTER, colorPointer);
         stateComponentMap.put(STATE_COLOR_START, colorEffects);
         stateComponentMap.put(STATE_COLOR_ARGB, colorEffects);

         // sets the active components on the stateComponentMap by filtering out
         // components that have no supported state
         Set<Integer> functions = getFunctions();
         // retainAll on the key set view removes map entries, so a component survives only if at
         // least one of its states is in the function set. An empty function set leaves no
         // components.
         stateComponentMap.keySet().retainAll(functions);
         // Replaces the previous component set completely; duplicate values, such as
         // colorControlComponent for four states, collapse to one entry.
         components = new HashSet(stateComponentMap.values());
      }
   }


   /** {@inheritDoc} */
   @Override
   public final String getConnectIntroduction(Context context) {
      if (type == DeviceType.ZIGBEE_LIGHT) {
         return context.getString(R.string.connect_zigbee_trustsmarthome_light_intro);
      }
      return super.getConnectIntroduction(context);
   }

   /**
    * Creates a new ZigBeeLight and gives it the info of the current light.
    *
    * @return the ZigBee light with info
    */
   private ZigbeeLight copyWithInfo() {
      ZigbeeLight lightCopy = new ZigbeeLight(this);
      // The info list is copied so the two lights do not share one list.
      List<Integer> newInfo = new ArrayList<Integer>(info);
      lightCopy.setInfo(newInfo);
      return lightCopy;
   }

   /** {@inheritDoc} */
   @Override
   public final boolean isControllable() {
      // Color components alone do not make the light controllable; they count only together with a
      // color pointer.
      boolean isControllable = has(SwitchComponent.class) || has(DimmerComponent.class);
      isControllable = isControllable
            || (has(ColorTemperatureControlComponent.class) && has(ColorPointer.class));
      isControllable = isControllable || (has(ColorControlComponent.class) && has(ColorPointer.class));
      return isControllable;
   }

   /**
    * Returns whether the light is switched on.
    *
    * @return true if the switch state is {@link #VALUE_ON}
    */
   @Override
   public final boolean isOn() {
      // An unknown (null) switch state reads as off.
      return VALUE_ON.equals(getState(STATE_SWITCH));
   }

   @Override
   public final ISwitch.IActionFactory actions() {
      return actionFactory;
   }

   /**
    * Returns an int number between 0 and 254 that indicates the current dimming level
    *
    * @return an int dim level between 0 and 254
    */
   @Override
   public final int getLevel() {
      Long dimValue = getState(STATE_DIM);
      // An unknown dim state reads as level 0.
      return (dimValue == null) ? 0 : dimValue.intValue();
   }

   /** {@inheritDoc} */
   @Override
   public final int getMaxLevel() {
      return 254;
   }


   /**
    * Returns the current xy color.
    *
    * @return the current xy color
    */
   public final Yxy getColorYxy() {
      Long stateValue = getState(STATE_COLOR_XY);
      // A stored xy value of 0 is treated like an unknown state and falls back to warm white.
      if (stateValue == null || stateValue == 0) {
         return COLOR_WARM_WHITE_YXY;
      }
      return XyValue.fromValue(stateValue).color;
   }

   /**
    * Returns the current hue.
    *
    * @return the current hue
    */
   public final float getHue() {
      float resultAsFloat = COLOR_WARM_WHITE_HSV.hue;
      Long hueValue = getState(STATE_HUE);
      if (hueValue != null) {
         resultAsFloat = HueValue.fromValue(hueValue).hue;
      }
      return resultAsFloat;
   }

   /**
    * Returns the current lightness.
    *
    * @return the current lightness
    */
   public final float getLightness() {
      // Falls back to the HSV value of warm white, not to an HSL lightness.
      float resultAsFloat = COLOR_WARM_WHITE_HSV.value;
      Long lightnessValue = getState(STATE_LIGHTNESS);
      if (lightnessValue != null) {
         resultAsFloat = LightnessValue.fromValue(lightnessValue).lightness;
      }
      return resultAsFloat;
   }

   /**
    * Returns the current HSV color.
    *
    * @return the current HSV color, or null if the state is unknown
    */
   public final Hsv getColorHsv() {
      Long result = getState(STATE_COLOR_HS);
      if (result != null) {
         return HueSaturationValue.fromValue(result).getColor();
      }
      return null;
   }


   /**
    * Returns the current black body colour temperature.
    *
    * @return the temperature
    */
   public final ColorTemperature getColorTemperature() {
      Long stateValue = getState(STATE_COLOR_TEMPERATURE);
      if (stateValue == null) {
         return WARM_WHITE_COLOR_TEMPERATURE;
      }
      // The stored state is in mired, as COLOR_TEMPERATURE is documented above.
      return ColorTemperature.fromMiredTemperature(stateValue);
   }



   /**
    * Returns the state the color pointer points to.
    *
    * @param defaultValue the value returned if the color pointer state is unknown
    * @return the pointed color state, or the default value
    */
   public final Integer getColorPointer(Integer defaultValue) {
      Long stateValue = getState(STATE_COLOR_POINTER);
      if (stateValue == null) {
         return defaultValue;
      }
      return stateValue.intValue();
   }

   /**
    * Returns the Zigbee device type.
    *
    * @return the Zigbee device type
    */
   @Override
   public final DeviceType getDeviceType() {
      return type;
   }


   /** Controls the switch component of a dimmer. */
   private final class SwitchComponentImpl implements SwitchComponent {

      @Override
      public Action turnOn() {
         return new Action(ZigbeeLight.this, STATE_SWITCH, VALUE_ON);
      }

      @Override
      public Action turnOff() {
         return new Action(ZigbeeLight.this, STATE_SWITCH, VALUE_OFF);
      }

      @Override
      public Condition isOn() {
         return new Condition(ZigbeeLight.this, STATE_SWITCH, RelationalOperator.EQUAL, VALUE_ON);
      }

      @Override
      public Condition isOff() {
         return new Condition(ZigbeeLight.this, STATE_SWITCH, RelationalOperator.EQUAL, VALUE_OFF);
      }
   }

   /** Controls the dimmer component of a dimmer. */
   private final class DimmerComponentImpl implements DimmerComponent {

      @Override
      public Action dim(int level) {
         // The level is not clamped to getMaxDimLevel() here.
         return new Action(ZigbeeLight.this, STATE_DIM, level);
      }

      @Override
      public int getMaxDimLevel() {
         return 254;
      }

      @Override
      public int getDimLevelInPercent() {
         // Maps 0..254 onto 1..255 before scaling to percent. For example, level 0 gives 0.39,
         // which rounds to 0. Level 127 gives 50, and level 254 gives 100.
         float result = (getLevel() + 1) * (100f / 255f);
         return Math.round(result);
      }
   }


   /** ColorPointer implementation. */
   private final class ColorPointerImpl implements ColorPointer {

      @Override
      public boolean isXy() {
         // -1 is returned when the pointer is unknown
         return Integer.valueOf(STATE_COLOR_XY).equals(getColorPointer(-1));
      }

      @Override
      public boolean isTemperature() {
         // -1 is returned when the pointer is unknown
         return Integer.valueOf(STATE_COLOR_TEMPERATURE).equals(getColorPointer(-1));
      }

      @Override
      public boolean isHsv() {
         // -1 is returned when the pointer is unknown
         return Integer.valueOf(STATE_COLOR_HS).equals(getColorPointer(-1));
      }

      @Override
      public int getCurrentColorInArgb() {
         // fallback color if the pointer is unknown or unsupported
         int result = -2353;
         // A null default tells an unknown pointer apart from any real state number.
         Integer colorIndex = getColorPointer(null);
         // The check keeps only states 5 to 9: xy, hue, lightness, hs and temperature. Any other
         // pointer keeps the fallback color.
         if (colorIndex != null && (STATE_COLOR_XY <= colorIndex && colorIndex <= STATE_COLOR_TEMPERATURE)) {
            switch (colorIndex) {
               case STATE_COLOR_XY:
                  result = getColorYxy().toXyz().toRgb().toArgb();
                  break;
               case STATE_COLOR_TEMPERATURE:
                  result = getColorTemperature().toArgb();
                  break;
               // Pointing at either hue or lightness builds one HSL color from both states.
               case STATE_HUE:
               case STATE_LIGHTNESS:
                  result = new Hsl(getHue(), getLightness()).toRgb().toArgb();
                  break;
               case STATE_COLOR_HS:
                  Hsv hsv = getColorHsv();
                  if (hsv != null) {
                     result = hsv.toRgb().toArgb();
                  }
                  break;
               default:
                  break;
            }
         }
         return result;
      }
   }

   public static final class ColorControlComponentImpl implements ColorControlComponent {

      /** The entity. */
      private ZigbeeLight entity;

      public ColorControlComponentImpl(ZigbeeLight entity) {
         this.entity = entity;
      }

      @Override
      public Hsv getHsvColor() {
         return entity.getColorHsv();
      }

      @Override
      public Action setColor(Hsv color, int transitionTimeMillis) {
         HueSaturationValue value = new HueSaturationValue(color.hue, color.saturation);
         // the transition time is stored above the lower 16 bits
         return new Action(entity, STATE_COLOR_HS, transitionTimeMillis * 0x10000 + value.toValue());
      }

      @Override
      public Action setColor(Hsv color) {
         HueSaturationValue value = new HueSaturationValue(color);
         return new Action(entity, STATE_COLOR_HS, value.toValue());
      }

      @Override
      public Yxy getYxyColor() {
         return entity.getColorYxy();
      }

      @Override
      public Action setColor(Yxy color) {
         return new Action(entity, STATE_COLOR_XY, new XyValue(color).toValue());
      }

      @Override
      public float getHue() {
         return entity.getHue();
      }

      @Override
      public float getLightness() {
         return entity.getLightness();
      }
   }

   public static final class ColorTemperatureControlComponentImpl implements ColorTemperatureControlComponent {

      /** The entity. */
      private ZigbeeLight entity;

      /**
       * Creates a new wrapper component class for a {@link ZigbeeLight}.
       *
       * @param entity the entity to wrap
       */
      public ColorTemperatureControlComponentImpl(ZigbeeLight entity) {
         this.entity = entity;
      }

      @Override
      public float getColorTemperature() {
         // Turns the kelvin value into mired: 1,000,000 / 2700 K is about 370.4 mired.
         return 1000000f / entity.getColorTemperature().value;
      }

      @Override
      public Action setColor(float mired) {
         // The cast drops the fraction, so 370.4 mired is sent as 370.
         return new Action(entity, STATE_COLOR_TEMPERATURE, (long) mired);
      }
   }

   /**
    * Creates Actions to change the state of the Zigbee device.
    */
   public final class ActionFactory implements DimmerComponent, IDimmer.IActionFactory {

      @Override
      public Action turnOn() {
         // The factory delegates to the components so that its actions match the ones the
         // components build.
         return switchComponent.turnOn();
      }

      @Override
      public Action turnOff() {
         return switchComponent.turnOff();
      }

      @Override
      public Action dim(int level) {
         return dimmerComponent.dim(level);
      }

      @Override
      public int getMaxDimLevel() {
         return dimmerComponent.getMaxDimLevel();
      }

      @Override
      public int getDimLevelInPercent() {
         return dimmerComponent.getDimLevelInPercent();
      }
   }
}

/*
 * Models a Zigbee multi-purpose sensor whose exposed components depend on the functions it reports
 * and on its IAS zone type. An instance initializer creates one inner component object per
 * capability. Each is bound to this device and turns a numbered function into Condition, Action or
 * scaled getState readings. setInfo runs the parent's setInfo first. It then maps function numbers
 * to components, picks the alarm component for functions 5 and 6 from the zone type, drops
 * functions the device does not report, and stores the distinct components. copy rebuilds that
 * mapping on the new instance by calling setInfo with a copy of info.
 */
package com.veltanix.smarthome.commons.models.devices.zigbee;

import android.content.Context;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.components.IContactSensorComponent;
import com.veltanix.smarthome.commons.models.components.IMotionSensorComponent;
import com.veltanix.smarthome.commons.models.components.SmokeSensor;
import com.veltanix.smarthome.commons.models.components.TamperSwitch;
import com.veltanix.smarthome.commons.models.components.Thermometer;
import com.veltanix.smarthome.commons.models.components.WaterSensor;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.ConnectOption;
import com.veltanix.smarthome.commons.models.devices.ConnectOptionFactory;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices.IBatterySensor;
import com.veltanix.smarthome.commons.models.devices.IHumiditySensor;
import com.veltanix.smarthome.commons.utils.Bytes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Device that has a multi-purpose sensor. Sensor type depends on the IAS Zone
 * type defined in the SensorInfo.
 */
public class ZigbeeSensor extends ZigbeeDevice {

	{
		// Runs for every constructor, including the copy constructor, so each instance gets its
		// own component objects tied to itself through ZigbeeSensor.this; setInfo later chooses
		// which of them are exposed.
		this.contactSensorComponent = new ContactSensorComponent();
		this.motionSensorComponent = new MotionDetectionComponent();
		this.occupancySensorComponent = new OccupancyDetectionComponent();
		this.waterSensorComponent = new WaterSensorImpl();
		this.smokeSensorComponent = new SmokeSensorImpl();
		this.tamperSwitch = new TamperSwitchImpl();
		this.thermometer = new ThermometerImpl();
		this.humiditySensorComponent = new HumiditySensorImpl();
		this.batteryComponent = new BatteryImpl();
	}
	
	/**
	 * Zone type codes matched against the two info bytes read in setInfo; only CONTACT_SENSOR,
	 * MOTION_SENSOR, WATER_LEAKAGE_SENSOR and FIRE_SMOKE_SENSOR change the component mapping
	 * there.
	 */
	public static enum IasZoneType {
		STANDARD(0x0000), 
		
		// sensor types
		MOTION_SENSOR(0x000D), 
		CONTACT_SENSOR(0x0015), 
		FIRE_SMOKE_SENSOR(0x0028), 
		WATER_LEAKAGE_SENSOR(0x002A), 
		GAS_SENSOR(0x002B), 
		PERSONAL_EMERGENCY_DEVICE(0x002C),
		VIBRATION_MOVEMENT_SENSOR(0x002D),
		
		
		// remote, key fob and keypad types
		REMOTE_CONTROL(0x010F), 
		KEY_FOB(0x0115),
		KEYPAD(0x021D), 
		STANDARD_WARNING_DEVICE(0x0225), 
		
		// Invalid type
		INVALID(0xFFFF);

		private long id;
		
		IasZoneType(long id) {
			this.id = id;
		}
		
		/**
		 * Linear search over the constants that overloads, rather than replaces, the String-based
		 * Enum.valueOf. For example 0x0015 returns CONTACT_SENSOR, while 0x0016 matches nothing
		 * and returns INVALID, so callers never get null.
		 */
		public static IasZoneType valueOf(long id){
			for (IasZoneType type : IasZoneType.values()) {
				// compare passed id with defined types to find a match
				if (id == type.id)
					return type;
			}
			
			// no match: return the invalid zone type
			return INVALID;
			
		}
	}
	
	/**
	 * VALUE_TAMPER and VALUE_ACTIVATED are both 1 and VALUE_DEACTIVATED is 0; the conditions
	 * compare function states against these with EQUAL.
	 */
	public static final Long VALUE_TAMPER = 1L;
	public static final Long VALUE_ACTIVATED = 1L;
	public static final Long VALUE_DEACTIVATED = 0L;
	
	// The alarm components are mapped to functions 5 and 6,
	// depending on the IAS zone type
	private IContactSensorComponent contactSensorComponent;
	private IMotionSensorComponent motionSensorComponent;
	/**
	 * A second motion-type component that reads function 10, kept separate from
	 * motionSensorComponent, which reads function 6.
	 */
	private IMotionSensorComponent occupancySensorComponent;
	private WaterSensor waterSensorComponent;
	private SmokeSensor smokeSensorComponent;
	private TamperSwitch tamperSwitch;
	private Thermometer thermometer;
	private IHumiditySensor humiditySensorComponent;
	private IBatterySensor batteryComponent;	
	

	public ZigbeeSensor(){}
	
	protected ZigbeeSensor(ZigbeeSensor device) {
		super(device);
    }
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.ZIGBEE_MULTI_PURPOSE_SENSOR;
	}
	
	@Override
	public int getIcon() {
		// The checks run in a fixed order, so the first matching component type decides the icon:
		// contact, then motion, then water, then smoke, else the parent's icon.
		if (has(IContactSensorComponent.class)) {
			return R.drawable.icon_contact_sensor;
		} else if (has(IMotionSensorComponent.class)) {
			return R.drawable.icon_motion_sensor;
		} else if (has(WaterSensor.class)) {
			return R.drawable.icon_leakage_sensor;
		} else if (has(SmokeSensor.class)) {
			return R.drawable.icon_smoke_sensor;
		} else {
			return super.getIcon();
		}
		
	}
	
	// Maps the supported functions of this sensor to their components; the alarm
	// functions depend on the IAS zone type.
	@Override
	public final void setInfo(List<Integer> sensorInfo) {
		// sensorInfo holds the zone type at [14][15]
		// first call original setInfo
		super.setInfo(sensorInfo);
		
		// Keys are function numbers. Functions 0 and 1 share the general component, so the value
		// set can hold fewer entries than the map. Functions 2, 8 and 9 are never mapped and so
		// never add a component.
		Map funcMap = new HashMap<>();
		// now use general components for general functions
		funcMap.put(0, this.zigbeeComponent);
		funcMap.put(1, this.zigbeeComponent);
		funcMap.put(3, this.batteryComponent);
		funcMap.put(4, this.thermometer);
		
		// Map the supported general functions with the preferred component
			funcMap.put(7, this.tamperSwitch);
			funcMap.put(10, this.occupancySensorComponent);		
			funcMap.put(11, this.humiditySensorComponent);
			
			// sensor functions are stored in sensor info
			IasZoneType sensorType = IasZoneType.valueOf(Bytes.toInt(this.info.get(14).byteValue(), this.info.get(15).byteValue()));
			// Each recognised type maps both 5 and 6 to one component; any other type, including
			// STANDARD and INVALID, leaves 5 and 6 unmapped, so no alarm component is exposed.
			switch (sensorType) {
			case CONTACT_SENSOR:
				funcMap.put(5, this.contactSensorComponent);
				funcMap.put(6, this.contactSensorComponent);

				break;
			case MOTION_SENSOR:
				funcMap.put(5, this.motionSensorComponent);
				funcMap.put(6, this.motionSensorComponent);

				break;
			case WATER_LEAKAGE_SENSOR:
				funcMap.put(5, this.waterSensorComponent);
				funcMap.put(6, this.waterSensorComponent);

				break;
			case FIRE_SMOKE_SENSOR:
				funcMap.put(5, this.smokeSensorComponent);
				funcMap.put(6, this.smokeSensorComponent);

				break;
			default:
				break;
			
			}
		
		// only keep supported functions
		Set<Integer> functions = this.getFunctions();
			// Removing keys through keySet removes the entries from funcMap, so only functions
			// also listed by getFunctions reach the component set; for example, with getFunctions
			// {0, 3, 5}, a contact sensor ends with the general, battery and contact components.
			funcMap.keySet().retainAll(functions);

		// create the interface set
		this.components = new HashSet<>(funcMap.values());
	}
	
	@Override
	public ZigbeeSensor copy() {
		ZigbeeSensor copy = new ZigbeeSensor(this);
		// The info list is copied so the two devices do not share one list, and setInfo is rerun
		// so the copy's component set is built from its own inner objects rather than this
		// device's.
		List<Integer> sensorInfo = new ArrayList<Integer>(this.info);
		copy.setInfo(sensorInfo);
		return copy;
	}
	
	@Override
	public final String getConnectIntroduction(Context c) {
		return c.getString(R.string.connect_zigbee_trustsmarthome_sensor_intro);
	}
	
	@Override
	public final List<ConnectOption> getConnectOptions() {
		// Returns an immutable single-element list holding the factory's Zigbee option without
		// short id, with this sensor's instruction and its message set to null.
		ConnectOption option = ConnectOptionFactory.createConnectZigbeeWithoutShortId();
		option.setInstruction(R.string.connect_zigbee_sensor_instruction);
		option.message = null;
		return Collections.singletonList(option);
	}
	
	private final class ContactSensorComponent implements IContactSensorComponent {
		@Override
		public Condition isOpen() {
			// Open and closed both test function 5, against 1 and 0 respectively.
			return new Condition(ZigbeeSensor.this, 5, RelationalOperator.EQUAL, VALUE_ACTIVATED);
		}

		@Override
		public Condition isClosed() {
			return new Condition(ZigbeeSensor.this, 5, RelationalOperator.EQUAL, VALUE_DEACTIVATED);
		}
	}
	
	private final class MotionDetectionComponent implements IMotionSensorComponent {
		@Override
		public Condition isMotionDetected() {
			// Motion tests function 6, unlike the contact, water and smoke components, which test
			// function 5.
			return new Condition(ZigbeeSensor.this, 6, RelationalOperator.EQUAL, VALUE_ACTIVATED);
		}

		@Override
		public Condition isMotionNotDetected() {
			return new Condition(ZigbeeSensor.this, 6, RelationalOperator.EQUAL, VALUE_DEACTIVATED);
		}
	}
	
	private final class TamperSwitchImpl implements TamperSwitch {
		@Override
		public Condition isTampered() {
			return new Condition(ZigbeeSensor.this, 7,  RelationalOperator.EQUAL, VALUE_TAMPER);
		}

		@Override
		public boolean isTamperedState() {
			// Calling equals on the constant means a missing (null) state gives false rather than
			// an exception.
			return VALUE_TAMPER.equals(ZigbeeSensor.this.getState(7));
		}
	}

	private final class BatteryImpl implements IBatterySensor {
		@Override
		public Float getBatteryLife() {
			// Battery level is reported in the range 0 to 200.
			final Long value = ZigbeeSensor.this.getState(3);
			// The 0 to 200 range maps onto 0 to 1: a state of 150 gives 0.75, and no state gives
			// null.
			return value == null ? null : value.floatValue() / 200.0f;
		}
	}
	
	private final class ThermometerImpl implements Thermometer {
		@Override
		public Float getTemperature() {
			final Long value = ZigbeeSensor.this.getState(4);
			// The state is in hundredths: 2150 gives 21.5, and no state gives null.
			return value == null ? null : value.floatValue() / 100.0f;
		}

		@Override
		public Action requestTemperature() {
			// Sends value 0 to function 4; the resulting reading is then read back through
			// getTemperature.
			return new Action(ZigbeeSensor.this, 4, 0L);
		}
	}
	
	private final class HumiditySensorImpl implements IHumiditySensor {
		@Override
		public Float getHumidity() {
			final Long value = ZigbeeSensor.this.getState(11);
			// Scaled by 100 like temperature (4520 gives 45.2), but a missing state yields 0.0
			// instead of null.
			return value == null ? 0.0f : value.floatValue() / 100.0f;
		}
		
		@Override
		public Action requestHumidity() {
			return new Action(ZigbeeSensor.this, 11, 0L);
		}

	}
	
	private final class OccupancyDetectionComponent implements IMotionSensorComponent {
		@Override
		public Condition isMotionDetected() {
			// Occupancy tests function 10, which setInfo maps whatever the zone type.
			return new Condition(ZigbeeSensor.this, 10, RelationalOperator.EQUAL, VALUE_ACTIVATED);
		}

		@Override
		public Condition isMotionNotDetected() {
			return new Condition(ZigbeeSensor.this, 10, RelationalOperator.EQUAL, VALUE_DEACTIVATED);
		}
	}

	private final class WaterSensorImpl implements WaterSensor {

		@Override
		public Condition isWaterDetected() {
			// Water and smoke reuse function 5, the same alarm state the contact component reads;
			// setInfo exposes only one of them per zone type.
			return new Condition(ZigbeeSensor.this, 5, RelationalOperator.EQUAL, VALUE_ACTIVATED);
		}

		@Override
		public Condition isWaterNotDetected() {
			return new Condition(ZigbeeSensor.this, 5, RelationalOperator.EQUAL, VALUE_DEACTIVATED);
		}
	}

	private final class SmokeSensorImpl implements SmokeSensor {
		
		@Override
		public Condition isSmokeDetected() {
			return new Condition(ZigbeeSensor.this, 5, RelationalOperator.EQUAL, VALUE_ACTIVATED);
		}

		@Override
		public Condition isSmokeNotDetected() {
			return new Condition(ZigbeeSensor.this, 5, RelationalOperator.EQUAL, VALUE_DEACTIVATED);
		}
	}
}

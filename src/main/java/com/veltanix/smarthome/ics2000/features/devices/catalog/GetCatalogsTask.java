/*
 * Builds the two device-picker trees that the add-device screens browse and hands them to a
 * callback. One is a product-line tree, grouped by product line. The other is a device-type tree,
 * grouped into lights, sensors and remotes and, on the matching gateway, wall switches, doorbells,
 * blinds and built-in modules. newTask wraps the task in a Task whose error hook calls
 * onCatalogsNotAvailable, while call() reports success only through onCatalogsAvailable and
 * returns null. Each leaf is an Item wrapping a newly built device whose name is set before it is
 * offered. The gateway type, the home's group count and the developer flag decide which entries
 * appear.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices._433.Chime;
import com.veltanix.smarthome.commons.models.devices._433.ContactSensor;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.Doorbell;
import com.veltanix.smarthome.commons.models.devices._433.DuskSensor;
import com.veltanix.smarthome.commons.models.devices._433.MotionSensor;
import com.veltanix.smarthome.commons.models.devices._433.RemoteControl;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.devices._433.WallSwitch;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.zigbee.PowerMeter;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLeakageSensor;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeRemote;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSensor;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSmokeSensor;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.concurrent.Callable;

final class GetCatalogsTask implements Callable {
	/**
	 * homeId selects the home whose existing groups are counted; callback receives the finished
	 * trees.
	 */
	private Callback callback;
	private long homeId;

	private GetCatalogsTask(long homeId, Callback callback) {
		this.homeId = homeId;
		this.callback = callback;
	}

	/**
	 * The caller gets the Callable wrapped in a Task and runs it as a Runnable; any error id given
	 * to the Task's onError is forwarded unchanged to onCatalogsNotAvailable.
	 */
	public static Runnable newTask(long homeId, Callback callback) {
		GetCatalogsTask task = new GetCatalogsTask(homeId, callback);

		return new Task(task) {
			@Override
			public final void onError(int errorId) {
				callback.onCatalogsNotAvailable(errorId);
			}
		};
	}

	@Override
	public final Object call() throws Exception {
		Database database = ApplicationContext.getInstance().database;
		// The controller is bound to homeId only so the group count below is read for this home.
		HomeDataController controller = new HomeDataController(database, homeId);
		int groupCount = controller.db.groupDao.getGroupCount(controller.homeId);
		// At 16 or more groups the group entries are built in their limit-reached form: 15 groups
		// gives false, 16 gives true. Both group entries below share this one flag.
		boolean groupLimitReached = groupCount >= 16;

		// Root of the product-line tree; its first entry is added only when the gateway check
		// passes.
		Category productLines = new Category();
		// The gateway type is read once here, but the device-type tree further down asks the
		// application context again in each section.
		boolean ics2000gateway = ApplicationContext.getInstance().getSmartHomeContext().gateway.isIcs2000();
		if (ics2000gateway) {
			productLines.addItem(Catalog.createKlikAanKlikUitCategory("Calex"));
		}

		// Container for the main line; it ends up holding the first-party category and the Zigbee
		// subtree, in that order.
		Category klikaanklikuitCatalog = new Category().windowTitle(R.string.select_product_line);
		klikaanklikuitCatalog.title = "Trust Smart Home";

		Category klikAanKlikUitAttribute = Catalog.createKlikAanKlikUitCategory(ApplicationContext.getInstance().getString(R.string.start_line));

		// The two literal strings differ, so the flag passed here always equals ics2000gateway.
		klikaanklikuitCatalog.add(klikAanKlikUitAttribute, ics2000gateway && !"calex".equals("kaku"));

		// Zigbee products sit one level deeper than the first-party category: zigbeeCatalog wraps
		// zigbeeAttribute, which holds the actual product entries.
		Category zigbeeCatalog = new ZigbeeIntro().windowTitle(R.string.ics_2000_z1_placement);
		zigbeeCatalog.setTitle(R.string.zigbee_line);


		Category zigbeeAttribute = new Category().windowTitle(R.string.select_product);

		// The group entry is listed first and is built with the limit flag computed from the group
		// count.
		zigbeeAttribute.add(Items.Zigbee.createZigbeeLightGroup(groupLimitReached));

		// Lights
		String name = ApplicationContext.getInstance().getString(R.string.zigbee_light);
		// The light template is preset through setState on indices 3 and 4 before it is offered. A
		// device created from this entry starts from those stored values rather than the defaults.
		Item item = new Item(new ZigbeeLight()).icon(R.drawable.icon_bulb).title(name);
		item.device.setName(name);
		((ZigbeeLight) item.device).setState(3, ZigbeeLight.VALUE_ON);
		((ZigbeeLight) item.device).setState(4, 254);
		zigbeeAttribute.add(item);

		// Sensors
		name = ApplicationContext.getInstance().getString(R.string.zigbee_motion_sensor);
		// The motion and contact entries both wrap a plain ZigbeeSensor; only the icon, title and
		// device name tell them apart.
		item = new Item(new ZigbeeSensor()).icon(R.drawable.icon_motion_sensor).title(name);
		item.device.setName(name);
		zigbeeAttribute.add(item);

		name = ApplicationContext.getInstance().getString(R.string.zigbee_contact_sensor);
		item = new Item(new ZigbeeSensor()).icon(R.drawable.icon_contact_sensor).title(name);
		item.device.setName(name);
		zigbeeAttribute.add(item);

		name = ApplicationContext.getInstance().getString(R.string.zigbee_water_leakage_detector);
		item = new Item(new ZigbeeLeakageSensor()).icon(R.drawable.icon_leakage_sensor).title(name);
		item.device.setName(name);
		zigbeeAttribute.add(item);

		name = ApplicationContext.getInstance().getString(R.string.zigbee_smoke_detector);
		item = new Item(new ZigbeeSmokeSensor()).icon(R.drawable.icon_smoke_sensor).title(name);
		item.device.setName(name);
		zigbeeAttribute.add(item);

		name = ApplicationContext.getInstance().getString(R.string.zigbee_remote_control);
		item = new Item(new ZigbeeRemote()).icon(R.drawable.icon_remote_control).title(name);
		item.device.setName(name);
		zigbeeAttribute.add(item);

		// Sockets
		name = ApplicationContext.getInstance().getString(R.string.zigbee_on_off_socket_switch);
		// The socket entry carries a developer-only description and is added together with the
		// developer flag.
		item = new Item(new PowerMeter()).icon(R.drawable.icon_switch).title(name).description(R.string.developer_only);
		item.device.setName(name);
		zigbeeAttribute.add(item, Debugging.isDeveloper());

		// The Zigbee part is assembled bottom-up: products into zigbeeAttribute, that into
		// zigbeeCatalog, and that into the main line, which then becomes the next product-line
		// entry.
		zigbeeCatalog.add(zigbeeAttribute);

		klikaanklikuitCatalog.add(zigbeeCatalog);

		productLines.addItem(klikaanklikuitCatalog);

		// The two blind-motor lines and the developer-only security line exist only for the
		// matching gateway. Other gateways see just the main line and the other-brands line.
		if (ics2000gateway) {
			Category somfyCatalog = new Category().windowTitle(R.string.select_product);
			somfyCatalog.setTitle(R.string.somfy_rts);
			somfyCatalog.add(Items.Actuators.createSomfyActuator());
			productLines.addItem(somfyCatalog);

			Category brelCatalog = new Category().windowTitle(R.string.select_product);
			brelCatalog.setTitle(R.string.gamma_trendiy_brel);
			brelCatalog.add(Items.Actuators.createBrelActuator());
			productLines.addItem(brelCatalog);

			if (Debugging.isDeveloper()) {
				Category securityCatalog = new Category().windowTitle(R.string.select_product);
				securityCatalog.setTitle(R.string.security);
				securityCatalog.setDescription(R.string.developer_only);
				// The chained add calls put both sensor factory entries into this category before
				// the siren and the remote are appended.
				securityCatalog.add(Items.Sensors.createAlmdt2000())
						.add(Items.Sensors.createAlmst2000());
				name = ApplicationContext.getInstance().getString(R.string.siren);
				item = new Item(new Siren()).icon(R.drawable.icon_siren).title(name);
				item.device.setName(name);
				securityCatalog.add(item);
				securityCatalog.add(Items.Remotes.createAlkct2000());
				productLines.addItem(securityCatalog);
			}
		}

		// Unlike the main line, each light entry here pins its own DeviceType (RGB, tunable,
		// dimmable, on/off) instead of using the default ZigbeeLight constructor.
		Category otherLinesCatalog = new Category().windowTitle(R.string.select_product);
		otherLinesCatalog.setTitle(R.string.other_brands);

		// A second group entry is built from the same limit flag, so the two group entries agree
		// on whether the limit is reached.
		otherLinesCatalog.add(Items.Zigbee.createZigbeeLightGroup(groupLimitReached));

		// Lights
		name = ApplicationContext.getInstance().getString(R.string.zigbee_light_rgb_color);
		item = new Item(new ZigbeeLight(DeviceType.ZIGBEE_RGB)).icon(R.drawable.icon_bulb).title(name);
		item.device.setName(name);
		otherLinesCatalog.add(item);

		name = ApplicationContext.getInstance().getString(R.string.zigbee_light_warm_cold);
		item = new Item(new ZigbeeLight(DeviceType.ZIGBEE_TUNABLE)).icon(R.drawable.icon_bulb).title(name);
		item.device.setName(name);
		otherLinesCatalog.add(item);

		name = ApplicationContext.getInstance().getString(R.string.zigbee_light_dimmable);
		item = new Item(new ZigbeeLight(DeviceType.ZIGBEE_DIMMER)).icon(R.drawable.icon_bulb).title(name);
		item.device.setName(name);
		otherLinesCatalog.add(item);

		name = ApplicationContext.getInstance().getString(R.string.zigbee_light_on_off);
		item = new Item(new ZigbeeLight(DeviceType.ZIGBEE_SWITCH)).icon(R.drawable.icon_bulb).title(name);
		item.device.setName(name);
		otherLinesCatalog.add(item);

		name = ApplicationContext.getInstance().getString(R.string.zigbee_sensor);
		item = new Item(new ZigbeeSensor()).icon(R.drawable.icon_unknown).title(name).description(R.string.developer_only);
		item.device.setName(name);
		otherLinesCatalog.add(item, Debugging.isDeveloper());

		// The scan entry is passed the developer flag, like the generic sensor entry just above.
		otherLinesCatalog.add(new ZigbeeScan(), Debugging.isDeveloper());
		productLines.addItem(otherLinesCatalog);

		// Root of the device-type tree. Most of its section titles are fixed English strings,
		// unlike the resource-based titles in the product-line tree.
		Category catalog = new Category();

		// Lights
		Category lights = new Category();
		lights.icon = R.drawable.icon_bulb;
		lights.title = "Lights";
		// On the matching gateway the bulb-and-spot category stays nested and dimmer and switch
		// templates are added next to it. Otherwise that category's items are copied straight into
		// lights, removing one level of navigation.
		if (ApplicationContext.getInstance().getSmartHomeContext().gateway.isIcs2000()) {
			lights.addItem(Catalog.createBulbAndSpotCategory());
			Dimmer dimmer = new Dimmer();
			dimmer.setName("Dimmer switch");
			lights.addItem(new Item(dimmer)
					.icon(R.drawable.icon_dimmer)
					.title("Dimmer switch"));
			Switch switchDevice = new Switch();
			switchDevice.setName("On/off switch");
			lights.addItem(new Item(switchDevice)
					.icon(R.drawable.icon_switch)
					.title("On/off switch"));
		} else {
			for (Observable observable : Catalog.createBulbAndSpotCategory().items) {
				lights.addItem(observable);
			}
		}
		catalog.addItem(lights);

		// Sensors
		Category sensors = new Category();

		// Sensors - contact sensors
		Category contactSensors = new Category();
		contactSensors.icon = R.drawable.icon_contact_sensor;
		contactSensors.title = "Contact sensors";
		if (ApplicationContext.getInstance().getSmartHomeContext().gateway.isIcs2000()) {
			// The two contact-sensor models are built from the same class and differ only in the
			// DeviceType passed to the constructor.
			ContactSensor amst606 = new ContactSensor(DeviceType.CONTACT_SENSOR);
			amst606.setName("AMST-606");
			contactSensors.addItem(new Item(amst606)
					.icon(R.drawable.icon_contact_sensor)
					.title("AMST-606")
					.description("1-way contact sensor"));

			ContactSensor acst606 = new ContactSensor(DeviceType.CONTACT_SENSOR_2);
			acst606.setName("ACST-606");
			contactSensors.addItem(new Item(acst606)
					.icon(R.drawable.icon_contact_sensor)
					.title("ACST-606")
					.description("1-way contact sensor"));

			if (Debugging.isDeveloper()) {
				contactSensors.addItem(Items.Sensors.createAlmst2000());
			}
		}
		// This is the security package's ContactSensor, written fully qualified because the simple
		// name already refers to the imported _433 class. It is added for every gateway.
		com.veltanix.smarthome.commons.models.devices.security.ContactSensor zigbeeContactSensor = new com.veltanix.smarthome.commons.models.devices.security.ContactSensor();
		zigbeeContactSensor.setName("Zigbee contact sensor");
		contactSensors.addItem(new Item(zigbeeContactSensor)
				.icon(R.drawable.icon_contact_sensor)
				.title("Zigbee contact sensor")
				.description("2-way Zigbee contact sensor"));

		// Sensors - motion sensors
		Category motionSensors = new Category();
		motionSensors.icon = R.drawable.icon_motion_sensor;
		motionSensors.title = "Motion sensors";
		// The motion-sensor section follows the contact-sensor pattern: gateway-only models first,
		// then a Zigbee entry that every gateway gets.
		if (ApplicationContext.getInstance().getSmartHomeContext().gateway.isIcs2000()) {
			MotionSensor awst6000 = new MotionSensor();
			awst6000.setName("AWST-6000");
			motionSensors.addItem(new Item(awst6000)
					.icon(R.drawable.icon_motion_sensor)
					.title("AWST-6000")
					.description("1-way motion sensor"));
			MotionSensor apir2150 = new MotionSensor();
			apir2150.setName("APIR-2150");
			motionSensors.addItem(new Item(apir2150)
					.icon(R.drawable.icon_motion_sensor)
					.title("APIR-2150")
					.description("1-way motion sensor"));
			if (Debugging.isDeveloper()) {
				motionSensors.addItem(Items.Sensors.createAlmdt2000());
			}
		}
		ZigbeeSensor zigbeeMotionSensor = new ZigbeeSensor();
		zigbeeMotionSensor.setName("Zigbee motion sensor");
		motionSensors.addItem(new Item(zigbeeMotionSensor)
				.icon(R.drawable.icon_security_motionsensor)
				.title("Zigbee motion sensor")
				.description("2-way Zigbee motion sensor"));

		sensors.icon = R.drawable.icon_motion_sensor;
		sensors.title = "Sensors";

		sensors.addItem(contactSensors);
		sensors.addItem(motionSensors);

		// The dusk sensor is offered only on the matching gateway; its device name and its title
		// come from the same string resource.
		if (ApplicationContext.getInstance().getSmartHomeContext().gateway.isIcs2000()) {
			DuskSensor duskSensor = new DuskSensor();
			duskSensor.setName(ApplicationContext.getInstance().getString(R.string.dusk_dawn_sensor));
			sensors.addItem(new Item(duskSensor)
					.icon(R.drawable.icon_dusk_sensor)
					.title(R.string.dusk_dawn_sensor)
					.description("ABST-604"));
		}

		// Sensors - zigbee
		ZigbeeSensor sensor = new ZigbeeSensor();
		sensor.setName("Multi purpose sensor");
		sensors.addItem(new Item(sensor)
				.icon(R.drawable.icon_contact_sensor)
				.title("Multi purpose sensor")
				.description("Zigbee multi purpose sensor"));

		catalog.addItem(sensors);

		// Remote controls
		Category remotes = new Category();
		remotes.icon = R.drawable.icon_remote_control;
		remotes.title = "Remotes";
		if (ApplicationContext.getInstance().getSmartHomeContext().gateway.isIcs2000()) {
			// Each remote template is built with its own constructor argument: two models use 17
			// and the others use 5, 1, 2 and 4. Keep each argument paired with its model when
			// editing.
			RemoteControl remote = new RemoteControl(17);
			remote.setName(ApplicationContext.getInstance().getString(R.string.ayct_102));
			remotes.addItem(new Item(remote)
					.icon(R.drawable.icon_remote_control)
					.title("AYCT-102")
					.description("Remote control with 16 channels"));

			remote = new RemoteControl(5);
			remote.setName(ApplicationContext.getInstance().getString(R.string.ayct_202));
			remotes.addItem(new Item(remote)
					.icon(R.drawable.icon_remote_control)
					.title("AYCT-202")
					.description("Remote control with 4 channels and dim function"));

			remote = new RemoteControl(1);
			remote.setName(ApplicationContext.getInstance().getString(R.string.akct_510));
			remotes.addItem(new Item(remote)
					.icon(R.drawable.icon_remote_control)
					.title("AKCT-510")
					.description("Keychain remote control"));

			remote = new RemoteControl(2);
			remote.setName(ApplicationContext.getInstance().getString(R.string.apa2_2300r));
			remotes.addItem(new Item(remote)
					.icon(R.drawable.icon_remote_control)
					.title("APA2-2300R")
					.description("Remote control with 2 channels"));

			remote = new RemoteControl(4);
			remote.setName(ApplicationContext.getInstance().getString(R.string.apa3_1500r));
			remotes.addItem(new Item(remote)
					.icon(R.drawable.icon_remote_control)
					.title("APA3-1500R")
					.description("Remote control with 4 channels"));

			remote = new RemoteControl(17);
			remote.setName(ApplicationContext.getInstance().getString(R.string.atmt_502));
			remotes.addItem(new Item(remote)
					.icon(R.drawable.icon_remote_control)
					.title("ATMT-502")
					.description("Remote control with timer function"));
			if (Debugging.isDeveloper()) {
				remotes.addItem(Items.Remotes.createAlkct2000());
			}
		}


		// The Zigbee remote is added for every gateway. Its device name is a generic label, while
		// its row title is a model code.
		ZigbeeRemote zigbeeRemote = new ZigbeeRemote();
		zigbeeRemote.setName("Zigbee remote");
		remotes.addItem(new Item(zigbeeRemote)
				.icon(R.drawable.logo_zigbee)
				.title("ZYCT-202")
				.description("Zigbee remote control"));

		catalog.addItem(remotes);

		// The remaining sections exist only for the matching gateway, so on other gateways the
		// device-type tree ends with remotes.
		if (ApplicationContext.getInstance().getSmartHomeContext().gateway.isIcs2000()) {

			// Wall switches
			Category walls = new Category();
			walls.icon = R.drawable.icon_wall_switch;
			walls.title = "Wall switches";

			WallSwitch wall = new WallSwitch(DeviceType.WALL_CONTROL_1_CHANNEL);
			wall.setName(ApplicationContext.getInstance().getString(R.string.single_wall_switch));
			walls.addItem(new Item(wall)
					.icon(R.drawable.icon_wall_switch)
					.title("AWST-8800")
					.description("Wall switch with a single button"));
			wall = new WallSwitch(DeviceType.WALL_CONTROL_2_CHANNEL);
			wall.setName(ApplicationContext.getInstance().getString(R.string.double_wall_switch));
			walls.addItem(new Item(wall)
					.icon(R.drawable.icon_wall_switch)
					.title("AWST-8802")
					.description("Wall switch with a double button"));
			// These two switch factories are used again under built-in, so both sections list the
			// same switches.
			walls.addItem(Items.Switches.createAwmt230());
			walls.addItem(Items.Switches.createAwmt003());

			catalog.addItem(walls);

			// Doorbells
			Category doorbells = new Category();
			doorbells.icon = R.drawable.icon_doorbell;
			doorbells.title = "Doorbells";
			Chime chime = new Chime();
			chime.setName(ApplicationContext.getInstance().getString(R.string.chime));
			doorbells.addItem(new Item(chime).icon(R.drawable.icon_chime).title(R.string.chime));
			Doorbell doorbell = new Doorbell(DeviceType.DOORBELL_ACDB_7000A);
			doorbell.setName(ApplicationContext.getInstance().getString(R.string.doorbell_push_button));
			doorbells.addItem(new Item(doorbell)
					.icon(R.drawable.icon_doorbell)
					.title("Doorbell push button")
					.description("ACDB-7000A"));
			doorbell = new Doorbell(DeviceType.DOORBELL_ACDB_7000B);
			doorbell.setName(ApplicationContext.getInstance().getString(R.string.doorbell_transmitter));
			doorbells.addItem(new Item(doorbell)
					.icon(R.drawable.icon_doorbell)
					.title("Doorbell transmitter")
					.description("ACDB-7000B"));
			catalog.addItem(doorbells);

			// sun blinds
			Category sunBlinds = new Category();
			sunBlinds.icon = R.drawable.icon_actuator;
			sunBlinds.title = "Sun blinds";
			// The sun-blind section combines the tubular motor and the second blind line; the
			// third actuator is added only for developers.
			sunBlinds.addItem(Items.Actuators.createAsun650());
			sunBlinds.addItem(Items.Actuators.createBrelActuator());
			if (Debugging.isDeveloper()) {
				sunBlinds.addItem(Items.Actuators.createSomfyActuator());
			}
			catalog.addItem(sunBlinds);

			// built-in
			Category builtIn = new Category();
			builtIn.icon = R.drawable.icon_unknown;
			builtIn.setTitle(R.string.built_in);
			builtIn.addItem(Items.Actuators.createAsun650());
			builtIn.addItem(Items.Switches.createAwmt230());
			builtIn.addItem(Items.Switches.createAwmt003());
			catalog.addItem(builtIn);
		}

		// Both trees are delivered together, and only after every section is built; the method
		// returns null because the callback carries the result.
		callback.onCatalogsAvailable(productLines, catalog);
		return null;
	}

	/**
	 * Success passes both roots; failure passes the id forwarded from Task.onError.
	 */
	public interface Callback {
		void onCatalogsAvailable(Category productLines, Category deviceCatalog);

		void onCatalogsNotAvailable(int errorMessageId);
	}
}

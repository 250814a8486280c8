/*
 * Builds the static device menus that the catalog screens browse. Each factory method assembles a
 * Category tree whose Items each wrap a freshly constructed, named device model, and whose nested
 * Categories open as further screens. Items are appended in order, so the order in the code is the
 * order on screen. Some entries depend on state read through ApplicationContext at call time,
 * namely the gateway kind and the developer flag. CatalogActivity consumes the result: it opens a
 * nested Category's items as a new screen and returns an Item's device when one is picked.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.models.devices.DeviceType;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices._433.Chime;
import com.veltanix.smarthome.commons.models.devices._433.ContactSensor;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.Doorbell;
import com.veltanix.smarthome.commons.models.devices._433.DuskSensor;
import com.veltanix.smarthome.commons.models.devices._433.Light;
import com.veltanix.smarthome.commons.models.devices._433.MotionSensor;
import com.veltanix.smarthome.commons.models.devices._433.RemoteControl;
import com.veltanix.smarthome.commons.models.devices._433.WallSwitch;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.utils.Debugging;

import java.util.Locale;

final class Catalog {
    /**
     * Builds the typed Zigbee sub-list first so that it can be appended last, under the advanced
     * header. Neither this category nor the sub-list sets windowTitle, so when CatalogActivity
     * opens either one the action bar falls back to the select_brand string. Titles here are
     * literal English strings, unlike the resource lookups in the other method.
     */
    static Category createBulbAndSpotCategory() {
        final Category specificZigbeeBulbs = new Category();
        specificZigbeeBulbs.icon = R.drawable.logo_zigbee;
        specificZigbeeBulbs.title = "Specific Zigbee bulb";
        // Each typed light gets the same text as its device name and item title. The DeviceType
        // passed to the constructor is what separates these four from the generic entries further
        // down.
        final ZigbeeLight colorLED = new ZigbeeLight(DeviceType.ZIGBEE_RGB);
            colorLED.setName("Color light");
            specificZigbeeBulbs.addItem(new Item<>(colorLED).icon(R.drawable.icon_bulb).title("Color light"));
        final ZigbeeLight tunableLed = new ZigbeeLight(DeviceType.ZIGBEE_TUNABLE);
            tunableLed.setName("Warm/cold light");
            specificZigbeeBulbs.addItem(new Item<>(tunableLed).icon(R.drawable.icon_bulb).title("Warm/cold light"));
        final ZigbeeLight dimmer = new ZigbeeLight(DeviceType.ZIGBEE_DIMMER);
            dimmer.setName("Dimmer");
            specificZigbeeBulbs.addItem(new Item<>(dimmer).icon(R.drawable.icon_bulb).title("Dimmer"));
        final ZigbeeLight switchLed = new ZigbeeLight(DeviceType.ZIGBEE_SWITCH);
            switchLed.setName("On/off light");
            specificZigbeeBulbs.addItem(new Item<>(switchLed).icon(R.drawable.icon_bulb).title("On/off light"));

        final Category category = new Category();
        category.icon = R.drawable.icon_dimmer;
        category.title = "Bulbs & spots";

        // Unlike the entries in specificZigbeeBulbs, these use the no-argument constructor, so no DeviceType
        // is passed. The typed variants are reachable only through the nested "Specific Zigbee
        // bulb" list.
        final ZigbeeLight color = new ZigbeeLight();
        color.setName("Color light");
        category.addItem(new Item<>(color).icon(R.drawable.icon_bulb).title("Color light"));

        final ZigbeeLight warmCold = new ZigbeeLight();
        warmCold.setName("Warm/cold light");
        category.addItem(new Item<>(warmCold).icon(R.drawable.icon_bulb).title("Warm/cold light"));

        final ZigbeeLight zigbeeDimmer = new ZigbeeLight();
        zigbeeDimmer.setName("Dimmer");
        category.addItem(new Item<>(zigbeeDimmer).icon(R.drawable.icon_bulb).title("Dimmer").description("Specify model, so it's not confused with ALED bulbs"));

        // The four dimmable entries are listed only when the current gateway reports isIcs2000().
        // On any other gateway the list goes straight from the Zigbee dimmer to the advanced
        // header. They are plain Dimmer models that differ only in name, title and description.
        if (ApplicationContext.getInstance().getSmartHomeContext().gateway.isIcs2000()) {
            final Dimmer aled2709 = new Dimmer();
            aled2709.setName("ALED-2709");
            category.addItem(new Item<>(aled2709).icon(R.drawable.icon_bulb).title("ALED-2709").description("Wireless and dimmable LED bulb"));

            final Dimmer aled2009 = new Dimmer();
            aled2009.setName("ALED-2009");
            category.addItem(new Item<>(aled2009).icon(R.drawable.icon_bulb).title("ALED-2009").description("Flame, wireless and dimmable LED bulb"));

            final Dimmer aledG2706 = new Dimmer();
            aledG2706.setName("ALED-G2706");
            category.addItem(new Item<>(aledG2706).icon(R.drawable.icon_bulb).title("ALED-G2706").description("Wireless and dimmable LED spot"));

            final Dimmer aledMr2705 = new Dimmer();
            aledMr2705.setName("ALED-MR2705");
            category.addItem(new Item<>(aledMr2705).icon(R.drawable.icon_bulb).title("ALED-MR2705").description("Wireless and dimmable LED spot"));

        }

        // SectionHeader is added as an item among the Items. Everything after it, the generic
        // Zigbee light and the nested typed list, therefore appears beneath the advanced heading.
        category.addItem(new SectionHeader(R.string.advanced));

        final ZigbeeLight zigbeeLight = new ZigbeeLight();
        zigbeeLight.setName("Zigbee light");
        category.addItem(new Item<>(zigbeeLight).icon(R.drawable.icon_bulb).title("Generic Zigbee light"));
        // A whole Category is added as an item. Pressing it in CatalogActivity opens its four
        // items as a new screen rather than returning a device.
        category.addItem(specificZigbeeBulbs);
        return category;
    }

    /**
     * Builds a multi-level menu under the caller-supplied title. The top level holds a light and
     * the two legacy modules, then nested categories for remote controls, wall switches,
     * doorbells, sensors and built-in modules, then two redirect entries. Each nested category is
     * filled completely before it is added to its parent. The return value of every add is kept,
     * so the chained result is what gets returned. Display text comes from string resources
     * through ApplicationContext, so it follows the app's language.
     */
    static Category createKlikAanKlikUitCategory(String title) {
        Category category = new Category().windowTitle(R.string.select_product);
        category.title = title;

        final String ledBulbTitle = ApplicationContext.getInstance().getString(R.string.led_bulb);
        final Light ledBulb = new Light();
        ledBulb.setName(ledBulbTitle);
        category = category.add(new Item<>(ledBulb).icon(R.drawable.icon_bulb).title(ledBulbTitle))
                .add(Items.Legacy.createSwitch())
                .add(Items.Legacy.createDimmer());

        Category remoteControls = new Category().windowTitle(R.string.select_product);
        remoteControls.setTitle(R.string.remote_controls);

        final String akct510Title = ApplicationContext.getInstance().getString(R.string.akct_510_keychain_remote_control);
        // The integer is handed to the RemoteControl constructor. Apart from the name it is the
        // only per-model input, and some models share the same value.
        final RemoteControl akct510 = new RemoteControl(1);
        akct510.setName(akct510Title);
        remoteControls = remoteControls.add(new Item<>(akct510).icon(R.drawable.icon_remote_control).title(akct510Title));

        final String apa22300rTitle = ApplicationContext.getInstance().getString(R.string.apa2_2300r_remote_control);
        final RemoteControl apa22300r = new RemoteControl(2);
        apa22300r.setName(apa22300rTitle);
        remoteControls = remoteControls.add(new Item<>(apa22300r).icon(R.drawable.icon_remote_control).title(apa22300rTitle));

        final String apa31500rTitle = ApplicationContext.getInstance().getString(R.string.apa3_1500r_remote_control);
        final RemoteControl apa31500r = new RemoteControl(4);
        apa31500r.setName(apa31500rTitle);
        remoteControls = remoteControls.add(new Item<>(apa31500r).icon(R.drawable.icon_remote_control).title(apa31500rTitle));

        final String apc23Title = ApplicationContext.getInstance().getString(R.string.apc2_3_2300r_remote_control);
        final RemoteControl apc23 = new RemoteControl(4);
        apc23.setName(apc23Title);
        remoteControls = remoteControls.add(new Item<>(apc23).icon(R.drawable.icon_remote_control).title(apc23Title));

        final String atmt502Title = ApplicationContext.getInstance().getString(R.string.atmt_502_timer_remote_control);
        final RemoteControl atmt502 = new RemoteControl(17);
        atmt502.setName(atmt502Title);
        remoteControls = remoteControls.add(new Item<>(atmt502).icon(R.drawable.icon_remote_control).title(atmt502Title));

        final String ayct102Title = ApplicationContext.getInstance().getString(R.string.ayct_102_remote_control);
        final RemoteControl ayct102 = new RemoteControl(17);
        ayct102.setName(ayct102Title);
        remoteControls = remoteControls.add(new Item<>(ayct102).icon(R.drawable.icon_remote_control).title(ayct102Title));

        final String ayct202Title = ApplicationContext.getInstance().getString(R.string.ayct_202_remote_control);
        final RemoteControl ayct202 = new RemoteControl(5);
        ayct202.setName(ayct202Title);
        remoteControls = remoteControls.add(new Item<>(ayct202).icon(R.drawable.icon_remote_control).title(ayct202Title));

        final String alkct2000Title = ApplicationContext.getInstance().getString(R.string.alkct_2000_remote_control);
        // This remote is the security package's RemoteControl, a different class from the other
        // remotes, built with no argument. It is appended last. The two-argument add that adds it
        // receives Debugging.isDeveloper(), the same flag given with the security and camera
        // redirect entries.
        final com.veltanix.smarthome.commons.models.devices.security.RemoteControl alkct2000 = new com.veltanix.smarthome.commons.models.devices.security.RemoteControl();
        alkct2000.setName(alkct2000Title);
        category = category.add(remoteControls.add(new Item<>(alkct2000).icon(R.drawable.icon_remote_alkct_2000)
                .title(alkct2000Title).description(R.string.developer_only), Debugging.isDeveloper()));

        // Wall switches form a two-level drill-down. This category, with windowTitle select_type,
        // holds the indoor and outdoor categories, and each of those, with windowTitle
        // select_product, holds a single and a double switch. Indoor and outdoor entries share the
        // same title strings and differ only in DeviceType and description.
        Category wallSwitches = new Category().windowTitle(R.string.select_type);
        wallSwitches.setTitle(R.string.wall_switches);

        Category indoorWallSwitches = new Category().windowTitle(R.string.select_product);
        indoorWallSwitches.setTitle(R.string.indoor_wall_switches);
        indoorWallSwitches.setDescription(R.string.white_colored_wall_switches);

        final String indoorSingleTitle = ApplicationContext.getInstance().getString(R.string.single_wall_switch);
        final WallSwitch indoorSingle = new WallSwitch(DeviceType.WALL_CONTROL_1_CHANNEL);
        indoorSingle.setName(indoorSingleTitle);
        indoorWallSwitches = indoorWallSwitches.add(new Item<>(indoorSingle).icon(R.drawable.icon_wall_switch_single).title(indoorSingleTitle)
                .description(ApplicationContext.getInstance().getString(R.string.awst_8800)));

        final String indoorDoubleTitle = ApplicationContext.getInstance().getString(R.string.double_wall_switch);
        final WallSwitch indoorDouble = new WallSwitch(DeviceType.WALL_CONTROL_2_CHANNEL);
        indoorDouble.setName(indoorDoubleTitle);
        wallSwitches = wallSwitches.add(indoorWallSwitches.add(new Item<>(indoorDouble).icon(R.drawable.icon_wall_switch).title(indoorDoubleTitle)
                .description(ApplicationContext.getInstance().getString(R.string.awst_8802))));

        Category outdoorWallSwitches = new Category().windowTitle(R.string.select_product);
        outdoorWallSwitches.setTitle(R.string.outdoor_wall_switches);
        outdoorWallSwitches.setDescription(R.string.gray_colored_wall_switches);

        final String outdoorSingleTitle = ApplicationContext.getInstance().getString(R.string.single_wall_switch);
        final WallSwitch outdoorSingle = new WallSwitch(DeviceType.WALL_SWITCH_AGST_8800);
        outdoorSingle.setName(outdoorSingleTitle);
        outdoorWallSwitches = outdoorWallSwitches.add(new Item<>(outdoorSingle).icon(R.drawable.icon_wall_switch_single).title(outdoorSingleTitle)
                .description(ApplicationContext.getInstance().getString(R.string.agst_8800)));

        final String outdoorDoubleTitle = ApplicationContext.getInstance().getString(R.string.double_wall_switch);
        final WallSwitch outdoorDouble = new WallSwitch(DeviceType.WALL_SWITCH_AGST_8802);
        outdoorDouble.setName(outdoorDoubleTitle);
        // One expression appends the outdoor double switch, adds the outdoor list to wallSwitches,
        // and adds that to the top category. indoorWallSwitches was already added to wallSwitches
        // above, so indoor is listed before outdoor.
        category = category.add(wallSwitches.add(outdoorWallSwitches.add(new Item<>(outdoorDouble).icon(R.drawable.icon_wall_switch).title(outdoorDoubleTitle)
                .description(ApplicationContext.getInstance().getString(R.string.agst_8802)))));

        Category doorbells = new Category().windowTitle(R.string.select_product);
        doorbells.setTitle(R.string.doorbells);

        final String chimeTitle = ApplicationContext.getInstance().getString(R.string.chime);
        final Chime chime = new Chime();
        chime.setName(chimeTitle);
        doorbells = doorbells.add(new Item<>(chime).icon(R.drawable.icon_chime).title(chimeTitle));

        final String doorbellPushTitle = ApplicationContext.getInstance().getString(R.string.doorbell_push_button);
        // The push button and the transmitter are both Doorbell models. Their DeviceType values,
        // not their titles, mark which hardware is meant.
        final Doorbell doorbellPush = new Doorbell(DeviceType.DOORBELL_ACDB_7000A);
        doorbellPush.setName(doorbellPushTitle);
        doorbells = doorbells.add(new Item<>(doorbellPush).icon(R.drawable.icon_doorbell).title(doorbellPushTitle)
                .description(R.string.acdb_7000a));

        final String doorbellTransmitterTitle = ApplicationContext.getInstance().getString(R.string.doorbell_transmitter);
        final Doorbell doorbellTransmitter = new Doorbell(DeviceType.DOORBELL_ACDB_7000B);
        doorbellTransmitter.setName(doorbellTransmitterTitle);
        category = category.add(doorbells.add(new Item<>(doorbellTransmitter).icon(R.drawable.icon_doorbell_transmitter)
                .title(doorbellTransmitterTitle).description(R.string.acdb_7000b)));

        Category sensors = new Category().windowTitle(R.string.select_product);
        sensors.setTitle(R.string.sensors);

        Category contactSensors = new Category().windowTitle(R.string.select_product);
        contactSensors.setTitle(R.string.contact_sensor_door_window);

        // The two contact sensors differ only in DeviceType and in their literal, untranslated
        // titles.
        final ContactSensor amst606 = new ContactSensor(DeviceType.CONTACT_SENSOR);
        amst606.setName("AMST-606");
        contactSensors = contactSensors.add(new Item<>(amst606).icon(R.drawable.icon_contact_sensor).title("AMST-606"));

        final ContactSensor acst606 = new ContactSensor(DeviceType.CONTACT_SENSOR_2);
        acst606.setName("ACST-606");
        sensors = sensors.add(contactSensors.add(new Item<>(acst606).icon(R.drawable.icon_contact_sensor).title("ACST-606")));

        final String motionSensorTitle = ApplicationContext.getInstance().getString(R.string.motion_sensor);
        final MotionSensor motionSensor = new MotionSensor();
        motionSensor.setName(motionSensorTitle);
        sensors = sensors.add(new Item<>(motionSensor).icon(R.drawable.icon_motion_sensor).title(motionSensorTitle));

        final String duskDawnTitle = ApplicationContext.getInstance().getString(R.string.dusk_dawn_sensor);
        final DuskSensor duskSensor = new DuskSensor();
        duskSensor.setName(duskDawnTitle);
        category = category.add(sensors.add(new Item<>(duskSensor).icon(R.drawable.icon_dusk_sensor).title(duskDawnTitle)));

        Category builtInModules = new Category().windowTitle(R.string.select_product);
        builtInModules.setTitle(R.string.built_in_modules);
        // The same Items.Legacy factories used at the top level are called again here. As a
        // result, both the top level and this sub-list show a switch and a dimmer.
        builtInModules = builtInModules.add(Items.Legacy.createSwitch()).add(Items.Legacy.createDimmer());

        final String openCloseTitle = ApplicationContext.getInstance().getString(R.string.open_close_switch);
        final Actuator actuator = new Actuator();
        actuator.setName(openCloseTitle);
        builtInModules = builtInModules.add(new Item<>(actuator).icon(R.drawable.icon_actuator).title(openCloseTitle)
                .description(R.string.asun_650));

        final String transmitterTitle = ApplicationContext.getInstance().getString(R.string.transmitter);
        // The transmitter is modelled as a WallSwitch with DeviceType.AWMT, even though it sits
        // under built-in modules.
        final WallSwitch transmitter = new WallSwitch(DeviceType.AWMT);
        transmitter.setName(transmitterTitle);
        category = category.add(builtInModules.add(new Item<>(transmitter).icon(R.drawable.icon_awmt).title(transmitterTitle)
                .description(String.format(Locale.US, "%s, %s",
                        ApplicationContext.getInstance().getString(R.string.awmt_003),
                        ApplicationContext.getInstance().getString(R.string.awmt_230)))));

        // RedirectItem carries no device. CatalogActivity.onItemPressed reads its destination and
        // opens the main tabbed screen on the security or camera tab instead of returning a
        // result. Both redirects are added with Debugging.isDeveloper() as the second argument,
        // and the camera one is the method's return value.
        final RedirectItem securityItem = new RedirectItem();
        securityItem.destination = RedirectItem.Destination.SECURITY_TAB;
        category = category.add(securityItem.icon(R.drawable.tab_security_unselected)
                .title(R.string.security_system).description("ALSET-2000"), Debugging.isDeveloper());

        final RedirectItem cameraItem = new RedirectItem();
        cameraItem.destination = RedirectItem.Destination.CAMERA_TAB;
        return category.add(cameraItem.icon(R.drawable.tab_camera_unselected).title(R.string.camera)
                .description("IPCAM-2000"), Debugging.isDeveloper());
    }
}

/*
 * Parses gateway settings JSON with Settings.parse and checks that each field is taken only when
 * it has the expected JSON form, while values of any other form are left null.
 */
package com.veltanix.smarthome.commons.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veltanix.smarthome.commons.models.settings.EnergyMeasuringMode;
import com.veltanix.smarthome.commons.models.settings.LedsState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gateway's user settings as the settings screen reads them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void eachSettingIsReadInItsOwnFormAndOtherFormsAreLeftOut() {
        Settings settings = Settings.parse("{\"led\":\"disco\",\"energy_measuring\":2,\"geo_loc\":{\"latitude\":52.5},"
                + "\"timezone\":-300,\"dst_offset\":60,\"zigbee_channel\":15,\"disable_fw_update_check\":1}");
        assertEquals(LedsState.DISCO, settings.ledState);
        // energy_measuring 2 maps to PUBLISHING, which counts as a connected smart meter.
        assertEquals(EnergyMeasuringMode.PUBLISHING, settings.energyMeasuringMode);
        assertTrue(settings.isSmartMeterConnected());
        assertEquals(52.5, settings.location.getLatitude(), 0);
        // A missing axis takes the fixed fallback.
        assertEquals(4.65141, settings.location.getLongitude(), 0);
        // The timezone keeps its sign.
        assertEquals(Integer.valueOf(-300), settings.timezone);
        assertEquals(Integer.valueOf(15), settings.zigbeeChannel);
        assertEquals(Integer.valueOf(1), settings.firmwareAutoUpdateDisabled);

        // A numeric led, an energy mode of 3 and a string geo_loc are all left null rather than
        // failing the parse.
        Settings odd = Settings.parse("{\"led\":1,\"energy_measuring\":3,\"geo_loc\":\"home\"}");
        assertNull(odd.ledState);
        assertNull(odd.energyMeasuringMode);
        assertNull(odd.location);
        assertFalse(odd.isSmartMeterConnected());
        // An empty string yields no settings at all.
        assertNull(Settings.parse(""));
    }
}

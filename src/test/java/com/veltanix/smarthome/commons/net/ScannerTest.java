package com.veltanix.smarthome.commons.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.models.Gateway;

import hosts.Fixture;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The LAN scan of the gateway-link screen against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    @Rule
    public Hosts hosts = Hosts.empty();

    /** Keeps the last set of gateways the scanner posted. */
    public static final class Found {
        /**
         * Volatile because event delivery replaces the set while waitFor reads it from the test
         * thread.
         */
        volatile Set<Gateway> gateways = new HashSet<>();

        /**
         * Sticky, so a set posted before the observer registers is still delivered.
         */
        @Subscribe(sticky = true)
        public void onEvent(Set<Gateway> gateways) {
            // Copies the posted set, so later changes to the scanner's own set don't show here.
            this.gateways = new HashSet<>(gateways);
        }
    }

    @Test
    public void theScannerFindsTheGatewayAndDropsItWhenItStopsAnswering() throws Exception {
        Found found = new Found();
        Scanner scanner = new Scanner();
        scanner.addObserver(found);
        try {
            Hosts.waitFor(() -> found.gateways.size() == 1);
            Gateway gateway = found.gateways.iterator().next();
            assertEquals(Fixture.GATEWAY_MAC, gateway.getMacAddressString());
            assertEquals("127.0.0.1", gateway.inetAddress.getHostAddress());

            hosts.fixture.gateway.stop();
            Hosts.waitFor(() -> found.gateways.isEmpty());
            // The same Gateway object loses its address when it is dropped.
            assertNull(gateway.inetAddress);
        } finally {
            // The scanner is closed even when an assertion fails.
            scanner.close();
        }
    }
}

/*
 * Runs the app's login, message service and ControlEntity against the local hosts. It checks that
 * a lamp command changes the lamp's stored state on the fixture gateway over the LAN and, with the
 * gateway stopped, through the cloud. Over the LAN the state event that comes back reaches an
 * observer added to the message service.
 */
package com.veltanix.smarthome.commons.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.commons.business.ControlEntity;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;

import hosts.Fixture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own transport classes against the cloud and gateway stand-ins on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HostLinkTest {

    /**
     * A JUnit rule wraps each test, so every test gets its own seeded hosts.
     */
    @Rule
    public Hosts hosts = Hosts.seeded();

    /** Collects the state events the message service publishes. */
    public static final class Events {
        /**
         * Copy-on-write, so the polling test thread can read the list while the service adds
         * events to it.
         */
        final List<StateUpdateEvent> received = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(StateUpdateEvent event) {
            received.add(event);
        }
    }

    @Test
    public void loginIsRefusedWithAWrongPasswordAndBringsTheHomeWithTheRightOne() throws Exception {
        assertEquals(401, Hosts.runLogin(Fixture.EMAIL, Account.hash("wrong")));

        SmartHomeContext context = hosts.login();
        assertEquals(Fixture.GATEWAY_MAC, context.gateway.getMacAddressString());
        assertEquals("Lamp", context.home.getEntity(hosts.fixture.lamp).getName());
    }

    @Test
    public void aSwitchSentOverTheLanChangesTheGatewayAndItsEventComesBack() throws Exception {
        final SmartHomeContext context = hosts.login();
        // getInstance is paired with releaseReference in the finally block, so the service
        // reference is given back even when an assertion fails.
        MessageService service = MessageService.getInstance(context.home);
        Events observer = new Events();
        final List<StateUpdateEvent> events = observer.received;
        service.addObserver(observer);
        try {
            // Sends only once the gateway answers on the LAN, so the command takes the LAN path
            // that this test is about.
            Hosts.waitFor(() -> context.gateway.isAccessibleByLAN());
            Switch lamp = (Switch) context.home.getDevice(hosts.fixture.lamp);
            new ControlEntity(lamp.actions().turnOff()).execute();

            // Checked right after execute: by the time execute returns, function 0 of the lamp
            // holds 0 on the gateway.
            assertEquals(Long.valueOf(0), hosts.fixture.gateway.entities.get(lamp.id).states.get(0));
            // The state event arrives later, so the test polls for it.
            Hosts.waitFor(() -> !events.isEmpty());
            assertEquals(lamp.id, events.get(0).id);
            assertTrue(lamp.isOff());
        } finally {
            service.removeObserver(observer);
            service.releaseReference();
        }
    }

    @Test
    public void withTheGatewayOffTheLanTheCommandGoesThroughTheCloud() throws Exception {
        SmartHomeContext context = hosts.login();
        // Stopping the gateway makes the app see it off the LAN at once, while its entity table
        // can still be read to check the effect of the cloud path below.
        hosts.fixture.gateway.stop();
        assertFalse(context.gateway.isAccessibleByLAN());

        Switch lamp = (Switch) context.home.getDevice(hosts.fixture.lamp);
        new ControlEntity(lamp.actions().turnOff()).execute();

        assertEquals(Long.valueOf(0), hosts.fixture.gateway.entities.get(lamp.id).states.get(0));
    }
}

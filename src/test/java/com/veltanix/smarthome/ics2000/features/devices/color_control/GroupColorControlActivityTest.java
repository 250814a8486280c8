package com.veltanix.smarthome.ics2000.features.devices.color_control;

import static com.veltanix.smarthome.ics2000.features.devices.color_control.ColorControlActivityTest.first;
import static com.veltanix.smarthome.ics2000.features.devices.color_control.ColorControlActivityTest.openLivingRoom;
import static com.veltanix.smarthome.ics2000.features.devices.color_control.ColorControlActivityTest.row;
import static com.veltanix.smarthome.ics2000.features.devices.color_control.ColorControlActivityTest.state;
import static com.veltanix.smarthome.ics2000.features.devices.color_control.ColorControlActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.Screens;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;
import com.veltanix.smarthome.ics2000.features.devices.RoomActivity;
import com.veltanix.smarthome.ics2000.features.effects.ColorLoopView;

import hosts.GatewayStandIn;
import hosts.ScenesHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Colour and effects of a light group, from its room row, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupColorControlActivityTest {

    @Rule
    public Hosts hosts = Hosts.seeded();
    @Rule
    public Screens screens = new Screens();

    @Test
    public void aGroupsColourAndEffectReachTheGatewayItsMembersAndTheRoomRow() throws Exception {
        ScenesHost.install(hosts.fixture);
        GatewayStandIn gateway = hosts.fixture.gateway;
        long group = hosts.fixture.lights, bulb1 = hosts.fixture.bulb1, bulb2 = hosts.fixture.bulb2;
        RoomActivity room = openLivingRoom(screens, hosts.login(), hosts.fixture.livingRoom);
        row(room, "Lights").findViewById(R.id.color).performClick();
        Intent intent = shadowOf(room).getNextStartedActivityForResult().intent;
        // The test opens the screen itself with the recorded intent and keeps that intent for
        // receiveResult at the end.
        GroupColorControlActivity activity = screens.open(GroupColorControlActivity.class, intent).get();

        touch(activity, activity.findViewById(R.id.rgb_color_picker), 0.5f, 0.95f);
        // The group's state 5 turning positive marks the touch as sent; its state 3 must then read
        // 1, and the state 5 value is kept as xy for the member check.
        Hosts.waitFor(() -> state(gateway, group, 5) > 0);
        assertEquals(1, state(gateway, group, 3));
        long xy = state(gateway, group, 5);

        // Leaving the colour page hands the colour on to the member lights.
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        Hosts.waitFor(() -> state(gateway, bulb1, 5) == xy && state(gateway, bulb2, 5) == xy);
        // Besides taking the group's value, bulb 2's state 10 must read 5 once the tab has
        // changed.
        assertEquals(5, state(gateway, bulb2, 10));

        first(activity, ColorLoopView.class).findViewById(R.id.on).performClick();
        Hosts.waitFor(() -> state(gateway, group, 11) > 0);
        // The raw state 11 is decoded with ColorEffectValue.fromValue, so only its type is pinned,
        // not its exact number.
        assertEquals(ColorEffectValue.Type.COLOR_LOOP, ColorEffectValue.fromValue(state(gateway, group, 11)).type);
        // Leaving the screen is expected to pass the group's loop value on to both members, as the
        // tab switch did for the colour.
        activity.onBackPressed();
        long loop = state(gateway, group, 11);
        Hosts.waitFor(() -> state(gateway, bulb1, 11) == loop && state(gateway, bulb2, 11) == loop);

        // The main looper is idled after the result so the room row can refresh, after which its
        // text must be the fx string.
        shadowOf(room).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.fx),
                ((TextView) row(room, "Lights").findViewById(android.support.v4.R.id.text)).getText().toString());
    }
}

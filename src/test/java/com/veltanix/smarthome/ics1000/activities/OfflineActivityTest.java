/*
 * Forces commands through the cloud, stops the cloud, then switches a device on, expecting the
 * offline notice to start and later close by itself.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.Intent;

import com.calex.smarthome.R;
import com.veltanix.smarthome.Hosts;
import com.veltanix.smarthome.ics1000.Hosts1000;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {

    @Rule
    public Hosts1000 hosts = Hosts1000.seeded();

    @Test
    public void aCommandTheCloudCannotTakeShowsTheOfflineNoticeForAWhile() throws Exception {
        // setRemoteForced(true) on the logged-in controller's gateway keeps commands off the LAN,
        // so stopping the cloud leaves them no route.
        hosts.login().gateway.setRemoteForced(true);
        Hosts1000.mainScreen(new Intent());
        // The cloud is stopped only after the main screen has started.
        hosts.fixture.cloud.stop();

        ZoneActivity room = Robolectric.buildActivity(ZoneActivity.class, new Intent().putExtra("zoneID", 1)).setup().get();
        Hosts1000.row(room, "Lamp").findViewById(R.id.open).performClick();
        OfflineActivity notice = Robolectric.buildActivity(OfflineActivity.class, Hosts1000.waitForStart(OfflineActivity.class)).setup().get();
        // No click is made on the notice, so its finishing on its own is what the wait checks.
        Hosts.waitFor(notice::isFinishing);
    }
}

/*
 * Sends updated zones to the current gateway one at a time behind a blocking progress dialog. On
 * each acknowledgement it stores the reply's versions on the zone and home, then writes the zone,
 * its area memberships and the home to the database.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.utils.Dialogs;

import java.util.Arrays;
import java.util.Collection;

public final class UpdateZone extends QueuedTask<Void, Void> {

    private Collection<Zone> zones;

    public UpdateZone(Activity context, Zone... zones) {
        this(context, Arrays.asList(zones));
    }

    private UpdateZone(Activity context, Collection<Zone> zones) {
        super(context);
        this.zones = zones;
    }

    @Override
    protected final void onPreExecute() {
        ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
        // The title is plural only when there is more than one zone.
        dialog.setTitle(zones.size() > 1 ? R.string.updating_areas : R.string.updating_area);
        dialog.setMessage(getContext().getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        setDialog(dialog);
        super.onPreExecute();
    }

    @Override
    protected final Integer call() throws Exception {
        // Frame numbering starts at 1 and then follows the replies, as in UpdateScene: a reply
        // with frame 2 makes the next request frame 3.
        int frameNumber = 1;
        Home home = applicationContext.getSmartHomeContext().home;
        Gateway gateway = applicationContext.getSmartHomeContext().gateway;

        for (Zone zone : zones) {
            Message request = new MessageFactory(gateway).update(zone).setFrameNumber(frameNumber).setVersion(home.versions);
            applicationContext.getSmartHomeContext();
            Message response = ApplicationContext.getInstance().getGatewayControl().send(request);
            if (response.isAcknowledge()) {
                zone.updateData(response.getVersions());
                home.versions = response.getVersions();
                // This database comes from ApplicationContext.getInstance(), not from the smart
                // home context that supplied home and gateway.
                Database database = ApplicationContext.getInstance().database;
                for (Area area : zone.areas) {
                    // A membership row is created for every area in the zone, so an empty areas
                    // list creates none.
                    database.memberDao.create(home.id, area, zone);
                }
                database.zoneDao.update(home.id, zone);
                database.homeDao.update(home);
            } else {
                return response.getErrorCode();
            }

            // Reached only after an acknowledgement, since the rejection branch has already
            // returned.
            frameNumber = response.getFrameNumber() + 1;
        }

        return 200;
    }

}

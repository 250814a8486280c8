package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.business.DeleteEntity;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.utils.Dialogs;

/**
 * Task to create an area, optionally as member of a zone.
 */
public class CreateArea extends QueuedTask<Void, Area> {

  private Area area;  // The Area to create
  private Zone zone; // The Zone the Area has to be member of (Can be NULL)
  private int progress;

  public CreateArea(Activity context, Zone zone, Area area) {
    super(context);
    this.area = area;
    this.zone = zone;
  }

  @Override public void onPreExecute() {
    ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
    dialog.setTitle(R.string.adding_room);
    dialog.setMessage(getContext().getString(R.string.please_wait));
    dialog.setIndeterminate(true);
    dialog.setCancelable(false);

    setDialog(dialog);

    super.onPreExecute();
  }

  @Override public final Integer call() throws Exception {

    SmartHomeContext context = applicationContext.getSmartHomeContext();
    Home home = context.home;
    Gateway gateway = context.gateway;

    // Set temp id
    area.id = context.home.getTemporaryId();

    // Prepare and send area controlMessage.
    progress++;
    MessageFactory factory = new MessageFactory(gateway);
    Message message = factory.create(area);
    message.setVersion(home.versions);
    Message returnMessage = ApplicationContext.getInstance()
        .getGatewayControl()
        .send(message);

    if (returnMessage.isAcknowledge()) {
      // Rewrite id, update versions, add Area to Home.
      progress++;
      area.id = returnMessage.getEntityId();
      area.updateData(returnMessage.getVersions());

      if (zone != null) {
        // Added here, before the zone update below is made from the zone, and only when a zone
        // was given.
        zone.addArea(area);
      }

      home.add(area);
      home.versions = returnMessage.getVersions();
      progress++;
      context.database.db.areaDao.createArea(home.id, area);
      context.database.db.homeDao.update(home);
      progress++;

      // If a Zone is provided, update that zone after to the new Area.
      if (zone != null) {
        // Update Zone with new Area information.
        factory = new MessageFactory(gateway);
        message = factory.update(zone);
        // The zone update follows the area message: its frame number is one higher and it uses the
        // versions from the area reply.
        message.setFrameNumber(returnMessage.getFrameNumber() + 1);
        message.setVersion(returnMessage.getVersions());

        applicationContext.getSmartHomeContext();

        returnMessage = ApplicationContext.getInstance().getGatewayControl().send(message);

        if (returnMessage.isAcknowledge()) {
          zone.updateData(returnMessage.getVersions());
          home.versions = returnMessage.getVersions();

          // Store modified item in database.
          context.database.db.memberDao.create(home.id, area, zone);
          context.database.db.zoneDao.update(home.id, zone);
          context.database.db.homeDao.update(home);

        } else {
          // Undo area update, on the gateway too.
          zone.removeArea(area);
          new DeleteEntity(area).execute();
          home.delete(area);
          context.database.db.areaDao.delete(home.id, area.id);
          context.database.db.homeDao.update(home);

          // Return the error code of the return message.
          return returnMessage.getErrorCode();
        }
      }

    } else {
      return returnMessage.getErrorCode();
    }

    // Area successfully created.
    return 200;
  }

  /*
   * If maximum number of rooms is already reached show an alertDialog with the right explanation.
   */
  @Override public final void onError(Integer result) {

    switch (result) {
      // 52 gets its own dialog; all other codes use the base error dialog.
      case 52:
        Dialogs.createAlertDialog(R.string.unable_to_add_room, R.string.rooms_maximum_reached,
            context).show();

        break;
      default:
        super.onError(result);
    }
  }

  @Override public final void rollback() {
  }
}

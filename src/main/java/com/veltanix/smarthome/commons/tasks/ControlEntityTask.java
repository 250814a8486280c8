/*
 * Sends a control message for one action to the gateway. Only if the gateway acknowledges it does
 * the task apply the action locally and persist the entity, its states and the home's new
 * versions. Otherwise it returns the reply's error code, which BaseTask routes to onError.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;

import java.util.Map;

/**
 * Task to control an entity, if it can control.
 */
public final class ControlEntityTask extends BaseTask<Void, Void> {

  private Action action;

  public ControlEntityTask(Activity activity, Action action) {
    super(activity);

    this.action = action;
  }

  @Override public Integer call() throws Exception {
    SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
    Home home = context.home;
    Gateway gateway = context.gateway;
    Entity entity = action.entity;

    // Assemble and send control message.
    MessageFactory factory = new MessageFactory(gateway);
    Message message = factory.createControlMessage(action);
    // Stamps the message with the home's current versions; the acknowledged reply's versions then
    // replace them.
    message.setVersion(home.versions);

    Message returnMessage = ApplicationContext.getInstance()
        .getGatewayControl()
        .send(message);

    if (returnMessage.isAcknowledge()) {
      // Perform action on device and adjust state version.
      action.execute();
      entity.update(returnMessage.getVersions());
      // Sets the state version one past the gateway's reported device state version; a reported 7
      // gives 8.
      entity.stateVersion = returnMessage.getVersions().deviceStateVersion + 1;
      home.versions = returnMessage.getVersions();

      Database database = ApplicationContext.getInstance().database;
      database.deviceDao.update(home.id, entity);

      // Update states in database.
      Map<Integer, Long> states = entity.states;
      // Makes one stateDao.create call for each entry in the entity's state map, storing that
      // state's id and value.
      for (Integer stateId : states.keySet()) {
        database.stateDao.create(home.id, entity.id, stateId, states.get(stateId));
      }

      database.homeDao.update(home);
    } else {
      return returnMessage.getErrorCode();
    }

    return 200;
  }
}

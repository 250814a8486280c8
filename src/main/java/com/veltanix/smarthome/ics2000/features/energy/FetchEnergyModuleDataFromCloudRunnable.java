/*
 * Fetches the energy module's entity record from the cloud, decrypts its status data with the
 * gateway key, and parses the resulting JSON into an EntityAction. It then executes that action
 * and passes it to the optional callback. The request is built for the lowest id of the P1 module
 * range. The whole run is synchronous, so the caller picks the thread, and the callback runs on
 * that same thread.
 */
package com.veltanix.smarthome.ics2000.features.energy;

import android.util.Base64;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.EntityRange;
import com.veltanix.smarthome.commons.models.actions.EntityAction;
import com.veltanix.smarthome.commons.models.cloud.EntityInfo;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpRequest;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.parsers.json.ActionParser;
import com.veltanix.smarthome.commons.utils.Cryptographer;

import java.util.Arrays;

public final class FetchEnergyModuleDataFromCloudRunnable implements Runnable {

  public interface Callback {

    public void onEnergyModuleUpdateReceived(EntityAction action);

  }

  private Callback callback;

  public FetchEnergyModuleDataFromCloudRunnable(Callback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    SmartHomeContext ctx = ApplicationContext.getInstance().getSmartHomeContext();
    HttpRequest request = HttpFactory.checkEntityVersion(ctx, EntityRange.P1_MODULE.MIN);
    try {
      HttpResponse response = request.execute();
      if (response.isOk()) {
        EntityInfo entityInfo = EntityInfo.parse(response.body);
        // The decoded bytes hold a 16-byte IV followed by the ciphertext. A payload shorter than
        // 16 bytes makes copyOfRange throw, and the catch below absorbs that.
        byte[] statusData = Base64.decode(entityInfo.statusData, Base64.DEFAULT);
        byte[] iv = Arrays.copyOf(statusData, 16);
        byte[] encrypted = Arrays.copyOfRange(statusData, 16, statusData.length);
        String json = Cryptographer.decryptToString(encrypted, ctx.gateway.aesKey, iv);
        Database db = ApplicationContext.getInstance().database;
        HomeDataController dao = new HomeDataController(db, ctx.home.id);
        EntityAction action = ActionParser.fromJson(json, dao);
        action.execute();
        if (callback != null) {
          callback.onEnergyModuleUpdateReceived(action);
        }
      }
      else {
        // A non-OK response becomes an exception, so it ends in the same catch as parse and
        // decryption failures.
        throw new GeneralTaskException(response.responseCode);
      }
    }
    catch (Exception e) {
      // Every failure is only logged, and the callback is not invoked, so callers get no signal
      // that the run failed.
      e.printStackTrace();
    }
  }

}

/*
 * Fetches cloud updates for a list of entities and merges the newer ones into the caller's entity
 * objects and the local database. The request asks only for the given entity ids; the response is
 * parsed with the gateway's AES key into Entity objects, indexed by id through a throwaway Home,
 * then matched to each local entity. There is no runnable factory here: the constructor is
 * package-private and callers wrap the task in a Task themselves.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.cloud.Update;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.parsers.json.CloudParser;
import com.veltanix.smarthome.commons.parsers.json.EntityParser;
import com.veltanix.smarthome.commons.utils.Entities;

import java.util.List;
import java.util.concurrent.Callable;

public final class GetDataTask implements Callable<Void> {
    private List<Entity> entities;
    private Callback callback;
    private long homeId;

    GetDataTask(long homeId, List<Entity> entities, Callback callback) {
        this.homeId = homeId;
        this.entities = entities;
        this.callback = callback;
    }

    @Override public Void call() throws Exception {
        SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
        Account account = context.account;
        Gateway gateway = context.gateway;

        HttpResponse httpResponse = HttpFactory.getUpdates(account, gateway, Entities.toIdList(entities)).execute();
        if (httpResponse.isOk()) {
            List<Update> updates = new CloudParser().fromJson(gateway.aesKey, httpResponse.body);
            List<Entity> parsedEntities = EntityParser.fromUpdates(updates, null);

            // This Home serves only as a lookup table by entity id and is never saved.
            Home home = new Home();
            home.updateOrAdd(parsedEntities);

            HomeDataController homeDataController =
                    new HomeDataController(ApplicationContext.getInstance().database, homeId);

            for (Entity localEntity: this.entities) {
                Entity cloudEntity = home.getEntity(localEntity.id);
                // Equal versions still count as current: a local dataVersion of 5 takes a cloud
                // copy at 5 or 6 but not at 4, and entities absent from the response are left
                // untouched.
                if (cloudEntity != null && cloudEntity.dataVersion >= localEntity.dataVersion) {
                    homeDataController.updateEntityStub(cloudEntity);
                    localEntity.consumeEntityData(cloudEntity);
                    localEntity.post(localEntity);
                }
            }

            // The whole input list is passed back, whether or not each entity was updated.
            callback.onUpdateSuccess(this.entities);
        } else {
            callback.onUpdateFailed(httpResponse.responseCode);
        }
        return null;
    }

    interface Callback {
        void onUpdateSuccess(List<Entity> entities);
        void onUpdateFailed(int errorCode);
    }
}

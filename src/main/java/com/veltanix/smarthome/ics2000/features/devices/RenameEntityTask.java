/*
 * Renames one entity by sending a name-update message to the gateway and, once the gateway
 * acknowledges it, storing the new name and version data locally. The message carries the gateway
 * MAC address, entity-specific name data set through the entity's accept visitor, the entity id
 * and the home's current versions. On acknowledgement the versions in the reply replace those on
 * the entity and the home, and both are written to the database before onRenameSuccess is called.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.UpdateEntityName;
import com.veltanix.smarthome.commons.utils.Bytes;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.concurrent.Callable;

public final class RenameEntityTask implements Callable<Void>
{
    private String newName;
    private Callback callback;
    private Entity entity;

    public interface Callback
    {
        void onRenameSuccess();
        void onRenameFailed(int errorCode);
    }

    /**
     * Returns a callback that ignores both outcomes, for callers that do not need the result.
     */
    public static Callback newEmptyCallback()
    {
        return new Callback()
        {
            @Override
            public void onRenameSuccess()
            {

            }

            @Override
            public void onRenameFailed(int errorCode)
            {

            }
        };
    }

    public RenameEntityTask(Entity entity, String newName, Callback callback)
    {
        this.entity = entity;
        this.newName = newName;
        this.callback = callback;
    }

    @Override
    public Void call() throws Exception
    {
        // A name equal to the current one skips the gateway and the database and reports success
        // directly.
        if(!newName.equals(entity.getName()))
        {
            SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
            Home home = context.home;
            Gateway gateway = context.gateway;

            UpdateEntityName updateEntityName = new UpdateEntityName();
            updateEntityName.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
            entity.accept(updateEntityName.new SetMessageData(newName));
            updateEntityName.setEntityId(entity.id);
            // The home's current versions go out with the request and are replaced by the versions
            // in the reply below.
            updateEntityName.setVersion(home.versions);

            Message sendResponse = ApplicationContext.getInstance().getGatewayControl().send(updateEntityName);
            if(sendResponse.isAcknowledge())
            {
                entity.setName(newName);
                entity.updateData(sendResponse.getVersions());
                home.versions = sendResponse.getVersions();

                Database database = ApplicationContext.getInstance().database;
                database.homeDao.update(home);
                database.entityDao.updateName(home.id, entity);
            }
            else
            {
                // Returns early so a rejected rename does not also report success.
                callback.onRenameFailed(sendResponse.getErrorCode());
                return null;
            }
        }

        callback.onRenameSuccess();
        return null;
    }

    public static Runnable runnable(Entity entity, String newName, Callback callback)
    {
        return new Task(new RenameEntityTask(entity, newName, callback))
        {
            @Override
            public void onError(int errorCode)
            {
                callback.onRenameFailed(errorCode);
            }
        };
    }
}

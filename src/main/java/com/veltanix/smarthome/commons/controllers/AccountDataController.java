/*
 * Persists and removes an account's data through the shared database held by the application
 * context. store writes the account, its gateways, cameras and mobile devices inside one
 * transaction, calling storeHome once per gateway. storeHome hands the per-entity writes to a
 * HomeDataController bound to that home's id. delete removes the account's cameras, the account
 * row and, when the context has a gateway, that gateway's home, also inside one transaction.
 */
package com.veltanix.smarthome.commons.controllers;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.cameras.Camera;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.MobileDevice;
import com.veltanix.smarthome.commons.utils.Log;

import java.util.Collection;
import java.util.List;

public final class AccountDataController {

    /**
     * Read from the application context once, when the controller is created; it is public, so it
     * can be reassigned.
     */
    public Database db = ApplicationContext.getInstance().database;

    /**
     * Writes the account, its gateways with their homes, its cameras and its mobile devices in one
     * transaction. An exception is logged and thrown on to the caller, and the transaction then
     * ends without being marked successful, so none of these writes is kept.
     */
    public void store(Account account) {
        try {
            db.database.beginTransaction();
            db.accountDao.create(account);

            for (Gateway gateway : account.getGateways()) {
                db.gatewayDao.create(gateway);
                // storeHome runs inside this transaction, so a failure while writing any entity of
                // a home also drops the account and gateway writes.
                storeHome(account, gateway, account.getHome(gateway));
            }

            for (Camera camera : account.getCameras())
                db.cameraDao.create(account, camera);

            for (MobileDevice client : account.mobileDevices)
                db.clientDao.create(account, client);

            // Reached only after every write has returned, so endTransaction in the finally block
            // keeps all writes together or none.
            db.database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(e.getMessage());
            throw e;
        } finally {
            db.database.endTransaction();
        }
    }

    /**
     * Unlike store, an exception here is only logged and not thrown on, so the caller cannot tell
     * success from failure. In both cases the transaction ends, and it is marked successful only
     * when every delete returned. Cameras are found by the account's email and deleted one at a
     * time. The home is removed only when the context has a gateway; contexts built from an
     * account alone have none.
     */
    public void delete(SmartHomeContext context) {
        try {
            db.database.beginTransaction();
            String email = context.account.email;
            // remove cameras of this user
            List<Camera> cameras = db.cameraDao.get(email);
            for (Camera camera : cameras) {
                db.cameraDao.delete(camera, email);
            }

            // remove account
            db.accountDao.delete(context.account);

            if (context.gateway != null) {
                db.homeDao.delete(context.gateway);
            }

            db.database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(e.getMessage());
        } finally {
            db.database.endTransaction();
        }
    }

    public void storeHome(Account account, Gateway gateway, Home home) {
        db.homeDao.create(account, gateway, home);

        // Read after homeDao.create has run, and every entity, state, member and action of this
        // home below is written under this id.
        long homeId = home.id;
        HomeDataController controller = new HomeDataController(db, homeId);
        Collection<Entity> entities = home.getEntities();

        // First pass: every entity row and its states are written, so the second pass can link
        // entities to one another.
        for (Entity entity : entities) {
            controller.createEntityStub(entity);
            controller.createEntityStates(entity);
        }

        // Second pass: membership links, device updates and scene or rule actions, which refer to
        // other entities of the home.
        for (Entity entity : entities) {
            controller.updateEntityStub(entity);
        }
    }
}

/*
 * Refreshes a set of entities in two sequential steps on the calling thread: first it fetches live
 * states for the entities filtered as ZigbeeDevice or ZigbeeLightGroup, then it fetches data for
 * those plus Actuator entities. Each step runs its inner task with run() directly, so both have
 * finished, successfully or not, before onRefreshComplete is called. State results are saved to
 * the local database before the caller hears of them, while data results are merged and saved
 * inside GetDataTask.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeDevice;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;
import com.veltanix.smarthome.commons.parsers.events.StateUpdateEvent;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class RefreshTask implements Callable
{
    /**
     * One refresh may call several of these methods: one state outcome, one data outcome, then
     * onRefreshComplete; a step whose filter matches no entity makes no call at all.
     */
    public interface Callback
    {
        void onStatesChanged(List<StateUpdateEvent> states);

        void onDataChanged(List<Entity> entities);

        void onStatesChanged(List<StateUpdateEvent> states, Map<Long, Integer> errorCodes);

        void onCouldNotGetStates(int errorCode);

        void onCouldNotGetData(int errorCode);

        void onRefreshComplete();
    }

    private Callback callback;
    private List<Entity> entities;

    private long homeId;
    public static Runnable runnable(long homeId, List<Entity> entities, Callback callback)
    {
        return new Task(new RefreshTask(homeId, entities, callback))
        {
            @Override
            public void onError(int errorCode)
            {
                // A failure the outer Task reports for the refresh as a whole is delivered as a
                // state failure.
                callback.onCouldNotGetStates(errorCode);
            }
        };
    }

    private RefreshTask(long homeId, List<Entity> entities, Callback callback)
    {
        this.homeId = homeId;
        this.entities = entities;
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception
    {
        List<Entity> getStatesEntities = Collections.filter(entities, ZigbeeDevice.class, ZigbeeLightGroup.class);
        if(!getStatesEntities.isEmpty())
        {
            GetStatesTask.runnable(getStatesEntities, new GetStatesTask.Callback() {

                @Override
                public void onGetStatesSuccess(List<StateUpdateEvent> states)
                {
                    ApplicationContext applicationContext = ApplicationContext.getInstance();
                    // States are stored under the id of the context's current home, not the homeId
                    // passed to this task.
                    Home home = applicationContext.getSmartHomeContext().home;
                    Database database = applicationContext.database;
                    HomeDataController homeDataController = new HomeDataController(database, home.id);

                    // save all entity states to database
                    for(StateUpdateEvent stateUpdateEvent : states)
                    {
                        homeDataController.handle(stateUpdateEvent);
                    }

                    callback.onStatesChanged(states);
                }

                @Override
                public void onGetStatesFailed(int errorCode)
                {
                    callback.onCouldNotGetStates(errorCode);
                }

                @Override
                public void onGetStatesFailed(List<StateUpdateEvent> states, Map<Long, Integer> errorCodes) {
                    ApplicationContext applicationContext = ApplicationContext.getInstance();
                    Home home = applicationContext.getSmartHomeContext().home;
                    Database database = applicationContext.database;
                    HomeDataController homeDataController = new HomeDataController(database, home.id);

                    // save all entity states to database
                    for(StateUpdateEvent stateUpdateEvent : states)
                    {
                        homeDataController.handle(stateUpdateEvent);
                    }

                    callback.onStatesChanged(states, errorCodes);
                }
            }).run();
        }

        List<Entity> getDataEntities = Collections.filter(entities, ZigbeeDevice.class, ZigbeeLightGroup.class, Actuator.class);
        if(!getDataEntities.isEmpty())
        {
            // Copied to an effectively final local shared by both anonymous classes below.
            Callback callback = this.callback;
            GetDataTask.Callback dataTaskCallback = new GetDataTask.Callback() {

                @Override
                public void onUpdateSuccess(List<Entity> entities)
                {
                    callback.onDataChanged(entities);
                }

                @Override
                public void onUpdateFailed(int errorCode)
                {
                    callback.onCouldNotGetData(errorCode);
                }
            };

            // GetDataTask has no runnable factory, so it is wrapped here and its Task errors take
            // the same onUpdateFailed path as an unsuccessful HTTP response.
            new Task(new GetDataTask(homeId, getDataEntities, dataTaskCallback))
            {
                @Override
                public void onError(int errorCode)
                {
                    dataTaskCallback.onUpdateFailed(errorCode);
                }
            }.run();
        }

        // Reached after both steps whatever their outcome, unless call() itself throws.
        callback.onRefreshComplete();
        return null;
    }
}

/*
 * Variant of TurnOnAndControlEntityTask whose control step uses ControlEntityColorTask. runnable
 * builds it inside a Task that reports errors through the callback's onControlFailed.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.utils.Task;

public final class TurnOnAndControlEntityColorTask extends TurnOnAndControlEntityTask
{
    public static Runnable runnable(Entity entity, Action turnOnAction, Action controlAction, ControlEntityTask.Callback callback)
    {
        return new Task(new TurnOnAndControlEntityColorTask(entity, turnOnAction, controlAction, callback))
        {
            @Override
            public void onError(int errorCode)
            {
                callback.onControlFailed(errorCode);
            }
        };
    }

    private TurnOnAndControlEntityColorTask(Entity entity, Action turnOnAction, Action controlAction, ControlEntityTask.Callback callback)
    {
        super(entity, turnOnAction, controlAction, callback);
    }

    @Override
    protected void controlEntity(Entity entity, Action controlAction, ControlEntityTask.Callback callback)
    {
        // The colour task's runnable is run in place, so control finishes before this method
        // returns and its outcome goes to the same callback.
        ControlEntityColorTask.runnable(entity, controlAction, callback).run();
    }
}

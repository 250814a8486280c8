/*
 * Sends the module's disarm command to the gateway and reports the result through a two-method
 * callback, the same way the arming task does. runnable() builds the task, which resolves the
 * disarm action immediately. It wraps the task in a Task whose error hook forwards the code to
 * onSecuritySystemDisarmedFailed. call() builds a control message from the action, stamps it with
 * the home's versions and sends it. Only an acknowledging reply is success.
 * CreateSecuritySystemTask runs this synchronously as its last step.
 */
package com.veltanix.smarthome.ics2000.features.security;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.SecuritySystem;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageFactory;
import com.veltanix.smarthome.commons.utils.Task;

import java.util.concurrent.Callable;

public final class DisarmSecuritySystemTask implements Callable {

    interface Callback {

        void onSecuritySystemDisarmed();

        void onSecuritySystemDisarmedFailed(final int err);

    }

    /**
     * Construct a {@link Runnable disarming} task which will call
     * {@link Callback#onSecuritySystemDisarmedFailed(int)} on error.
     */
    public static Runnable runnable(final SecuritySystem securitySystem,
                                    final Callback callback) {
        final DisarmSecuritySystemTask task = new DisarmSecuritySystemTask(securitySystem, callback);
        return new Task(task) {
            @Override
            public void onError(final int err) {
                callback.onSecuritySystemDisarmedFailed(err);
            }
        };
    }

    private Action disarmAction;
    private Callback callback;

    private DisarmSecuritySystemTask(final SecuritySystem securitySystem, Callback callback) {
        // securitySystem.securityModule must be set when runnable() is called, since the action is
        // fetched here.
        disarmAction = securitySystem.securityModule.actionFactory.disarm();
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {

        final ApplicationContext context = ApplicationContext.getInstance();
        final Home home = context.getSmartHomeContext().home;
        final Gateway gateway = context.getSmartHomeContext().gateway;
        final MessageFactory factory = new MessageFactory(gateway);

        final Message message = factory.createControlMessage(disarmAction);
        message.setVersion(home.versions);

        final Message reply = context.getGatewayControl().send(message);
        // The reply's own error code goes to the failure callback. Either callback runs on the
        // thread executing call().
        if (!reply.isAcknowledge()) {
            callback.onSecuritySystemDisarmedFailed(reply.getErrorCode());
            return null;
        }

        callback.onSecuritySystemDisarmed();
        return null;
    }

}

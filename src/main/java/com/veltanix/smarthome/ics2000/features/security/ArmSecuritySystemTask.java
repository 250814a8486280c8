/*
 * Sends one arm command for a security system's module to the gateway and reports the outcome
 * through a two-method callback. runnable() builds the task, which resolves the arm action at
 * once. It wraps the task in a Task whose error hook forwards the code to
 * onSecuritySystemArmedFailed. call() then builds a control message from the action, stamps it
 * with the home's versions and sends it through the gateway control. Only an acknowledging reply
 * counts as success.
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

public final class ArmSecuritySystemTask implements Callable {

    interface Callback {

        void onSecuritySystemArmed();

        void onSecuritySystemArmedFailed(final int err);
    }

    /**
     * Construct a {@link Runnable arming} task which will call
     * {@link Callback#onSecuritySystemArmedFailed(int)} on error.
     */
    public static Runnable runnable(final SecuritySystem securitySystem,
                                    final Callback callback) {
        final ArmSecuritySystemTask task = new ArmSecuritySystemTask(securitySystem, callback);
        return new Task(task) {
            @Override
            public void onError(final int err) {
                callback.onSecuritySystemArmedFailed(err);
            }
        };
    }

    private Action armAction;
    private Callback callback;

    private ArmSecuritySystemTask(final SecuritySystem securitySystem, Callback callback) {
        // The action is fetched from the module's factory here, so securitySystem must already
        // have a securityModule when runnable() is called.
        armAction = securitySystem.securityModule.actionFactory.arm();
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {

        final ApplicationContext context = ApplicationContext.getInstance();
        final Home home = context.getSmartHomeContext().home;
        final Gateway gateway = context.getSmartHomeContext().gateway;
        final MessageFactory factory = new MessageFactory(gateway);

        final Message message = factory.createControlMessage(armAction);
        message.setVersion(home.versions);

        final Message reply = context.getGatewayControl().send(message);
        // A reply that is not an acknowledgement passes its own error code to the failure
        // callback. Either callback runs on whatever thread executes call().
        if (!reply.isAcknowledge()) {
            callback.onSecuritySystemArmedFailed(reply.getErrorCode());
            return null;
        }

        callback.onSecuritySystemArmed();
        return null;
    }
}

/*
 * Gives each model its own EventBus: observers register on it, and notifyDataChanged, post() and
 * post(event) all post sticky events, with the object itself as the default event.
 */
package com.veltanix.smarthome.commons.models;

import android.support.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

public class SimpleObservable implements Observable {

    private transient EventBus bus;

    {
        EventBusBuilder builder = EventBus.builder();
        builder.logNoSubscriberMessages(false);
        builder.sendNoSubscriberEvent(false);
        bus = builder.build();
    }

    @Override
    public final void addObserver(@NonNull Object o) {
        bus.register(o);
    }

    @Override
    public final void removeObserver(@NonNull Object o) {
        bus.unregister(o);
    }

    @Override
    public final void notifyDataChanged() {
        post(this);
    }

    public final void post() {
        post(this);
    }

    public final void post(@NonNull Object event) {
        // Sticky posting keeps the last event of each class on the bus, so an observer that
        // registers later still receives it.
        bus.postSticky(event);
    }
}

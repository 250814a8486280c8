package com.veltanix.smarthome.commons.models;

/**
 * A model that observers can register with to receive its change events. Deliberately not
 * Serializable, so a Serializable model restored from a stream gets its observer machinery
 * rebuilt by the non-serializable superclass constructor (see {@link SimpleObservable}).
 */
public interface Observable {

    void addObserver(Object observer);

    void removeObserver(Object observer);

    void notifyDataChanged();
}

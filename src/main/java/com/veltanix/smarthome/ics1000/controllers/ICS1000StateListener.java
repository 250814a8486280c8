/*
 * Callback interface with one method that is passed a State.
 */
package com.veltanix.smarthome.ics1000.controllers;

public interface ICS1000StateListener {
    void stateChanged(State state);
}

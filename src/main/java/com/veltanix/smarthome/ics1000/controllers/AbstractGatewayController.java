package com.veltanix.smarthome.ics1000.controllers;

import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * State is derived from switchAvailable, forceRemote and notRegistered. Listeners hear only real
 * transitions, never a repeat of the same state.
 */
public abstract class AbstractGatewayController implements GatewayController {

    State state = State.OFFLINE;

    public boolean switchAvailable = false;
    public boolean notRegistered = false;
    public boolean forceRemote = false;
    public boolean checkWifiEquality = false;
    private List<ICS1000StateListener> stateListeners = new ArrayList<ICS1000StateListener>();
    public List<WhiteListingListener> whiteListingListeners = new ArrayList<WhiteListingListener>();

    public Gateway gateway = new Gateway();

    /**
     * Changes the controller state to Local (or Remote when remote is forced, or Not registered
     * when the gateway is not registered) and notifies all state listeners of the state change.
     */
    public final void switchAvailable() {
        switchAvailable = true;
        State oldState = state;
        // Forcing remote overrides a reachable switch, then the notRegistered flag applies.
        state = (forceRemote) ? State.REMOTE
            : notRegistered ? State.NOT_REGISTERED
            : State.LOCAL;
        if (state != oldState) notifyStateChange(state);
    }

    /**
     * Changes the controller state to Remote and notifies all state listeners of the state
     * change.
     */
    public final void lostSwitch() {
        switchAvailable = false;
        State oldState = state;
        state = State.REMOTE;
        if (state != oldState) notifyStateChange(state);
    }

    public final void setRemoteForced(boolean forceRemote) {
        this.forceRemote = forceRemote;
        State oldState = state;
        // The result is REMOTE when forced or when the switch is unavailable, otherwise
        // NOT_REGISTERED when notRegistered holds, otherwise LOCAL.
        state = (forceRemote || !switchAvailable) ? State.REMOTE
            : notRegistered ? State.NOT_REGISTERED
            : State.LOCAL;
        if (state != oldState) notifyStateChange(state);
    }

    public final void setNotRegistered(boolean forceNotRegistered) {
        this.notRegistered = forceNotRegistered;
        State oldState = state;
        // Precedence: REMOTE (forced or no switch), then NOT_REGISTERED, then LOCAL.
        state = (forceRemote || !switchAvailable) ? State.REMOTE
            : forceNotRegistered ? State.NOT_REGISTERED
            : State.LOCAL;

        if (state != oldState) notifyStateChange(state);
    }

    /**
     * Notifies the listener of the current state and adds it to the state listener list of the
     * controller.
     *
     * @param stateListener
     *
     * @return <code>true</code> if the listener was successfully added, otherwise <code>false</code>.
     */
    public final boolean addListener(ICS1000StateListener stateListener) {
        // The listener receives the current state immediately, even when it is already registered.
        // A duplicate is not added and returns false.
        stateListener.stateChanged(state);
        if (!stateListeners.contains(stateListener)) return stateListeners.add(stateListener);
        return false;
    }

    public final boolean removeListener(ICS1000StateListener stateListener) {
        return stateListeners.remove(stateListener);
    }

    /**
     * This runs on the caller's thread. Adding or removing a listener from inside stateChanged
     * throws ConcurrentModificationException from the ArrayList iterator.
     */
    private void notifyStateChange(State state) {
        Log.d("ICS-1000 controller changed state to " + state);
        for (ICS1000StateListener l : stateListeners) {
            l.stateChanged(state);
        }
    }

    public final String getFirmwareVersion() {return gateway.firmwareVersion;}
}

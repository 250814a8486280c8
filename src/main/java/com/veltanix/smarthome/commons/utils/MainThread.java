package com.veltanix.smarthome.commons.utils;

/**
 * Helper interface that runs a block of code on the UI thread of the application.
 */
@Deprecated
public interface MainThread {

    /**
     * Runs the passed runnable on the UI thread.
     *
     * @param runnable interface with the code to be run on the UI thread.
     */
    void runOnUiThread(Runnable runnable);
}

/*
 * An Item that carries an int destination, meant to hold one of the Destination constants, where 1
 * is the security tab and 2 is the camera tab.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

final class RedirectItem extends Item {
    int destination;

    public static final class Destination {

        public static final int CAMERA_TAB = 2;
        public static final int SECURITY_TAB = 1;

        private static final int[] VALUES = {SECURITY_TAB, CAMERA_TAB};

        public static int[] values() {
            // Returns a copy so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected Destination() {
        }

    }

}

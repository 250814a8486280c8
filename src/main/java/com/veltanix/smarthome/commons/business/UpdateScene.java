/*
 * Holds a scene in a public field; it defines no behaviour of its own.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.commons.models.Scene;

public final class UpdateScene {

    public Scene scene;

    public UpdateScene(Scene scene) {
        this.scene = scene;
    }
}

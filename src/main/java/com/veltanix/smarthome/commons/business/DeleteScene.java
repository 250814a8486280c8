/*
 * Deletes each given scene in turn. For every scene it first runs a DeleteEntity step, then
 * removes that scene's row for the current home through the scene DAO. The usages-check flag
 * chosen at construction is passed to every DeleteEntity step.
 */
package com.veltanix.smarthome.commons.business;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Scene;

import java.util.Arrays;
import java.util.Collection;

public final class DeleteScene {
    private Collection<Scene> scenes;
    private boolean skipUsagesCheck = false;

    private DeleteScene(Collection<Scene> scenes) {
        this.scenes = scenes;
    }

    /**
     * The byte argument is never read; passing it only selects the variant that sets
     * skipUsagesCheck to true.
     */
    public DeleteScene(Collection<Scene> scenes, byte unused) {
        this.scenes = scenes;
        this.skipUsagesCheck = true;
    }

    public DeleteScene(Scene... scenes) {
        this(Arrays.asList(scenes));
    }

    public DeleteScene(Scene[] scenes, byte unused) {
        this(Arrays.asList(scenes));
        this.skipUsagesCheck = true;
    }

    public final void execute() throws Exception {
        for (Scene scene : this.scenes) {
            // This runs before the DAO delete, so if it throws, this scene's row stays and later
            // scenes in the collection are not processed.
            new DeleteEntity(this.skipUsagesCheck, scene).execute();

            long homeId = ApplicationContext.getInstance().getSmartHomeContext().home.id;
            ApplicationContext.getInstance().database.sceneDao.delete(homeId, scene.id);
        }
    }
}

/*
 * Loads the scenes of one home from the local database on a background task and hands them to the
 * hosting activity through its Callback. The fragment is retained, so onCreate runs once per
 * fragment instance rather than once per configuration change, and the load starts only once. The
 * loaded list is kept in a field and delivered on success, while failures and timeouts are
 * forwarded as onError or onTimeout. Results are dropped while no Callback-implementing context is
 * attached.
 */
package com.veltanix.smarthome.ics2000.features.scenes;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Extras;

import java.util.List;

public final class LoadScenesFromDatabaseTaskFragment extends DebuggableFragment {

    private Callback callback;

    private long homeId;

    private List<Scene> scenes;

    /**
     * The home id travels in the arguments bundle because onCreate reads it from getArguments()
     * without a null check, so instances must come from this factory.
     */
    public static LoadScenesFromDatabaseTaskFragment newInstance(long homeId) {
        Bundle arguments = new Bundle();
        arguments.putLong(Extras.EXTRA_HOME_ID, homeId);

        LoadScenesFromDatabaseTaskFragment fragment = new LoadScenesFromDatabaseTaskFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context implementing Callback gets results; any other context leaves callback
        // null, and every task handler then skips delivery.
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the retained fragment never calls into an activity that has gone; results
        // arriving before the next attach are lost.
        callback = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        // obtain arguments
        Bundle arguments = getArguments();
        homeId = arguments.getLong(Extras.EXTRA_HOME_ID);

        new LoadScenesFromDatabaseTask(getActivity()).execute();
    }

    public interface Callback {

        void onScenesLoadedFromDatabase(List<Scene> scenes);

        void onError();

        void onTimeout();

    }

    private final class LoadScenesFromDatabaseTask extends BaseTask<Void, Void> {

        public LoadScenesFromDatabaseTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Integer call() throws Exception {
            // instantiate objects
            Database database = ApplicationContext.getInstance().database;
            HomeDataController controller = new HomeDataController(database, homeId);

            // load scenes
            List<Scene> scenes;
            // Developers get every scene of the home, including hidden ones; everyone else gets
            // only the visible scenes.
            if (Debugging.isDeveloper()) {
                scenes = controller.db.sceneDao.getScenes(controller.homeId);
            } else {
                scenes = controller.db.sceneDao.getVisibleScenes(controller.homeId);
            }
            // States and actions are filled into the loaded scenes before any scene is notified,
            // so each notification already sees complete data.
            controller.initStates(scenes);
            controller.initActions(scenes);

            // notify scene changes
            for (Scene scene: scenes) {
                scene.notifyDataChanged();
            }

            // store scenes
            LoadScenesFromDatabaseTaskFragment.this.scenes = scenes;

            return 200;
        }

        @Override
        protected void onSuccess() {
            super.onSuccess();
            if (callback != null) {
                callback.onScenesLoadedFromDatabase(scenes);
            }
        }

        @Override
        protected void onTimeout() {
            super.onTimeout();
            if (callback != null) {
                callback.onTimeout();
            }
        }

        @Override
        protected void onError(Integer code) {
            super.onError(code);
            if (callback != null) {
                callback.onError();
            }
        }
    }
}

/*
 * Shared entry point that runs a catalog-loading task on a background executor and hands its
 * results to a callback on the main thread. The caller's callback is held only through a weak
 * reference, and a wrapping callback given to the task checks it twice: before posting to the main
 * thread and again when the posted runnable runs. The returned Future lets the caller cancel or
 * wait on the load.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.utils.MainExecutor;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

final class Controller {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static Controller INSTANCE = new Controller();

    //Single instance
    public static Controller getInstance() {
        return INSTANCE;
    }

    //Background thread
    private ExecutorService backgroundThread = Injection.EXECUTOR;

    //Main thread
    private Executor mainThread = MainExecutor.getInstance();

    //Loads the catalogs in the background and reports them on the main thread
    public synchronized final Future getCatalogs(final long homeId, final GetCatalogsTask.Callback callback) {
        //Hold the callback weakly so the task does not keep it alive
        final WeakReference callbackReference = new WeakReference(callback);

        //Run the task on the background thread
        final Runnable task = GetCatalogsTask.newTask(homeId, new GetCatalogsTask.Callback() {
            @Override
            public void onCatalogsAvailable(final Category catalogOrganizedByBrand, final Category catalogOrganizedByCategory) {
                // Skips posting when the callback is already gone; the check is repeated inside
                // run because collection can happen between posting and running.
                if (callbackReference.get() != null) {
                    mainThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            final GetCatalogsTask.Callback callback = (GetCatalogsTask.Callback) callbackReference.get();
                            if (callback != null) {
                                callback.onCatalogsAvailable(catalogOrganizedByBrand, catalogOrganizedByCategory);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCatalogsNotAvailable(final int errorMessageId) {
                if (callbackReference.get() != null) {
                    mainThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            final GetCatalogsTask.Callback callback = (GetCatalogsTask.Callback) callbackReference.get();
                            if (callback != null) {
                                callback.onCatalogsNotAvailable(errorMessageId);
                            }
                        }
                    });
                }
            }
        });

        // For a Runnable, the Future's get yields null on completion; it is only useful for
        // cancelling or waiting.
        return backgroundThread.submit(task);
    }
}

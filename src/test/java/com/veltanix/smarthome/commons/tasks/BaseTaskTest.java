/*
 * Runs BaseTask's background step on the test thread with work that either returns a code or
 * throws. It checks the code each failure becomes and that each failure calls rollback once.
 */
package com.veltanix.smarthome.commons.tasks;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The result codes every screen's task turns failures into, and the rollback they trigger. */
@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {

    /**
     * Static so that the anonymous task can count into it; the test resets it before its first
     * run.
     */
    private static int rollbacks;

    /**
     * BaseTask needs an activity, so a real one is built; doInBackground is called directly and
     * its result is returned.
     */
    private static int run(final Callable<Integer> work) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseTask<Void, Void> task = new BaseTask<Void, Void>(activity) {
            @Override
            protected Integer call() throws Exception {
                return work.call();
            }

            @Override
            protected void rollback() {
                rollbacks++;
            }
        };
        return task.doInBackground();
    }

    @Test
    public void failuresMapToTheCodesTheScreensShowAndRollBack() {
        rollbacks = 0;
        // A returned code passes through unchanged and does not roll back.
        assertEquals(200, run(() -> 200));
        assertEquals(0, rollbacks);
        assertEquals(-3, run(() -> { throw new SocketTimeoutException(); }));
        assertEquals(114, run(() -> { throw new SocketException(); }));
        assertEquals(48, run(() -> { throw new GeneralTaskException(48); }));
        assertEquals(64, run(() -> { throw new NullPointerException(); }));
        assertEquals(-1, run(() -> { throw new Exception(); }));
        // Five runs above throw, and they give five rollbacks.
        assertEquals(5, rollbacks);
    }
}

/*
 * Shows the account's cameras and lets the user add, rename, delete or open them. onCreate loads
 * the cameras from the local database for the account's email, sorts them by name and starts a
 * two-thread executor. onPostResume finds or creates the list and edit fragments, and setEditing
 * then shows a showcase, the plain list or the editable list. Renames change each Camera in memory
 * and record the old name in originalNames; Done sends the changed cameras in one UpdateCamera,
 * and back restores the old names. Adding goes through a name dialog into onNameEntered, which
 * creates the camera and opens CameraActivity.
 */
package com.veltanix.smarthome.cameras;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.AccountDataController;
import com.veltanix.smarthome.commons.fragments.dialogs.NameDialogFragment;
import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.tasks.CreateCamera;
import com.veltanix.smarthome.commons.tasks.DeleteCamera;
import com.veltanix.smarthome.commons.tasks.UpdateCamera;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.views.CameraEditView;
import com.veltanix.smarthome.views.CameraView;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles everything related to the camera list. This activity acts as the bridge
 * between the list fragments and the overall actions.
 *
 * <p>
 * This activity deals with the overall camera list view. It includes a collection of
 * cameras representing the total cameras the account has.
 * </p>
 *
 */
public class CameraListActivity extends TraceableActivity
        implements NameDialogFragment.Callback, CameraEditView.ViewListener, CameraView.ViewListener, CustomActionBar.ActionBarListener {
    /**
     * The custom action bar.
     */
    private CustomActionBar actionBar;
    /**
     * The list of cameras.
     */
    private List<Camera> cameras;
    /**
     * Both fragments are looked up by tag or created in onPostResume, so they are non-null before
     * setEditing first uses them.
     */
    private CameraListFragment cameraListFragment;
    private CameraListEditFragment cameraListEditFragment;
    /**
     * True if the fragment is being edited.
     */
    private boolean editing;
    /**
     * Map of the original names.
     */
    private Map<Camera, String> originalNames = new HashMap<>();
    /**
     * Runs the background tasks that wait for a newly added camera to show up in the account's
     * list; shut down in onDestroy.
     */
    protected ExecutorService executor;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.single_fragment_view_with_action_bar);

        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getString(R.string.cameras));
        actionBar.setViewListener(this);

        ApplicationContext appContext = (ApplicationContext) getApplicationContext();

        // Without a smart home context the list stays empty, so setEditing shows the showcase
        // fragment.
        if (appContext.getSmartHomeContext() == null) {
            cameras = new ArrayList<>();
        } else {
            // Set cameras into the account list
            Account account = appContext.getSmartHomeContext().account;
            AccountDataController controller = new AccountDataController();
            cameras = controller.db.cameraDao.get(account.email);
            // The account gets the same list reference, so the in-place sort on the next line also
            // orders the account's cameras.
            account.cameras = cameras;
            Collections.sort(cameras, Camera.COMPARE_BY_NAME);
        }

        // Notify the observers of each camera
        for (Camera camera : cameras) {
            camera.post(camera);
        }

        executor = Executors.newFixedThreadPool(2);
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts any task still polling for a new camera; its InterruptedException
        // handler returns, so CameraActivity is not opened after the activity is gone.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Reusing a fragment found by tag keeps a recreated activity from holding two copies; a
        // found fragment is refreshed with the current list instead. New fragments are only added
        // to the screen by setEditing.
        cameraListFragment = (CameraListFragment) fragmentManager.findFragmentByTag("CAMERA_LIST_FRAGMENT");
        if (cameraListFragment == null) {
            cameraListFragment = CameraListFragment.newInstance(cameras);
        } else {
            cameraListFragment.update(cameras);
        }

        cameraListEditFragment = (CameraListEditFragment) fragmentManager.findFragmentByTag("CAMERA_EDIT_FRAGMENT");
        if (cameraListEditFragment == null) {
            cameraListEditFragment = CameraListEditFragment.newInstance(cameras);
        } else {
            cameraListEditFragment.update(cameras);
        }

        // Every resume puts the screen back into normal list mode, whatever mode was shown before.
        setEditing(false);
    }

    /**
     * Decides which fragment to show in the screen, and will also set the layout up
     *
     * @param editing will tell us which layout buttons to show and which fragment to load
     */
    private void setEditing(boolean editing) {
        this.editing = editing;

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment topFragment = fragmentManager.findFragmentById(R.id.content);

        // An empty list takes precedence over the editing flag, so the showcase is shown in either
        // mode.
        if (cameras.isEmpty()) {
            // No elements yet, show image
            if (!(topFragment instanceof CameraShowcaseFragment)) {
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.content, CameraShowcaseFragment.newInstance())
                        .commit();
            }

            actionBar.showActionButton();
            actionBar.hideDoneButton();
            actionBar.hideBackButton();
        } else {
            if (editing) {
                // The identity check skips the replace when this fragment is already shown, so its
                // view is not torn down and rebuilt.
                if (topFragment != cameraListEditFragment) {
                    // Show list in editing mode
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.content, cameraListEditFragment, "CAMERA_EDIT_FRAGMENT")
                            .commit();
                }

                actionBar.hideActionButton();
                actionBar.showDoneButton();
                actionBar.hideEditButton();
                actionBar.showBackButton();
            } else {
                if (topFragment != cameraListFragment) {
                    // Show list
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.content, cameraListFragment, "CAMERA_LIST_FRAGMENT")
                            .commit();
                }

                actionBar.showActionButton();
                actionBar.hideDoneButton();
                actionBar.showEditButton();
                actionBar.hideBackButton();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If we are editing, back goes to normal mode, otherwise goes back
        if (editing) {
            // cancel editing operations
            for (Map.Entry<Camera, String> entry : originalNames.entrySet()) {
                Camera camera = entry.getKey();
                // Names were only changed in memory, so putting the old value back undoes the edit
                // without any remote call.
                camera.m_name = entry.getValue(); // recover original name
            }

            // reset the set of original names
            originalNames.clear();

            setEditing(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Swap to edit fragment
     */
    @Override
    public final void onEditPressed() {
        setEditing(true);
    }

    /**
     * Start the name dialog
     */
    @Override
    public final void onAddPressed() {
        NameDialogFragment.newInstance(
                getString(R.string.name_your_camera),
                getString(R.string.name),
                "",
                getString(R.string.add),
                getString(R.string.cancel)
        ).show(getSupportFragmentManager(), "NAME_DIALOG");
    }

    /**
     * Swap back to list fragment
     */
    @Override
    public final void onDonePressed() {
        // Commit updates and redraw
        List<Camera> renamedCameras = new ArrayList<>();
        // Only cameras whose current name differs from the recorded one are sent; renaming "Door"
        // to "Gate" and back to "Door" leaves it out.
        for (Map.Entry<Camera, String> entry : originalNames.entrySet()) {
            Camera camera = entry.getKey();
            if (!camera.m_name.equals(entry.getValue())) {
                renamedCameras.add(camera);
            }
        }
        if (!renamedCameras.isEmpty()) {
            // All renamed cameras go out in a single update task.
            new UpdateCamera(this, renamedCameras).execute();
        }

        // reset the set of original names
        originalNames.clear();
        setEditing(false);
    }

    @Override
    public final void onWarningPressed() {
    }

    /**
     * Start the CameraActivity
     *
     * @param camera selected camera.
     */
    @Override
    public final void onCameraPressed(Camera camera) {
        // The selected camera becomes the current camera in both app states before CameraActivity
        // starts.
        IOTC_Client client = new IOTC_Client(camera);

        ApplicationContext applicationContext = (ApplicationContext) getApplicationContext();
        if (applicationContext.state == ApplicationContext.State.IPCam) {
            Account.setCurrentCamera(client);
        } else if (applicationContext.state == ApplicationContext.State.ICS2000) {
            applicationContext.getSmartHomeContext();
            Account.setCurrentCamera(client);
        }

        Intent i = new Intent(this, CameraActivity.class);
        i.putExtra("camName", camera.m_name);
        // The position is the camera's index in this activity's name-sorted list.
        i.putExtra("camPos", cameras.indexOf(camera));
        // The startup flag is true only when the camera's UID is the empty string.
        i.putExtra("startup", camera.m_UID.equals(""));
        startActivity(i);
    }

    /**
     * Delete the selected camera
     *
     * @param camera the camera to delete.
     */
    @Override
    public final void onDeletePressed(final Camera camera) {
        new DeleteCamera(this, camera) {
            @Override
            protected final void onSuccess() {
                // Runs only after the delete succeeds; dropping the camera from originalNames
                // stops a later Done or back from touching it.
                cameras.remove(camera);
                originalNames.remove(camera);

                if (cameras.isEmpty()) {
                    // Deleting the last camera leaves edit mode, so the showcase replaces the
                    // empty edit list.
                    setEditing(false);
                } else {
                    cameraListEditFragment.update(cameras);
                }
            }
        }.execute();
    }

    /**
     * Keeps track of changed names but doesn't sync to remote. If the name is invalid, shows toast.
     *
     * @param camera the camera being edited.
     * @param name   editable changed name.
     */
    @Override
    public final void onNameChanged(Camera camera, Editable name) {
        String newName = name.toString();
        // A rejected name, empty or over 111 characters, is not stored and the camera keeps its
        // previous name.
        if (newName.isEmpty() || newName.length() > 111) {
            Toast.makeText(this, R.string.enter_a_valid_device_name, Toast.LENGTH_LONG).show();
            return;
        }

        // Only the first change records an original, so "A" edited to "B" and then to "C" still
        // restores or compares against "A".
        if (!originalNames.containsKey(camera)) {
            originalNames.put(camera, camera.m_name);
        }

        // temporary redraw
        camera.m_name = newName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are logged; nothing else happens here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                Log.d("Here I should allow the editting of a tablefield");
            } else {
                Log.d("I shouldn't receive messages here! " + requestCode);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        // The focused view is read before dispatch so the check below applies only if an EditText
        // had focus when the touch arrived.
        boolean ret = super.dispatchTouchEvent(event);

        if (view instanceof EditText) {
            View focusedView = getCurrentFocus();
            int scrcoords[] = new int[2];
            focusedView.getLocationOnScreen(scrcoords);
            // Turns raw screen coordinates into the parent's coordinates: with the view on screen
            // at x 100 and left 20, a raw x of 90 gives 10, which is left of 20 and counts as
            // outside.
            float x = event.getRawX() + focusedView.getLeft() - scrcoords[0];
            float y = event.getRawY() + focusedView.getTop() - scrcoords[1];

            // Hide the keyboard when touching outside the focused text field
            if (event.getAction() == MotionEvent.ACTION_UP && (x < focusedView.getLeft() || x >= focusedView.getRight() || y < focusedView.getTop() || y > focusedView.getBottom()) ) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public final void onNameEntered(String name) {
        if (TextUtils.isEmpty(name)){
            Toast.makeText(this, "Please enter a name", Toast.LENGTH_LONG).show();
            return;
        }

        // The limit counts UTF-8 bytes, not characters: 60 copies of "é" are 120 bytes and are
        // rejected.
        if (name.getBytes(StandardCharsets.UTF_8).length > 111) {
            Toast.makeText(this, "Name too large", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(name) || name.length() > 111) {
            Toast.makeText(this, R.string.enter_a_valid_device_name, Toast.LENGTH_LONG).show();
            return;
        }

        // The new camera starts with only its name set and an id computed in the loop below.
        final Camera camera = new Camera(name, "", "", "", "", true);
        // The count before adding is the index the new camera is expected to get in the account's
        // list, and the waiting loops use size + 1 as their target.
        final int size = cameras.size();
        // The new id is one more than the highest id in the list, or 0 when the list is empty. The
        // list is sorted by name, so its last camera need not hold the highest id.
        for (Camera other : cameras) {
            // For ids 3, 0 and 7 the new id becomes 8.
            camera.m_id = Math.max(camera.m_id, other.m_id + 1);
        }

        ApplicationContext applicationContext = (ApplicationContext) getApplicationContext();

        // A remote create is used only when the app state and its matching context agree; any
        // other case opens the camera directly below.
        if ((applicationContext.smarthome != null) &&
                (applicationContext.state == ApplicationContext.State.IPCam)) {
            new CreateCamera(this, camera).execute();

            // a thread is created to wait until the camera gets added
            executor.submit(new Runnable() {
                @Override
                public final void run() {
                    Log.d("starting task: start CameraActivity", Log.Category.ASYNC_TASKS);
                    final ApplicationContext applicationContext = (ApplicationContext) getApplicationContext();

                    if (applicationContext.smarthome != null) {
                        // Wait for the camera list to be updated
                        while (applicationContext.smarthome.account.getCameras().size() < (size + 1)) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }

                    // The activity is started on the UI thread once the wait is over.
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            Account account = applicationContext.smarthome.account;
                            // Takes the camera at index size, the slot the loop waited to be
                            // filled.
                            IOTC_Client client = new IOTC_Client(account.getCameras().get(size));
                            Account.setCurrentCamera(client);
                            Intent i = new Intent(CameraListActivity.this, CameraActivity.class);
                            i.putExtra("camName", name);
                            i.putExtra("camPos", size);
                            i.putExtra("startup", true);
                            startActivity(i);
                        }
                    });
                }
            });
        } else if ((applicationContext.getSmartHomeContext() != null) &&
                (applicationContext.state == ApplicationContext.State.ICS2000)) {
            // Same flow as the IPCam branch, but it reads the account through getSmartHomeContext.
            new CreateCamera(this, camera).execute();

            // a thread is created to wait until the camera gets added
            executor.submit(new Runnable() {
                public final void run() {
                    Log.d("starting task: start CameraActivity", Log.Category.ASYNC_TASKS);
                    final ApplicationContext applicationContext = (ApplicationContext) getApplicationContext();

                    if (applicationContext.getSmartHomeContext() != null) {
                        // Wait for the camera list to be updated
                        while (applicationContext.getSmartHomeContext().account.getCameras().size() < (size + 1)) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }

                    runOnUiThread(new Runnable() {
                        public final void run() {
                            Account account = applicationContext.getSmartHomeContext().account;
                            IOTC_Client client = new IOTC_Client(account.getCameras().get(size));
                            Account.setCurrentCamera(client);
                            Intent i = new Intent(CameraListActivity.this, CameraActivity.class);
                            i.putExtra("camName", name);
                            i.putExtra("camPos", size);
                            i.putExtra("startup", true);
                            startActivity(i);
                        }
                    });
                }
            });
        } else {
            // Without a matching context the camera is not created remotely; the local object is
            // opened at once with the startup flag set.
            IOTC_Client client = new IOTC_Client(camera);
            if (applicationContext.state == ApplicationContext.State.IPCam) {
                Account.setCurrentCamera(client);
            } else if (applicationContext.state == ApplicationContext.State.ICS2000) {
                applicationContext.getSmartHomeContext();
                Account.setCurrentCamera(client);
            }
            Intent i = new Intent(this, CameraActivity.class);
            i.putExtra("camName", name);
            i.putExtra("camPos", size);
            i.putExtra("startup", true);
            startActivity(i);
        }
    }

    /**
     * limits the size of the name.
     *
     * @param field the text field being edited
     * @param name  editable which comes as a editable
     */
    @Override
    public final void onNameChanged(EditText field, Editable name) {
        // Trims the Editable in place from its end until its UTF-8 form fits in 111 bytes; 112
        // ASCII characters lose one, 56 two-byte characters lose one.
        int length = name.length();
        boolean modified = false;
        // Each pass measures the kept prefix and deletes its last character, so multi-byte text
        // shrinks one character at a time.
        while (name .subSequence(0, length) .toString() .getBytes(StandardCharsets.UTF_8) .length > 111 ) {
            length--;
            name.delete(length, length + 1);
            modified = true;
        }

        if (modified) {
            Toast.makeText(this, R.string.text_limit_reached, Toast.LENGTH_LONG).show();
            // Writing the trimmed text back to the field shows the cut on screen together with the
            // toast.
            field.setText(name);
        }
    }
}

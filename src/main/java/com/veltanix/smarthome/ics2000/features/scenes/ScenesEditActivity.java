/*
 * Lets the user rename and delete scenes from a list passed in the intent, then returns the
 * outcome to the caller. onCreate snapshots a copy of each scene and binds the live list to a
 * SceneEditAdapter, whose callbacks rename scenes in place or delete them through DeleteScene.
 * Back and Done both lead to onDonePressed, which compares the live list with the snapshot. With
 * no change it returns RESULT_CANCELED; otherwise it sends renamed scenes through UpdateTask and
 * returns the list with RESULT_OK. Deletions reach the device at once, while renames wait for
 * Done.
 */
package com.veltanix.smarthome.ics2000.features.scenes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.adapters.SceneEditAdapter;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.tasks.DeleteScene;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.devices.RenameEntityTask;
import com.veltanix.smarthome.views.CustomActionBar;
import com.veltanix.smarthome.views.SingleListView;
import com.veltanix.smarthome.views.ics2000.SceneEditView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScenesEditActivity extends TraceableActivity
    implements
    CustomActionBar.ActionBarListener,
    SceneEditView.ViewListener {

  private List<Scene> scenes;
  /**
   * Per-scene copies taken before editing, used to detect changes and to key renames by the old
   * scene.
   */
  private List<Scene> originalScenes;
  private SceneEditAdapter adapter;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    scenes = (List<Scene>) getIntent().getSerializableExtra(Extras.EXTRA_OBJECTS);
    originalScenes = new ArrayList<>(scenes.size());
    for (Scene scene : scenes) {
      originalScenes.add(scene.copy());
    }

    adapter = new SceneEditAdapter(this);
    adapter.viewListener = this;
    adapter.scenes = scenes;
    adapter.notifyDataSetChanged();

    SingleListView singleListView = (SingleListView) View.inflate(this, R.layout.single_list_view, null);
    singleListView.setTitle(getTitle());
    singleListView.setViewListener(this);
    singleListView.hideActionButton();
    singleListView.showDoneButton();
    singleListView.hideEditButton();
    singleListView.showBackButton();
    singleListView.setAdapter(adapter);

    setContentView(singleListView);
  }

  @Override
  public void onBackPressed() {
    onDonePressed();
  }

  @Override
  public void onDonePressed() {

    // Compares position by position with isEqualTo, and a deletion changes the size. For example,
    // 3 scenes becoming 2 is a difference even if the rest match.
    if (areListsEqual(originalScenes, scenes)) {
      setResult(RESULT_CANCELED);
      super.onBackPressed();
      overridePendingTransition(0, 0);
    } else {

      Map<Scene, String> namesToUpdate = new HashMap<>();
      for (Scene scene : scenes) {
        // Relies on Scene.equals still matching a renamed scene to its copy; scenes with no match
        // are skipped. The map key is the original and the value is the new name.
        int index = originalScenes.indexOf(scene);
        if (index != -1) {
          Scene original = originalScenes.get(index);
          if (!scene.getName().equals(original.getName())) {
            namesToUpdate.put(original, scene.getName());
          }
        }
      }

      // Only deletions happened, which were already sent, so the list returns without any rename
      // request.
      if (namesToUpdate.isEmpty()) {
        navigateBackWithResult(scenes);
      } else {
        new UpdateTask(this, namesToUpdate) {
          @Override
          protected void onSuccess() {
            super.onSuccess();
            navigateBackWithResult(ScenesEditActivity.this.scenes);
          }
        }.execute();
      }
    }
  }

  private static boolean areListsEqual(List<Scene> first, List<Scene> second) {
    if (first.size() != second.size()) {
      return false;
    }
    for (int i = 0; i < first.size(); i++) {
      if (!first.get(i).isEqualTo(second.get(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Calls super.onBackPressed directly, because this class's onBackPressed routes to onDonePressed
   * and would loop back here.
   */
  private void navigateBackWithResult(List<Scene> scenes) {
    Intent intent = new Intent();
    intent.putExtra(Extras.EXTRA_OBJECTS, (Serializable) scenes);
    setResult(RESULT_OK, intent);

    super.onBackPressed();
    overridePendingTransition(0, 0);
  }

  @Override
  public void onAddPressed() {
    // Not used in this activity
  }

  @Override
  public void onEditPressed() {
    // Not used in this activity
  }

  @Override
  public void onWarningPressed() {
    // Not used in this activity
  }

  @Override
  public void onDeletePressed(final Scene scene) {
    new DeleteScene(this, scene) {
      @Override
      protected void onSuccess() {
        // The scene is removed locally only after the device deletion succeeds. Removing the last
        // one finishes at once: onDonePressed sees the size change and returns the empty list.
        scenes.remove(scene);
        if (scenes.isEmpty()) {
          onDonePressed();
        } else {
          adapter.notifyDataSetChanged();
        }
      }
    }.execute();
  }

  @Override
  public void onNameChanged(Scene scene, Editable editable) {
    String name = editable.toString();
    // This check counts UTF-16 characters, up to 111. An empty or longer name leaves the scene's
    // current name unchanged and shows a toast.
    if (!name.isEmpty() && name.length() <= 111) {
      scene.setName(name);
    } else {
      Toast.makeText(this, R.string.enter_a_valid_event_name, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Focus is read before dispatch to know whether an EditText was focused when the touch
    // arrived; the touch is then dispatched normally.
    View v = getCurrentFocus();

    boolean result = super.dispatchTouchEvent(event);

    if (v instanceof EditText) {
      View focusedView = getCurrentFocus();
      int screenLocation[] = new int[2];
      focusedView.getLocationOnScreen(screenLocation);
      // Converts the screen touch point into the focused view's parent coordinates. Example: a
      // view at left 10 that sits at screen x 110, touched at raw x 300, gives x = 200, which is
      // outside if its right edge is below 200.
      float x = event.getRawX() + focusedView.getLeft() - screenLocation[0];
      float y = event.getRawY() + focusedView.getTop() - screenLocation[1];

      // The keyboard is hidden only on ACTION_UP, and only when that point falls outside the
      // focused view's bounds.
      if (event.getAction() == MotionEvent.ACTION_UP
          && (x < focusedView.getLeft() || x >= focusedView.getRight() || y < focusedView.getTop() || y > focusedView.getBottom())) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
      }
    }
    return result;
  }

  /**
   * Shows a non-cancelable progress dialog, then renames each scene in turn by calling
   * RenameEntityTask directly inside call. The empty callback means no per-rename reporting, and
   * an exception from one rename ends the loop, so later entries are skipped.
   */
  private class UpdateTask extends BaseTask<Void, Void> {
    private Map<Scene, String> namesToUpdate;

    public UpdateTask(Activity activity, Map<Scene, String> namesToUpdate) {
      super(activity);
      this.namesToUpdate = namesToUpdate;
    }

    @Override
    protected void onPreExecute() {
      ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
      dialog.setTitle(R.string.updating_scenes);
      dialog.setMessage(getContext().getString(R.string.please_wait));
      dialog.setIndeterminate(true);
      dialog.setCancelable(false);
      setDialog(dialog);
      super.onPreExecute();
    }

    @Override
    protected Integer call() throws Exception {
      for (Map.Entry<Scene, String> entry : namesToUpdate.entrySet()) {
        new RenameEntityTask(entry.getKey(), entry.getValue(), RenameEntityTask.newEmptyCallback()).call();
      }
      return 200;
    }
  }
}

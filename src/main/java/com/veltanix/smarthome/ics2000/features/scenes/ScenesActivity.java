/*
 * Hosts the scene screen. It shows a loading fragment, starts a headless task fragment that loads
 * scenes, and then shows either intro text or a SceneListFragment. Each new scene list is posted
 * as a sticky event on a private EventBus, and onEventMainThread sorts it, keeps it in scenes and
 * swaps or refreshes the content fragment. Child activities return under request codes 2 (new
 * scene), 3 (edited scene) and 4 (edited list); onActivityResult only sets flags. onPostResume
 * acts on those flags and registers with the bus, and onPause unregisters. Play, stop, create and
 * update requests run as tasks on the shared executor.
 */
package com.veltanix.smarthome.ics2000.features.scenes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.Injection;
import com.veltanix.smarthome.commons.fragments.LoadingFragment;
import com.veltanix.smarthome.commons.fragments.TextFragment;
import com.veltanix.smarthome.commons.fragments.dialogs.NameDialogFragment;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.tasks.CreateScene;
import com.veltanix.smarthome.commons.tasks.PlayScene;
import com.veltanix.smarthome.commons.tasks.StopScene;
import com.veltanix.smarthome.commons.tasks.UpdateScene;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.views.CustomActionBar;
import com.veltanix.smarthome.views.ics2000.controls.SceneView;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScenesActivity extends TraceableActivity
    implements
    NameDialogFragment.Callback,
    LoadScenesFromDatabaseTaskFragment.Callback,
    CustomActionBar.ActionBarListener,
    SceneView.Callback {

  private CustomActionBar actionBar;
  private long homeId;
  private List<Scene> scenes;
  /**
   * This flag and the add/update flags below are set in onActivityResult and cleared in
   * onPostResume, so each pending result is acted on once.
   */
  private boolean updateScenes;
  private boolean addScene;
  private Scene sceneToAdd;
  private boolean updateScene;
  private Scene sceneToUpdate;
  /**
   * Sticky posts made while the activity is unregistered are kept. The latest list is delivered
   * when onPostResume registers, including lists loaded or edited while paused.
   */
  private EventBus eventBus = new EventBus();
  private ExecutorService executor = Injection.EXECUTOR;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.single_fragment_view_with_action_bar);
    actionBar = ((CustomActionBar) findViewById(R.id.action_bar));
    actionBar.setTitle(getTitle());
    actionBar.hideBackButton();
    actionBar.hideActionButton();
    actionBar.setViewListener(this);

    // -1 when the intent carries no home id.
    homeId = getIntent().getLongExtra(Extras.EXTRA_HOME_ID, -1);

    FragmentManager fm = getSupportFragmentManager();

    // Fragments are added only when absent, so after recreation the restored fragments are reused
    // rather than duplicated.
    if (fm.findFragmentById(R.id.content) == null) {
      fm.beginTransaction().replace(R.id.content, LoadingFragment.newInstance()).commit();
    }
    // A headless fragment found by tag; it has no container and reports back through
    // LoadScenesFromDatabaseTaskFragment.Callback.
    if (fm.findFragmentByTag("LOAD_SCENES_FRAGMENT") == null) {
      fm.beginTransaction().add(LoadScenesFromDatabaseTaskFragment.newInstance(homeId), "LOAD_SCENES_FRAGMENT").commit();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK results are handled. ScenesEditActivity returns RESULT_CANCELED when nothing
    // changed, which leaves state untouched.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 2:
          sceneToAdd = (Scene) data.getSerializableExtra(Extras.EXTRA_SCENE);
          // A scene with no actions is not created, and only a toast is shown.
          if (sceneToAdd.getActions().size() > 0) {
            addScene = true;
          } else {
            Toast.makeText(this, "Scenes require at least one action", Toast.LENGTH_LONG).show();
          }
          break;
        case 3:
          sceneToUpdate = (Scene) data.getSerializableExtra(Extras.EXTRA_SCENE);
          updateScene = true;
          break;
        case 4:
          // The edited list from ScenesEditActivity replaces the current one and is reposted in
          // onPostResume.
          scenes = (List<Scene>) data.getSerializableExtra(Extras.EXTRA_OBJECTS);
          updateScenes = true;
          break;
      }
    }
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();

    if (addScene) {
      new CreateScene(this, sceneToAdd) {
        @Override
        protected void onSuccess() {
          // scenes stays null until the first list has come through the bus. On success the new
          // scene is appended and the whole list reposted, so the subscriber re-sorts it and
          // refreshes the fragment.
          if (scenes != null) {
            scenes.add(sceneToAdd);
            eventBus.postSticky(scenes);
          }
        }
      }.executeOnExecutor(executor);
      addScene = false;
    }
    if (updateScene) {
      new UpdateScene(this, sceneToUpdate) {
        @Override
        protected void onSuccess() {
          if (scenes != null) {
            // Finding the stored scene relies on Scene.equals matching the edited copy sent by
            // onScenePressed. If indexOf returns -1, get throws.
            int index = scenes.indexOf(sceneToUpdate);
            Scene scene = scenes.get(index);
            scene.setName(sceneToUpdate.getName());
            scene.dataVersion = sceneToUpdate.dataVersion;
            scene.setActions(sceneToUpdate.getActions());
            eventBus.postSticky(scenes);
          }
        }
      }.executeOnExecutor(executor);
      updateScene = false;
    }
    if (updateScenes) {
      eventBus.postSticky(scenes);
      updateScenes = false;
    }
    // Registering after the posts above means the sticky list is delivered right here, on the main
    // thread.
    eventBus.register(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    eventBus.unregister(this);
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventMainThread(List<Scene> scenes) {
    // Sorts the posted list in place by Scene's natural order, so every list shown or sent to
    // child screens is in that order.
    Collections.sort(scenes);
    this.scenes = scenes;
    FragmentManager fm = getSupportFragmentManager();
    if (scenes.isEmpty()) {
      if (fm.findFragmentByTag("TEXT_FRAGMENT") == null) {
        fm.beginTransaction().replace(R.id.content, TextFragment.newInstance(R.string.scenes_intro), "TEXT_FRAGMENT").commit();
      }
      // An empty list shows the intro text and hides edit. Otherwise the existing list fragment is
      // refreshed, or created if none exists.
      actionBar.hideEditButton();
    } else {
      SceneListFragment fragment = (SceneListFragment) fm.findFragmentByTag("SCENE_LIST_FRAGMENT");
      if (fragment == null) {
        fm.beginTransaction().replace(R.id.content, SceneListFragment.newInstance(scenes), "SCENE_LIST_FRAGMENT").commit();
      } else {
        fragment.updateView(scenes);
      }
      actionBar.showEditButton();
    }
    // The action button, hidden in onCreate, is first shown here once scenes holds a list.
    actionBar.showActionButton();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onEditPressed() {
    if (scenes.size() > 0) {
      Intent intent = new Intent(this, ScenesEditActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      intent.putExtra(Extras.EXTRA_HOME_ID, homeId);
      intent.putExtra(Extras.EXTRA_OBJECTS, (Serializable) scenes);
      startActivityForResult(intent, 4);
    } else {
      Toast.makeText(this, R.string.there_is_nothing_to_edit, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onAddPressed() {
    // At most 128 scenes; the limit is checked before asking for a name.
    if (scenes.size() < 128) {
      NameDialogFragment.newInstance(
          getString(R.string.add_scene),
          getString(R.string.name),
          "",
          getString(R.string.add),
          getString(R.string.cancel)).show(getSupportFragmentManager(), "NAME_DIALOG");
    } else {
      Toast.makeText(this, R.string.ics1000_scenes_maximum_reached, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onDonePressed() {
    // Not used in this activity
  }

  @Override
  public void onWarningPressed() {
    // Not used in this activity
  }

  @Override
  public void onScenePressed(Scene scene) {
    Intent intent = new Intent(this, SceneActivity.class);
    // Sends scene.copy() rather than the listed object. The result returns under request code 3
    // and is merged into the stored scene in onPostResume.
    intent.putExtra(Extras.EXTRA_SCENE, scene.copy());
    startActivityForResult(intent, 3);
  }

  @Override
  public void onPlayToggle(Scene scene) {
    new PlayScene(this, scene).executeOnExecutor(executor);
  }

  @Override
  public void onStopPressed(Scene scene) {
    new StopScene(this, scene).executeOnExecutor(executor);
  }

  @Override
  public void onScenesLoadedFromDatabase(List<Scene> result) {
    // Posted sticky, so a result that arrives while paused is shown on the next resume.
    eventBus.postSticky(result);
  }

  @Override
  public void onTimeout() {
    Toast.makeText(this, R.string.timeout_occurred, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onError() {
    Toast.makeText(this, String.format(Locale.US, "%s (%s)", getString(R.string.control_station_error), getString(R.string.error)), Toast.LENGTH_LONG).show();
  }

  @Override
  public void onNameEntered(String name) {
    // The limit is 111 bytes of UTF-8, not 111 characters. For example, 56 two-byte characters
    // make 112 bytes and are rejected.
    if (TextUtils.isEmpty(name)) {
      Toast.makeText(this, "Please enter a name", Toast.LENGTH_LONG).show();
    } else if (name.getBytes(StandardCharsets.UTF_8).length > 111) {
      Toast.makeText(this, "Name too large", Toast.LENGTH_LONG).show();
    } else {
      Scene scene = new Scene();
      scene.setName(name);
      Intent intent = new Intent(this, SceneActivity.class);
      intent.putExtra(Extras.EXTRA_SCENE, scene);
      // The named but still empty scene goes to SceneActivity, and the result comes back under
      // request code 2.
      startActivityForResult(intent, 2);
    }
  }

  @Override
  public void onNameChanged(EditText editText, Editable editable) {
    // Drops whole code points from the end until the UTF-8 encoding is at most 111 bytes, so a
    // surrogate pair is never split. Example: 110 ASCII characters plus one 4-byte emoji make 114
    // bytes, and one pass removes both UTF-16 units of the emoji, leaving 110 bytes.
    boolean editTextChanged = false;
    int length = editable.length();

    // Trim trailing characters until the UTF-8 encoded name fits
    while (editable.subSequence(0, length).toString().getBytes(StandardCharsets.UTF_8).length > 111) {
      int from = Character.offsetByCodePoints(editable, length, -1);
      editable.delete(from, length);
      length = from;
      editTextChanged = true;
    }
    // The toast and setText happen only when something was trimmed.
    if (editTextChanged) {
      Toast.makeText(this, R.string.text_limit_reached, Toast.LENGTH_LONG).show();
      editText.setText(editable);
    }
  }
}

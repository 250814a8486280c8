/*
 * Shows the actions of one scene passed in the intent and lets the user add, edit, reorder and
 * delete them before returning the changed scene to the caller. A copy taken on creation is
 * compared with the working scene to decide whether leaving needs a save prompt. The list switches
 * between a view adapter and an edit adapter that share one list of view models, rebuilt by
 * notifyDataSetChanged after each change. Add and edit screens are started for a result with
 * request codes 1 to 3, and their results are merged into the action list in onActivityResult.
 */
package com.veltanix.smarthome.ics2000.features.scenes;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.ActionViewModelFactory;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;
import com.veltanix.smarthome.commons.models.actions.Delay;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.components.ColorControlComponent;
import com.veltanix.smarthome.commons.models.time.Time;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.loopdetection.EntityGraph;
import com.veltanix.smarthome.commons.utils.loopdetection.Loops;
import com.veltanix.smarthome.commons.utils.loopdetection.Node;
import com.veltanix.smarthome.commons.views.items.FooterViewWithImage;
import com.veltanix.smarthome.ics2000.features.actions.ActionAdapter;
import com.veltanix.smarthome.ics2000.features.actions.ActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.ColorActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.ColorEffectActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.DelayViewModel;
import com.veltanix.smarthome.ics2000.features.actions.editing.ActionEditAdapter;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionPickerActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.ColorEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.ColorLoopEffectEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.ColorTemperatureEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.DelayEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.DiscoEffectEditActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SceneActivity extends TraceableActivity implements ActionAdapter.Callback, ActionEditAdapter.Callback {
  /* Application state */

  private SmartHomeContext smartHomeContext;

  /* Activity state */

  private int actionEditIndex;

  /**
   * Assigned from scene.getActions() in onCreate. Adds, deletes and moves go through this field,
   * while edit results are written through scene.getActions(), so both must refer to the same
   * list.
   */
  private List<IAction> actions;

  /* Model variables */

  Scene scene, original;

  /* Activity views */

  private ListView listView;

  private FooterViewWithImage footerView;

  private ImageButton backButton;

  private ImageButton editButton;

  private Button addActionButton;

  private Button addDelayButton;

  private ImageButton doneButton;

  /**
   * Scroll position saved in onPause and restored in onResume and across recreation: index is the
   * first visible row, top its pixel offset from the list's top padding.
   */
  private int top, index;

  /* Listener references */

  private View.OnClickListener back = new Back();

  /**
   * In edit mode, cancel and done both only leave edit mode, because deletions and moves have
   * already been applied to the list.
   */
  private View.OnClickListener cancelEditing = new CancelEditing();

  private View.OnClickListener done = new Done();

  private View.OnClickListener doneEditing = new DoneEditing();

  /* Activity adapters */

  private ActionAdapter actionAdapter;

  private ActionEditAdapter actionEditAdapter;

  /* LIFECYCLE METHODS */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scene_activity);

    // initialize application context
    smartHomeContext = ((ApplicationContext) getApplicationContext()).getSmartHomeContext();

    // initialize scene
    scene = (Scene) getIntent().getSerializableExtra(Extras.EXTRA_SCENE);
    // Snapshot used by isEqualTo to detect unsaved changes when leaving.
    original = scene.copy();
    actions = scene.getActions();

    // initialize adapters
    actionAdapter = new ActionAdapter(this);
    actionAdapter.callback = this;
    actionEditAdapter = new ActionEditAdapter(this);
    actionEditAdapter.callback = this;
    // Fills both adapters before the list view exists; onResume attaches an adapter and refreshes
    // again.
    notifyDataSetChanged();

    // initialize action list
    listView = (ListView) findViewById(R.id.action_list);
    listView.setFooterDividersEnabled(false);
    // The footer opens usage help and is shown only in view mode, because setEditing removes it
    // when editing.
    footerView = new FooterViewWithImage(this);
    footerView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new AlertDialog.Builder(SceneActivity.this)
          .setTitle(R.string.usage_information)
          .setMessage(R.string.scene_more_information)
          .setPositiveButton(R.string.ok, null)
          .setNeutralButton(R.string.online_manual, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Opens the scenes manual from a redirect address through an ACTION_VIEW intent.
              Uri uri = HttpFactory.getRedirectUri(HttpFactory.Category.MANUALS, HttpFactory.Item.SCENES);
              startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
          })
          .show();
      }
    });

    // initialize title bar
    TextView title = (TextView) findViewById(R.id.screen_title);
    title.setText(scene.getName());
    editButton = (ImageButton) findViewById(R.id.edit_button);
    editButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setEditing(true);
        notifyDataSetChanged();
      }
    });
    backButton = (ImageButton) findViewById(R.id.back_button);
    // The title bar's generic action button is hidden, and the done button takes its place.
    findViewById(R.id.action_button).setVisibility(View.GONE);
    doneButton = (ImageButton) findViewById(R.id.done_button);
    doneButton.setVisibility(View.VISIBLE);

    // initialize action add button
    addActionButton = (Button) findViewById(R.id.add_action_button);
    addActionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The same action limit guards both add buttons, so delays count toward it as well.
        if (scene.isMaximumActionsReached()) {
          Toast.makeText(SceneActivity.this, R.string.rule_max_actions_reached, Toast.LENGTH_LONG).show();
        } else {
          Intent intent = new Intent(SceneActivity.this, ActionPickerActivity.class);
          intent.putExtra(Extras.EXTRA_HOME_ID, smartHomeContext.home.id);
          intent.putExtra(Extras.EXTRA_ENTITY_CLASSES, (Serializable) Collections.singletonList(Notification.class));

          // Only outside developer mode is EXTRA_ENTITY_IDS set, holding this scene's own id.
          if (!Debugging.isDeveloper()) {
            intent.putExtra(Extras.EXTRA_ENTITY_IDS, (Serializable) Collections.singletonList(scene.id));
          }
          // Request codes: 1 returns picked actions, 2 a new delay, and 3 an edited action.
          startActivityForResult(intent, 1);
        }
      }
    });

    // initialize delay add button
    addDelayButton = (Button) findViewById(R.id.add_delay_button);
    addDelayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (scene.isMaximumActionsReached()) {
          Toast.makeText(SceneActivity.this, R.string.rule_max_actions_reached, Toast.LENGTH_LONG).show();
        } else {
          Intent intent = new Intent(SceneActivity.this, DelayEditActivity.class);
          startActivityForResult(intent, 2);
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    /* Handle result data. */
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        // Picked actions are appended at the end in the order they arrive in the collection.
        case 1: {
          @SuppressWarnings("unchecked")
          Collection<IAction> result = (Collection<IAction>) data.getSerializableExtra(Extras.EXTRA_OBJECTS);
          actions.addAll(result);
          break;
        }
        case 2: {
          Delay result = (Delay) data.getSerializableExtra("action");
          actions.add(result);
          break;
        }
        case 3: {
          // The range check matters because indexOf returns -1 when the pressed action was not
          // found. The replacement keeps its slot: editing the third action removes index 2 and
          // inserts the result at index 2.
          if (actionEditIndex >= 0 && actionEditIndex < scene.getActions().size()) {
            IAction result = (IAction) data.getSerializableExtra("action");
            scene.getActions().remove(actionEditIndex);
            scene.getActions().add(actionEditIndex, result);
            break;
          }
        }
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saved so a request-3 result can still find its slot after the activity is recreated.
    outState.putInt("action_edit_index", actionEditIndex);
    outState.putInt(Extras.EXTRA_TOP, top);
    outState.putInt(Extras.EXTRA_INDEX, index);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    actionEditIndex = savedInstanceState.getInt("action_edit_index");
    top = savedInstanceState.getInt(Extras.EXTRA_TOP, 0);
    index = savedInstanceState.getInt(Extras.EXTRA_INDEX, 0);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Every resume returns to view mode, so an edit session ends whenever another screen, such as
    // an editor, is opened.
    setEditing(false);
    notifyDataSetChanged();
    listView.setSelectionFromTop(index, top);
  }

  @Override
  protected void onPause() {
    super.onPause();
    index = listView.getFirstVisiblePosition();
    View first = listView.getChildAt(0);
    // Offset of the first visible row from the list's padding, or 0 when no row is laid out;
    // together with index it lets setSelectionFromTop return to the same pixel position.
    top = (first == null) ? 0 : (first.getTop() - listView.getPaddingTop());
  }

  @Override
  public void onBackPressed() {
    // Without changes the screen closes with RESULT_CANCELED and no prompt.
    if (scene.isEqualTo(original)) {
      setResult(RESULT_CANCELED, null);
      super.onBackPressed();
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(this)
          .setTitle(R.string.save_changes)
          .setMessage(R.string.do_you_want_to_save_changes);
      // The positive button discards and the negative button saves.
      // SceneActivity.super.onBackPressed is called directly so the change check in this override
      // is not run again.
      builder.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          setResult(RESULT_CANCELED, null);
          SceneActivity.super.onBackPressed();
        }
      });
      builder.setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // An empty action list blocks saving and leaves the activity open with a hint.
          if (scene.isEqualTo(original)) {
            setResult(RESULT_CANCELED, null);
            SceneActivity.super.onBackPressed();
          } else if (scene.getActions().isEmpty()) {
            Toast.makeText(SceneActivity.this, R.string.please_add_at_least_one_action, Toast.LENGTH_LONG).show();
          } else {
            // The edited scene goes back into the starting intent under the same extra it arrived
            // in, and is returned with RESULT_OK.
            Intent result = getIntent();
            result.putExtra(Extras.EXTRA_SCENE, scene);
            setResult(RESULT_OK, result);
            finish();
          }
        }
      });
      builder.create().show();
    }
  }

  /**
   * Switches the list between the two adapters and rewires the back and done buttons. In edit mode
   * the add buttons are INVISIBLE rather than GONE, so the layout keeps their space.
   */
  private void setEditing(boolean editing) {
    if (editing) {
      listView.setAdapter(actionEditAdapter);
      listView.removeFooterView(footerView);
      backButton.setOnClickListener(cancelEditing);
      editButton.setVisibility(View.GONE);
      addActionButton.setVisibility(View.INVISIBLE);
      addDelayButton.setVisibility(View.INVISIBLE);
      doneButton.setOnClickListener(doneEditing);
    } else {
      listView.setAdapter(actionAdapter);
      // Removing the footer first means repeated calls to leave edit mode never add it twice.
      listView.removeFooterView(footerView);
      listView.addFooterView(footerView);
      backButton.setOnClickListener(back);
      editButton.setVisibility(View.VISIBLE);
      addActionButton.setVisibility(View.VISIBLE);
      addDelayButton.setVisibility(View.VISIBLE);
      doneButton.setOnClickListener(done);
    }
  }

  /**
   * Builds one view model per action, in list order, and hands the same list to both adapters, so
   * whichever adapter is shown stays current. In developer mode, for a non-empty scene, it first
   * marks actions that take part in an illegal loop.
   */
  private void notifyDataSetChanged() {
    // Compute loops
    Home home = ApplicationContext.getInstance().getSmartHomeContext().home;
    Set<?> loopers = Collections.emptySet();

    if (Debugging.isDeveloper() && !scene.isEmpty()) {
      // Construct a list of all entities, with the current scene at the end
      Scene current = scene;
      List<Entity> entities = new ArrayList<>(home.getEntities());
      // Removing first drops any entry equal to the edited scene, so the scene appears once, as
      // the last entity, with its current actions.
      entities.remove(current);
      entities.add(current);

      // Construct a single node from the current scene
      Node node = new Node(current.actionFactory.play());

      // Construct an entity graph from all objects
      EntityGraph graph = new EntityGraph(entities);
      // The graph is pruned to what the node for playing this scene can reach before loops are
      // searched from that node.
      graph.retainReachable(node);

      // Find all loops
      loopers = Loops.findIllegalObjects(graph, node);
    }

    // Compute models
    List<ActionViewModel> models = new ArrayList<>();
    boolean isFirst = true;

    for (IAction action : actions) {
      ActionViewModel model = ActionViewModelFactory.getInstance().createActionViewModel(action);
      // Only the first model hides its move-up control, matching the position check in
      // onMoveUpPressed.
      model.isMoveUpVisible = !isFirst;
      // An action is flagged when the loop search returned it; outside developer mode the set is
      // empty and nothing is flagged.
      model.isLooper = loopers.contains(action);
      model.post(model);

      models.add(model);
      isFirst = false;
    }

    // Update adapters
    actionAdapter.actions = models;
    actionAdapter.notifyDataSetChanged();
    actionEditAdapter.actions = models;
    actionEditAdapter.notifyDataSetChanged();
  }

  /* LISTENERS */

  // region ActionEditAdapter.Callback

  @Override
  public void onDeletePressed(int position) {
    // remove(Object) drops the first element equal to the model's action, not necessarily the
    // element at this position.
    ActionViewModel model = actionEditAdapter.getItem(position);
    IAction action = model.getAction();
    actions.remove(action);
    notifyDataSetChanged();
  }

  @Override
  public void onMoveUpPressed(int position) {
    boolean modified = false;
    // Positions map directly to actions because models are built in action order. Position 0
    // cannot move; pressing position 2 swaps actions 2 and 1.
    if (position > 0) {
      Collections.swap(actions, position, position - 1);
      modified = true;
    }

    if (modified) {
      notifyDataSetChanged();
    }
  }

  // endregion

  // region ActionAdapter.Callback

  @Override
  public void onActionPressed(ActionViewModel model) {
    // Records where the result of request 3 must go; -1 when the action is absent, which
    // onActivityResult then ignores.
    actionEditIndex = scene.getActions().indexOf(model.getAction());
    Intent intent = new Intent(this, ActionEditActivity.class);
    intent.putExtra("action", model.getAction());
    startActivityForResult(intent, 3);
  }

  @Override
  public void onActionPressed(ColorEffectActionViewModel model) {
    actionEditIndex = scene.getActions().indexOf(model.getAction());
    // Disco effects have their own editor; every other effect is a colour loop.
    Class<?> activity = model.getEffectType() == ColorEffectValue.Type.DISCO ? DiscoEffectEditActivity.class : ColorLoopEffectEditActivity.class;
    Intent intent = new Intent(this, activity);
    intent.putExtra("action", model.getAction());
    startActivityForResult(intent, 3);
  }

  @Override
  public void onActionPressed(ColorActionViewModel model) {
    actionEditIndex = scene.getActions().indexOf(model.getAction());

    IAction action = model.getAction();
    // An action on an entity with a ColorControlComponent opens the colour editor. Any other
    // action, including one that is not an Action, opens the colour-temperature editor.
    boolean isColorAction = (action instanceof Action) && ((Action) action).entity.has(ColorControlComponent.class);
    Intent intent = new Intent(this, isColorAction ? ColorEditActivity.class : ColorTemperatureEditActivity.class);
    intent.putExtra("action", model.getAction());
    startActivityForResult(intent, 3);
  }

  @Override
  public void onActionPressed(DelayViewModel model) {
    actionEditIndex = scene.getActions().indexOf(model.getAction());

    Delay delay = model.delay;
    Intent intent = new Intent(this, DelayEditActivity.class);
    // The existing delay is passed split into hours, minutes and seconds; a new delay from the add
    // button starts the same editor without these extras.
    intent.putExtra("hourOfDay", Time.toHours(delay.delay));
    intent.putExtra("minute", Time.toMinutes(delay.delay));
    intent.putExtra("seconds", Time.toSeconds(delay.delay));
    startActivityForResult(intent, 3);
  }

  // endregion

  // region onClickListeners

  private final class Back implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Goes through the same change check and save prompt as the system back key.
      onBackPressed();
    }
  }

  private final class CancelEditing implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      setEditing(false);
    }
  }

  private final class Done implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Applies the same rules as the save button of the back dialog, but without asking:
      // unchanged closes as cancelled, empty is refused, and anything else is returned.
      if (scene.isEqualTo(original)) {
        setResult(RESULT_CANCELED, null);
        SceneActivity.super.onBackPressed();
      } else if (scene.getActions().isEmpty()) {
        Toast.makeText(SceneActivity.this, R.string.please_add_at_least_one_action, Toast.LENGTH_LONG).show();
      } else {
        Intent result = getIntent();
        result.putExtra(Extras.EXTRA_SCENE, scene);
        setResult(RESULT_OK, result);
        finish();
      }
    }
  }

  private final class DoneEditing implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Deletions and moves already changed the list, so finishing edit mode only restores the
      // view-mode controls.
      setEditing(false);
    }
  }

  // endregion
}

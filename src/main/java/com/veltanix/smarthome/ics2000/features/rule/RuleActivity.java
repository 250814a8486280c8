/*
 * Shows one automation rule as a single list with three sections (triggers, conditions and
 * actions) and lets the user add, edit, reorder and delete entries before saving. onCreate works
 * on a copy of the rule passed in, or on a new active rule, and keeps the passed-in rule in
 * original so that onBackPressed and Done can tell whether anything changed. Each sub-screen is
 * started with startActivityForResult under a fixed request code. onActivityResult merges the
 * returned conditions or actions into the copy and calls updateView, which rebuilds the item list
 * that both the normal and the editing adapter show. setEditing decides which adapter and which
 * button listeners are live, and saving passes the rule to RulesController and returns it as the
 * activity result.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.ActionViewModelFactory;
import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.components.ColorControlComponent;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ConditionTree;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.TimeFrame;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StringHolder;
import com.veltanix.smarthome.commons.utils.loopdetection.EntityGraph;
import com.veltanix.smarthome.commons.utils.loopdetection.Loops;
import com.veltanix.smarthome.commons.utils.loopdetection.Node;
import com.veltanix.smarthome.commons.views.items.FooterViewWithImage;
import com.veltanix.smarthome.ics2000.features.actions.ActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.ColorActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.ColorEffectActionViewModel;
import com.veltanix.smarthome.ics2000.features.actions.NotificationViewModel;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.ActionPickerActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.ColorEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.ColorLoopEffectEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.ColorTemperatureEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.DiscoEffectEditActivity;
import com.veltanix.smarthome.ics2000.features.actions.modify.NotificationEditActivity;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.conditions.ConditionsActivity;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.triggers.TriggersActivity;
import com.veltanix.smarthome.ics2000.features.rule.editing.RuleEditAdapter;
import com.veltanix.smarthome.ics2000.features.rule.modify.ConditionEditActivity;
import com.veltanix.smarthome.ics2000.features.rule.modify.RemoteEditActivity;
import com.veltanix.smarthome.ics2000.features.rule.modify.SecurityStateEditActivity;
import com.veltanix.smarthome.ics2000.features.rules.RulesController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Acts as the scroll listener that remembers the list position, and as the callback for both
 * adapters, which send taps, deletes and move-up requests back here.
 */
public class RuleActivity extends TraceableActivity implements AbsListView.OnScrollListener, RuleAdapter.Callback, RuleEditAdapter.Callback {

    private ConditionViewModelFactory viewModelFactory;
    private FooterViewWithImage footerViewWithImage;
    private ImageButton actionButton;
    private ImageButton backButton;
    private ImageButton editButton;
    private ImageButton doneButton;
    private RuleAdapter ruleAdapter;
    private RuleEditAdapter ruleEditAdapter;
    private ListView listView;

    /**
     * Position in rule.getActions() of the action whose edit screen is open. It is -1 when indexOf
     * found nothing, and the bounds check under request code 12 then ignores the returned action.
     */
    private int actionEditIndex;
    /**
     * Condition whose edit screen is open. Request codes 10 and 11 find it again in its list with
     * indexOf and replace it there.
     */
    private ICondition conditionToReplace;
    /**
     * Scroll position: index is the first visible row and top is that row's pixel offset below the
     * list padding. Both are captured in onScroll and reapplied in onResume.
     */
    private int top;
    private int index;

    long homeId;
    /**
     * Rule received in the intent, or null for a new rule. It is never edited, only compared with
     * rule to detect changes.
     */
    Rule original;
    /**
     * Working copy that every edit goes to, and the object that is saved and returned on success.
     */
    Rule rule;
    /**
     * onItemPressed(SectionHeader) matches headers by identity, so these exact instances must be
     * the ones updateView puts into the list.
     */
    private SectionHeader triggerSectionHeader = new SectionHeader(R.string.triggers);
    private SectionHeader conditionSectionHeader = new SectionHeader(R.string.conditions);
    private SectionHeader actionSectionHeader = new SectionHeader(R.string.actions);
    /**
     * The listeners are held as fields so that setEditing can switch the back and done buttons
     * between them.
     */
    private Done done = new Done();
    private Back back = new Back();
    private DoneEditing doneEditing = new DoneEditing();
    private Cancel cancel = new Cancel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule_view);

        ApplicationContext application = (ApplicationContext) getApplicationContext();
        // The id of the current home goes into every picker intent and into the save call.
        homeId = application.getSmartHomeContext().home.id;

        original = (Rule) getIntent().getSerializableExtra(Extras.EXTRA_RULE);
        if (original == null) {
            // New rule
            rule = new Rule();
            rule.active = true;
        } else {
            // Edits go to a copy so that original stays unchanged for the isEqualTo comparisons.
            rule = original.copy();
        }

        viewModelFactory = new ConditionViewModelFactory(this);
        ruleAdapter = new RuleAdapter(this, this);
        ruleEditAdapter = new RuleEditAdapter(this, this);

        TextView title = (TextView) findViewById(R.id.screen_title);
        title.setText(rule.getName());

        listView = (ListView) findViewById(R.id.list);
        listView.setFooterDividersEnabled(false);
        listView.setOnScrollListener(this);

        footerViewWithImage = new FooterViewWithImage(this);
        // The footer under the normal list opens a dialog that explains rules.
        footerViewWithImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RuleActivity.this);
                builder.setTitle(R.string.usage_information);
                builder.setMessage(R.string.rule_more_information);
                builder.setPositiveButton(R.string.ok, null);

                builder.setNeutralButton(R.string.online_manual, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button opens the rules manual through a redirect URI built
                        // by HttpFactory, in whatever app handles ACTION_VIEW.
                        Uri uri = HttpFactory.getRedirectUri(HttpFactory.Category.MANUALS, HttpFactory.Item.RULES);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                });

                builder.show();
            }
        });

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(back);

        editButton = (ImageButton) findViewById(R.id.edit_button);
        editButton.setOnClickListener(new Edit());
        // Stays hidden until setEditing(false), run from onResume, finds that the rule is not
        // empty.
        editButton.setVisibility(View.INVISIBLE);

        actionButton = (ImageButton) findViewById(R.id.action_button);
        actionButton.setVisibility(View.GONE);

        doneButton = (ImageButton) findViewById(R.id.done_button);
        doneButton.setOnClickListener(done);
        doneButton.setVisibility(View.VISIBLE);

        // Fills both adapters now. The list gets an adapter only in onResume, through
        // setEditing(false).
        updateView(rule);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sub-screen leaves the rule untouched. The extras below are read only after
        // this check.
        if (resultCode != Activity.RESULT_OK) return;

        // Both extras are read for every request code, but each case uses only the one its screen
        // returns. getSerializableExtra gives null for an absent extra.
        List<ICondition> conditions = (List<ICondition>) data.getSerializableExtra(Extras.EXTRA_CONDITIONS);
        Collection<IAction> actions = (Collection<IAction>) data.getSerializableExtra(Extras.EXTRA_OBJECTS);

        switch (requestCode) {
            // 16: triggers picked in TriggersActivity. Each plain Condition is flagged as a
            // trigger before it is added. Other ICondition kinds are added as they are.
            case 16:
                for (ICondition condition : conditions) {
                    if (condition instanceof Condition) {
                        ((Condition) condition).trigger = true;
                    }

                    rule.add(condition);
                }

                updateView(rule);
                break;
            // 18: conditions picked in ConditionsActivity, added unchanged.
            case 18:
                rule.addAll(conditions);
                updateView(rule);
                break;
            // 20: actions picked in ActionPickerActivity, appended after the existing actions.
            case 20:
                rule.getActions().addAll(actions);
                updateView(rule);
                break;
            // 10: a single edited condition from ConditionEditActivity or
            // SecurityStateEditActivity takes the place of conditionToReplace. The trigger list or
            // the condition list is chosen by whether the old condition was a trigger.
            case 10:
                if (conditionToReplace != null) {
                    ICondition condition = (ICondition) data.getSerializableExtra("condition");
                    // Take the list out of the rule, replace the condition and put the list back.
                    List<ICondition> container = conditionToReplace.isTrigger() ? rule.getTriggers() : rule.getConditions();
                    rule.removeAll(container);
                    // The position is looked up in the extracted list. A result of -1 (the old
                    // condition was not found) skips the replacement, and the list is still added
                    // back.
                    int position = container.indexOf(conditionToReplace);
                    if (position >= 0 && position < container.size()) {
                        container.set(position, condition);
                    }
                    rule.addAll(container);
                    updateView(rule);
                }
                break;
            // 12: the edited action is put back at actionEditIndex, so its order is kept. Example:
            // with actions [A, B, C] and B edited, index 1 is removed and the new action is
            // inserted at index 1, giving [A, B', C].
            case 12:
                if (actionEditIndex >= 0 && actionEditIndex < rule.getActions().size()) {
                    IAction action = (IAction) data.getSerializableExtra("action");
                    rule.getActions().remove(actionEditIndex);
                    rule.getActions().add(actionEditIndex, action);
                    updateView(rule);
                }
                break;
            // 11: RemoteEditActivity returns a list, and all of its entries take the old
            // condition's place. Example: an old condition at position 2 in a list of 4, with two
            // returned conditions, gives a list of 5 with the new ones at positions 2 and 3.
            case 11:
                if (conditionToReplace != null) {
                    // Take the list out of the rule, replace the condition by the new ones and put the list back.
                    List<ICondition> container = conditionToReplace.isTrigger() ? rule.getTriggers() : rule.getConditions();
                    rule.removeAll(container);
                    int position = container.indexOf(conditionToReplace);
                    if (position >= 0 && position < container.size()) {
                        container.remove(position);
                        container.addAll(position, conditions);
                    }
                    rule.addAll(container);
                    updateView(rule);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The pending-edit targets and the scroll position are saved because Android may recreate
        // this activity while a sub-screen is open, before onActivityResult delivers its result.
        outState.putInt("action_edit_index", actionEditIndex);
        outState.putSerializable("condition", conditionToReplace);
        outState.putInt(Extras.EXTRA_TOP, top);
        outState.putInt(Extras.EXTRA_INDEX, index);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        actionEditIndex = savedInstanceState.getInt("action_edit_index");
        conditionToReplace = (ICondition) savedInstanceState.getSerializable("condition");
        // A missing key falls back to the top of the list.
        top = savedInstanceState.getInt(Extras.EXTRA_TOP, 0);
        index = savedInstanceState.getInt(Extras.EXTRA_INDEX, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume leaves editing mode and reattaches ruleAdapter, including on return from
        // any sub-screen. The saved scroll position is then reapplied to the freshly set adapter.
        setEditing(false);
        listView.setSelectionFromTop(index, top);
    }

    /** Enables (or disables) editing mode for this list. */
    private void setEditing(boolean enable) {
        if (enable) {
            // Editing mode: the footer is removed, back cancels editing, the edit button is hidden
            // and done only leaves editing mode.
            listView.setAdapter(ruleEditAdapter);
            listView.removeFooterView(footerViewWithImage);
            backButton.setOnClickListener(cancel);
            editButton.setVisibility(View.INVISIBLE);
            doneButton.setOnClickListener(doneEditing);
        } else {
            listView.setAdapter(ruleAdapter);
            // Removing the footer before adding it keeps it from being added twice, since this
            // branch runs on every onResume. removeFooterView simply returns false when the footer
            // is absent.
            listView.removeFooterView(footerViewWithImage);
            listView.addFooterView(footerViewWithImage);
            backButton.setOnClickListener(back);
            // The edit button is only shown here, never hidden. updateView hides it once the rule
            // becomes empty.
            if (!rule.isEmpty()) {
                editButton.setVisibility(View.VISIBLE);
            }
            doneButton.setOnClickListener(done);
        }
    }

    @Override
    public void onBackPressed() {
        // Check if the rule has been changed
        if ((original != null || !rule.isEmpty()) && !rule.isEqualTo(original)) {
            // A new rule that is still empty, or any rule equal to original, leaves without a
            // prompt. Otherwise the user chooses between save and discard.
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.save_changes)
                    .setMessage(R.string.do_you_want_to_save_changes);

            // The negative button is the save button; it applies the same checks as Done,
            // including the condition and action maximums.
            builder.setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The same checks as Done, but the unchanged test comes first. Each failed
                    // check shows a dialog or toast and keeps the screen open. More than eight
                    // entries in conditionTree, for example nine, shows the maximum dialog.
                    if (rule.isEqualTo(original)) {
                        RuleActivity.this.setResult(Activity.RESULT_CANCELED, null);
                        RuleActivity.super.onBackPressed();
                    } else if (rule.conditionTree.size() > 8) {
                        new AlertDialog.Builder(RuleActivity.this).setTitle(R.string.maximum_reached).setMessage(R.string.rule_max_triggers_conditions_reached).setPositiveButton(R.string.ok, null).show();
                    } else if (rule.isExceedingMaximumActions()) {
                        new AlertDialog.Builder(RuleActivity.this).setTitle(R.string.rule_contains_too_many_actions).setMessage(R.string.rule_too_many_actions).setPositiveButton(R.string.ok, null).show();
                    } else if (rule.getTriggers().isEmpty()) {
                        Toast.makeText(RuleActivity.this, R.string.please_select_at_least_one_trigger, Toast.LENGTH_LONG).show();
                    } else if (rule.getActions().isEmpty()) {
                        Toast.makeText(RuleActivity.this, R.string.please_add_at_least_one_action, Toast.LENGTH_LONG).show();
                    } else {
                        // Saving hands the rule to RulesController and returns it as EXTRA_RULE in
                        // the launching intent with RESULT_OK.
                        RulesController.getInstance().update(homeId, rule);

                        Intent intent = RuleActivity.this.getIntent();
                        intent.putExtra(Extras.EXTRA_RULE, rule);
                        RuleActivity.this.setResult(Activity.RESULT_OK, intent);
                        RuleActivity.this.finish();
                    }
                }
            });
            builder.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Discard ends with RESULT_CANCELED, so the caller receives no rule.
                    RuleActivity.this.setResult(Activity.RESULT_CANCELED);
                    RuleActivity.super.onBackPressed();
                }
            });
            builder.create().show();
        } else {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public final void onItemPressed(final SectionHeader item) {
        // Headers are compared by reference with the fields. Each one opens a picker under the
        // request code that onActivityResult handles for it.
        if (item == triggerSectionHeader) {
            Intent intent = new Intent(this, TriggersActivity.class);
            intent.putExtra(Extras.EXTRA_HOME_ID, homeId);
            intent.putExtra(Extras.EXTRA_RULE, rule);
            startActivityForResult(intent, 16);
        } else if (item == conditionSectionHeader) {
            Intent intent = new Intent(this, ConditionsActivity.class);
            intent.putExtra(Extras.EXTRA_HOME_ID, homeId);
            intent.putExtra(Extras.EXTRA_RULE, rule);
            startActivityForResult(intent, 18);
        } else if (item == actionSectionHeader) {
            // The picker is not opened at all once the action limit is reached.
            if (rule.isMaximumActionsReached()) {
                Toast.makeText(this, R.string.rule_max_actions_reached, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, ActionPickerActivity.class);
                intent.putExtra(Extras.EXTRA_HOME_ID, homeId);

                // When the rule already holds a notification, the Notification class is passed to
                // the picker in EXTRA_ENTITY_CLASSES.
                if (rule.containsNotification()) {
                    intent.putExtra(Extras.EXTRA_ENTITY_CLASSES, (Serializable) Collections.singletonList(Notification.class));
                }

                // Outside developer mode, the rule's own id is passed to the picker in
                // EXTRA_ENTITY_IDS.
                if (!Debugging.isDeveloper()) {
                    intent.putExtra(Extras.EXTRA_ENTITY_IDS, (Serializable) Collections.singletonList(Long.valueOf(rule.id)));
                }

                startActivityForResult(intent, 20);
            }
        }
    }

    @Override
    public final void onItemPressed(ConditionViewModel model) {
        ICondition condition = model.condition;
        ConditionType conditionType = ConditionType.of(condition);

        // A null type means no edit screen applies. The tap is logged and ignored, and
        // conditionToReplace keeps its previous value.
        if (conditionType == null) {
            Log.w("Cannot edit " + condition);
            return;
        }

        switch (conditionType) {
            case TRIGGER_SECURITY_SYSTEM_ACTIVATED:
                // Security-system-activated triggers get the security state editor only in
                // developer mode, and the general condition editor otherwise.
                if (Debugging.isDeveloper()) {
                    navigateToSecurityStateEditActivity(condition);
                } else {
                    navigateToConditionEditActivity(condition);
                }
                break;
            case TRIGGER_SECURITY_STATE_CHANGED:
            case CONDITION_SECURITY_STATE_CHANGED:
                navigateToSecurityStateEditActivity(condition);
                break;
            case TRIGGER_WALL_SWITCH_PRESSED:
            // Remote and wall switch triggers use request code 11 because their editor can return
            // several conditions.
            case TRIGGER_REMOTE_CONTROL_PRESSED: {
                Intent intent = new Intent(this, RemoteEditActivity.class);
                intent.putExtra("condition", condition);
                startActivityForResult(intent, 11);
                break;
            }
            default:
                navigateToConditionEditActivity(condition);
        }

        // Set after the screen starts, which is fine because it is read only when the result
        // arrives.
        conditionToReplace = condition;
    }

    /**
     * Shares request code 10 with the general editor, so both results go through the same
     * replace-in-place branch.
     */
    private void navigateToSecurityStateEditActivity(ICondition condition) {
        Intent intent = new Intent(this, SecurityStateEditActivity.class);
        intent.putExtra("condition", condition);
        startActivityForResult(intent, 10);
    }

    private void navigateToConditionEditActivity(ICondition condition) {
        Intent intent = new Intent(this, ConditionEditActivity.class);
        intent.putExtra("condition", condition);
        startActivityForResult(intent, 10);
    }

    @Override
    public final void onItemPressed(ActionViewModel model) {
        // indexOf returns -1 if the action is not in the list. The bounds check under request code
        // 12 then ignores the result.
        actionEditIndex = rule.getActions().indexOf(model.getAction());

        Intent intent = new Intent(this, ActionEditActivity.class);
        intent.putExtra("action", model.getAction());
        startActivityForResult(intent, 12);
    }

    @Override
    public final void onItemPressed(NotificationViewModel model) {
        // Only the title and message are sent. The edited action comes back in the "action" extra,
        // which request code 12 reads.
        actionEditIndex = rule.getActions().indexOf(model.notification);
        Notification notification = model.notification;

        Intent intent = new Intent(this, NotificationEditActivity.class);
        intent.putExtra("title", notification.title);
        intent.putExtra("message", notification.message);
        startActivityForResult(intent, 12);
    }

    @Override
    public final void onItemPressed(ColorEffectActionViewModel model) {
        actionEditIndex = rule.getActions().indexOf(model.getAction());

        Intent intent;
        Class<?> activity;

        // Disco effects get their own editor, and every other effect type gets the color loop
        // editor.
        if (model.getEffectType() == ColorEffectValue.Type.DISCO) {
            activity = DiscoEffectEditActivity.class;
        } else {
            activity = ColorLoopEffectEditActivity.class;
        }

        intent = new Intent(this, activity);
        intent.putExtra("action", model.getAction());
        startActivityForResult(intent, 12);
    }

    @Override
    public final void onItemPressed(final ColorActionViewModel model) {
        actionEditIndex = rule.getActions().indexOf(model.getAction());

        IAction action = model.getAction();
        // Actions on an entity with a ColorControlComponent get the full color editor. Every other
        // action, including IAction types that are not Action, gets the color temperature editor.
        boolean rgb = action instanceof Action && ((Action) action).entity.has(ColorControlComponent.class);
        Class<?> activity = rgb ? ColorEditActivity.class : ColorTemperatureEditActivity.class;
        Intent intent = new Intent(this, activity);
        intent.putExtra("action", model.getAction());
        startActivityForResult(intent, 12);
    }

    @Override
    public final void onDelete(ConditionViewModel model) {
        // Deleting the last entry also leaves editing mode, which puts back ruleAdapter and the
        // normal buttons before the list is rebuilt.
        rule.remove(model.condition);

        if (rule.isEmpty()) setEditing(false);

        updateView(rule);
    }

    /**
     * Same flow as condition deletion, applied to actions.
     */
    @Override
    public final void onDelete(ActionViewModel model) {
        rule.remove(model.getAction());

        if (rule.isEmpty()) setEditing(false);

        updateView(rule);
    }

    @Override
    public final void onMoveUp(ConditionViewModel model) {
        // Triggers and conditions are handled the same way. Timers (among triggers) and time
        // frames (among conditions) are reordered only within their own lists, and other entries
        // are swapped with their predecessor through ConditionTree.swap.
        List<? super ICondition> triggers = rule.getTriggers();
        List<? super ICondition> conditions = rule.getConditions();
        ICondition condition = model.condition;

        if (condition.isTrigger()) {
            int index = triggers.indexOf(condition);
            // An index of 0 (already first) or -1 (not found) cannot move up.
            if (index <= 0 || index >= triggers.size()) return;

            // Indexes up to the number of timers only move a Timer within rule.timers. Example:
            // with two timers, a trigger at index 3 is swapped with the one at index 2, while one
            // at index 2 moves only if it is a Timer.
            if (index > rule.timers.size()) {
                ICondition previous = (ICondition) triggers.get(index - 1);
                ConditionTree.swap(previous, condition);
                updateView(rule);
            } else if (condition instanceof Timer) {
                // moveElementUp reports whether anything moved, and the view is rebuilt only in
                // that case.
                if (com.veltanix.smarthome.commons.utils.Collections.moveElementUp(rule.timers, (Timer) condition))
                    updateView(rule);
            }
        } else {
            int index = conditions.indexOf(condition);
            if (index <= 0 || index >= conditions.size()) return;

            // Same index rule as for triggers, with the count of time frames as the boundary.
            if (index > rule.timeFrames.size()) {
                ICondition previous = (ICondition) conditions.get(index - 1);
                ConditionTree.swap(previous, condition);
                updateView(rule);
            } else if (condition instanceof TimeFrame) {
                if (com.veltanix.smarthome.commons.utils.Collections.moveElementUp(rule.timeFrames, (TimeFrame) condition))
                    updateView(rule);
            }
        }
    }

    @Override
    public final void onMoveUp(ActionViewModel model) {
        List<IAction> actions = rule.getActions();

        // Swap with the previous action that is not a notification.
        for (int index = 1, prev = 0; index < actions.size(); ++index) {
            // Example: for [A, N, B] where N is a notification, pressing B at index 2 swaps it
            // with index 0, giving [B, N, A], so the notification keeps its slot. The loop starts
            // at 1, so the first action never matches and moving it up does nothing.
            if (model.getAction() == actions.get(index)) {
                Collections.swap(rule.getActions(), index, prev);
                updateView(rule);
                return;
            }

            if (!(actions.get(index) instanceof Notification)) {
                // When looking for the previous element, we explicitly ignore notifications.
                prev = index;
            }
        }
    }

    /**
     * Rebuilds the whole list on every change. The three sections are joined, each item is
     * notified, and the same list is given to both adapters so that switching editing mode always
     * shows current data.
     */
    public final void updateView(Rule rule) {
        List<Observable> items = new ArrayList<>();
        items.addAll(createTriggerSection(viewModelFactory, rule));
        items.addAll(createConditionSection(viewModelFactory, rule));
        items.addAll(createActionSection(rule));

        for (Observable observable : items) {
            observable.notifyDataChanged();
        }

        // Hides the edit button once the rule is empty. Showing it again is left to
        // setEditing(false).
        if (editButton.getVisibility() == View.VISIBLE && rule.isEmpty()) {
            editButton.setVisibility(View.INVISIBLE);
        }

        ruleAdapter.items = items;
        ruleAdapter.notifyDataSetChanged();
        ruleEditAdapter.items = items;
        ruleEditAdapter.notifyDataSetChanged();
    }

    private List<Observable> createTriggerSection(ConditionViewModelFactory viewModelFactory, Rule rule) {
        List<Timer> timers = rule.timers;
        // Timers are listed before the other triggers. Move-up is hidden on the first item of each
        // of the two groups.
        List<ICondition> triggers = rule.conditionTree.getTriggers();

        List<Observable> items = new ArrayList<>();
        items.add(triggerSectionHeader);

        // An empty section shows intro text under the header instead of rows.
        if (timers.isEmpty() && triggers.isEmpty()) {
            // If this rule has no triggers, display an intro text.
            items.add(new StringHolder(getString(R.string.rule_triggers_intro)));
        } else {
            boolean isFirst = true;
            for (Timer trigger : timers) {
                ConditionViewModel viewModel = viewModelFactory.createConditionViewModel(trigger);
                viewModel.isMoveUpVisible = !isFirst;
                items.add(viewModel);
                isFirst = false;
            }

            isFirst = true;
            for (ICondition trigger : triggers) {
                ConditionViewModel viewModel = viewModelFactory.createConditionViewModel(trigger);
                viewModel.isMoveUpVisible = !isFirst;
                items.add(viewModel);
                isFirst = false;
            }
        }

        return items;
    }

    private List<Observable> createConditionSection(ConditionViewModelFactory viewModelFactory, Rule rule) {
        List<TimeFrame> timeFrames = rule.timeFrames;
        // Time frames are listed before the other conditions, with the same per-group move-up rule
        // as triggers.
        List<ICondition> conditions = rule.conditionTree.getConditions();

        List<Observable> items = new ArrayList<>();
        items.add(conditionSectionHeader);

        if (timeFrames.isEmpty() && conditions.isEmpty()) {
            // If this rule has no conditions, display an intro text.
            items.add(new StringHolder(getString(R.string.rule_conditions_intro)));
        } else {
            boolean isFirst = true;
            for (TimeFrame condition : timeFrames) {
                ConditionViewModel viewModel = viewModelFactory.createConditionViewModel(condition);
                viewModel.isMoveUpVisible = !isFirst;
                items.add(viewModel);
                isFirst = false;
            }

            isFirst = true;
            for (ICondition condition : conditions) {
                ConditionViewModel viewModel = viewModelFactory.createConditionViewModel(condition);
                viewModel.isMoveUpVisible = !isFirst;
                items.add(viewModel);
                isFirst = false;
            }
        }

        return items;
    }

    private List<Observable> createActionSection(Rule rule) {
        // The notification, if any, is listed first with move-up hidden. The other actions follow
        // in order, with move-up hidden on the first of them.
        Notification notification = rule.getNotification();
        List<IAction> actions = rule.getActionsWithoutNotification();
        ActionViewModelFactory viewModelFactory = ActionViewModelFactory.getInstance();

        List<Observable> items = new ArrayList<>();
        items.add(actionSectionHeader);

        if (notification == null && actions.isEmpty()) {
            // If this rule has no actions, display an intro text.
            items.add(new StringHolder(getString(R.string.rule_actions_intro)));
        } else {
            if (notification != null) {
                ActionViewModel viewModel = viewModelFactory.createActionViewModel(notification);
                viewModel.isMoveUpVisible = false;
                items.add(viewModel);
            }

            Home home = ApplicationContext.getInstance().getSmartHomeContext().home;

            Set<Object> loopers;

            // In developer mode, mark the actions that are part of a loop.
            if (Debugging.isDeveloper() && !rule.isEmpty()) {
                // The edited copy is appended to the home's entities after any entry equal to it
                // is removed.
                List entities = new ArrayList<>(home.getEntities());
                entities.remove(rule);
                entities.add(rule);

                // The graph is cut down to what is reachable from this rule's play action. The
                // actions among the objects Loops.findIllegalObjects returns for that start are
                // flagged isLooper.
                Node play = new Node(rule.actionFactory.play());

                EntityGraph graph = new EntityGraph(entities);
                graph.retainReachable(play);

                loopers = Loops.findIllegalObjects(graph, play);
            } else {
                // Outside developer mode, or for an empty rule, no action is flagged.
                loopers = Collections.emptySet();
            }

            boolean isFirst = true;
            for (IAction action : actions) {
                ActionViewModel viewModel = viewModelFactory.createActionViewModel(action);
                viewModel.isMoveUpVisible = !isFirst;
                viewModel.isLooper = loopers.contains(action);
                items.add(viewModel);
                isFirst = false;
            }
        }

        return items;
    }

    // Keep track of the listView's state.
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: row 5 scrolled 30 pixels above the padding gives index 5 and top -30, and
        // setSelectionFromTop(5, -30) in onResume restores that view. A list with no children
        // gives top 0.
        index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        top = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    private final class Edit implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Switches to the editing adapter and button listeners.
            setEditing(true);
        }
    }

    private final class Cancel implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Leaves editing mode without rebuilding the list.
            setEditing(false);
        }
    }

    private final class Done implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Checks run in this order: more than eight triggers and conditions, too many actions,
            // no change (leave with RESULT_CANCELED), no trigger, no action. Only when every check
            // passes is the rule saved and returned.
            if (rule.conditionTree.size() > 8) {
                new AlertDialog.Builder(RuleActivity.this).setTitle(R.string.maximum_reached).setMessage(R.string.rule_max_triggers_conditions_reached).setPositiveButton(R.string.ok, null).show();
            }
            else if (rule.isExceedingMaximumActions()) {
                new AlertDialog.Builder(RuleActivity.this).setTitle(R.string.rule_contains_too_many_actions).setMessage(R.string.rule_too_many_actions).setPositiveButton(R.string.ok, null).show();
            }
            else if (rule.isEqualTo(original)) {
                RuleActivity.this.setResult(Activity.RESULT_CANCELED, null);
                RuleActivity.super.onBackPressed();
            }
            else if (rule.getTriggers().isEmpty()) {
                Toast.makeText(RuleActivity.this, R.string.please_select_at_least_one_trigger, Toast.LENGTH_LONG).show();
            }
            else if (rule.getActions().isEmpty()) {
                Toast.makeText(RuleActivity.this, R.string.please_add_at_least_one_action, Toast.LENGTH_LONG).show();
            }
            else {
                RulesController.getInstance().update(homeId, rule);

                Intent intent = RuleActivity.this.getIntent();
                intent.putExtra(Extras.EXTRA_RULE, rule);
                RuleActivity.this.setResult(Activity.RESULT_OK, intent);
                RuleActivity.this.finish();
            }
        }
    }

    private final class DoneEditing implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Returns to the normal adapter and then rebuilds the items.
            setEditing(false);
            updateView(rule);
        }
    }

    private final class Back implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Routes the toolbar back button through onBackPressed, so the unsaved-changes prompt
            // applies to it too.
            RuleActivity.this.onBackPressed();
        }
    }

}

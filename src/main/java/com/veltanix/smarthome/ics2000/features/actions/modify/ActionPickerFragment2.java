/*
 * Shows a multiple-choice list of things the user can set an action for: a push notification, the
 * security module, the controllable entities of each visible area, visible scenes and the rules
 * from ruleDao.getEmptyRules. onCreate builds the adapter and asks for the home's areas, and
 * onAreasAvailable turns them into the flat list of section headers and items that the adapter
 * shows. Each adapter callback changes the pressed item's states by running an action on it, posts
 * the item so its views refresh, and checks its row. Color changes go through a picker activity
 * started with request code 113, and its result is applied to the entity kept in the entity field.
 */
package com.veltanix.smarthome.ics2000.features.actions.modify;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.HomeDataController;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.fragments.DebuggableListFragment;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityContainer;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.models.actions.Action;
import com.veltanix.smarthome.commons.models.actions.EntityAction;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.models.components.SwitchComponent;
import com.veltanix.smarthome.commons.models.devices._433.Actuator;
import com.veltanix.smarthome.commons.models.devices._433.Chime;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices.brel.BrelActuator;
import com.veltanix.smarthome.commons.models.devices.security.SecurityDevice;
import com.veltanix.smarthome.commons.models.devices.security.Siren;
import com.veltanix.smarthome.commons.models.devices.somfy.SomfyActuator;
import com.veltanix.smarthome.commons.models.devices.virtual.SecurityModule;
import com.veltanix.smarthome.commons.utils.Classes;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.commons.utils.TextWatcherContainer;
import com.veltanix.smarthome.commons.views.input.CharacterInputFilter;
import com.veltanix.smarthome.commons.views.input.EmptyTextWatcher;
import com.veltanix.smarthome.commons.views.input.MaximumByteLengthTextWatcher;
import com.veltanix.smarthome.ics2000.features.actions.NotificationViewModel;
import com.veltanix.smarthome.ics2000.features.devices.DeviceController2;
import com.veltanix.smarthome.ics2000.features.devices.GetAreasTask;
import com.veltanix.smarthome.ics2000.features.devices.color_control.ColorPickerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class ActionPickerFragment2 extends DebuggableListFragment implements ActionPickerCallback,
        GetAreasTask.Callback {

    /**
     * Callers pass the home id, and optionally the entity ids and entity classes, that
     * createViewModels reads back from these arguments.
     */
    public static ActionPickerFragment2 newInstance(Bundle arguments) {
        final ActionPickerFragment2 result = new ActionPickerFragment2();
        result.setArguments(arguments);
        return result;
    }

    public ActionPickerFragment2() {

    }

    /**
     * Rows in the same order the adapter shows them, so a list position indexes straight into this
     * list; null until onAreasAvailable has run.
     */
    private ArrayList<Observable> viewModels;

    ActionPickerAdapter adapter;
    /**
     * The entity whose color picker is open, kept so onActivityResult knows which entity the
     * returned action belongs to.
     */
    private Entity entity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new ActionPickerAdapter(getContext());
        // The adapter reports button presses on its rows back through the ActionPickerCallback
        // methods below.
        adapter.callback = this;

        // Results come back through onAreasAvailable or onAreasNotAvailable; the list adapter is
        // not set until then.
        new DeviceController2().getAreas(getHomeId(), this);
    }

    private long getHomeId() {
        // Falls back to -1 when there are no arguments or the home id extra is absent.
        return getArguments() == null ? -1L : getArguments().getLong(Extras.EXTRA_HOME_ID, -1L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 113 is the request code used by onColorPressed.
        if (requestCode == 113) {
            if (resultCode == Activity.RESULT_OK && entity != null) {
                // Clears these state keys from the entity before the returned action runs on it,
                // so any of them the new action does not set are left empty rather than keeping
                // values from an earlier pick.
                entity.states.remove(Integer.valueOf(5));
                entity.states.remove(Integer.valueOf(6));
                entity.states.remove(Integer.valueOf(7));
                entity.states.remove(Integer.valueOf(8));
                entity.states.remove(Integer.valueOf(9));
                entity.states.remove(Integer.valueOf(11));
                // The result intent is expected to carry the action whenever the result is
                // RESULT_OK.
                EntityAction action = (EntityAction) data.getSerializableExtra(Extras.EXTRA_ACTION);
                action.entity = entity;
                action.execute();
                entity.post(entity);
                check(entity);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Several rows can be checked at once, and a row's checked state is what the callbacks
        // below set and clear.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onAreasAvailable(List<Area> areas) {
        // The areas can arrive after the activity has gone or is finishing, and then there is
        // nothing to show them in.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        List<Area> visibleAreas = new ArrayList<>();
        for (Area area : areas) {
            if (area.isVisible()) {
                visibleAreas.add(area);
            }
        }

        // Each view model is notified once before the adapter gets the list, so its observers
        // start from current data.
        viewModels = createViewModels(visibleAreas);
        for (Observable viewModel : viewModels) {
            viewModel.notifyDataChanged();
        }

        adapter.update(viewModels);
        setListAdapter(adapter);
    }

    @Override
    public void onAreasNotAvailable(int applicationErrorCode) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Shows the error dialog for the code reported by the failed area lookup.
        new ErrorHandler(getActivity()).showDialog(applicationErrorCode);
    }

    /**
     * Builds the rows in this order: notification, security, one group per area, scenes, rules,
     * each group led by a SectionHeader and added only when it has items. Missing arguments or
     * missing extras fall back to empty lists of ids and classes.
     */
    private ArrayList<Observable> createViewModels(List<Area> areas) {
        @SuppressWarnings("unchecked")
        List<Long> ids = getArguments() == null ? Collections.EMPTY_LIST
                : (List<Long>) getArguments().getSerializable(Extras.EXTRA_ENTITY_IDS);
        if (ids == null) {
            ids = Collections.emptyList();
        }
        @SuppressWarnings("unchecked")
        List<Class> classes = getArguments() == null ? Collections.EMPTY_LIST
                : (List<Class>) getArguments().getSerializable(Extras.EXTRA_ENTITY_CLASSES);
        if (classes == null) {
            classes = Collections.emptyList();
        }
        final long homeId = getHomeId();

        final Database database = ApplicationContext.getInstance().database;
        final HomeDataController controller = new HomeDataController(database, homeId);

        final ArrayList<Observable> viewModels = new ArrayList<>();

        // The notification section is left out when Classes.isAssignableFrom matches Notification
        // against the classes argument.
        if (!Classes.isAssignableFrom(Notification.class, classes)) {
            viewModels.add(new SectionHeader(R.string.send_a_push_notification));
            viewModels.add(new NotificationViewModel(new Notification()));
        }

        // The security section appears only when the home has at least one security device.
        if (controller.getSecurityDevices().size() > 0) {
            viewModels.add(new SectionHeader(R.string.security));
            viewModels.add(new SecurityModule());
        }

        for (Area area : areas) {
            List<Entity> entities = area.entities;
            // The filter results are not assigned, so these calls act on the area's own entity
            // list.
            EntityContainer.filter(entities, ids);
            com.veltanix.smarthome.commons.utils.Collections.exclude(entities, classes);
            final List<Entity> controllableEntities = new ArrayList<>();
            for (Entity entity : entities) {
                if (entity.isControllable()) {
                    // States are cleared so every listed entity starts with no action chosen.
                    entity.clearStates();
                    controllableEntities.add(entity);
                }
            }
            // An area whose entities are all filtered out or not controllable gets no header at
            // all.
            if (!controllableEntities.isEmpty()) {
                viewModels.add(new SectionHeader(area.getName()));
                viewModels.addAll(controllableEntities);
            }
        }

        List<Scene> scenes = database.sceneDao.getVisibleScenes(homeId);

        EntityContainer.filter(scenes, ids);
        com.veltanix.smarthome.commons.utils.Collections.exclude(scenes, classes);

        EntityContainer.filter(scenes, ids);

        if (!scenes.isEmpty()) {
            viewModels.add(new SectionHeader(R.string.scenes));
            viewModels.addAll(scenes);
        }

        List<Rule> rules = database.ruleDao.getEmptyRules(homeId);

        EntityContainer.filter(rules, ids);
        com.veltanix.smarthome.commons.utils.Collections.exclude(rules, classes);

        if (!rules.isEmpty()) {
            viewModels.add(new SectionHeader(R.string.rules));
            viewModels.addAll(rules);
        }

        return viewModels;
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        // The list view toggles the row's checked state before this runs. A row that is now
        // unchecked was checked before, so an entity in it loses all its states; a row that has
        // just become checked is unchecked again, because rows are checked only by the callbacks
        // when an action is set.
        if (!l.isItemChecked(position)) {
            Observable viewModel = viewModels.get(position);
            if (viewModel instanceof Entity) {
                //disable all states of the unchecked entity
                Entity uncheckedEntity = (Entity) viewModel;
                uncheckedEntity.states.clear();
                uncheckedEntity.post(uncheckedEntity);
            }
            return;
        }
        uncheck(position);
    }

    private void check(Observable viewModel) {
        // Finds the row through the item's index in viewModels, which matches the adapter's order.
        check(viewModels.indexOf(viewModel));
    }

    private void check(int position) {
        getListView().setItemChecked(position, true);
    }

    private void uncheck(int position) {
        getListView().setItemChecked(position, false);
    }

    /**
     * Opens a dialog to edit the notification's title and message. OK stores both texts and checks
     * the row only when the notification is not empty; Cancel or dismissing the dialog unchecks
     * the row.
     */
    @Override
    public void onNotificationPressed(final Notification notification, final int position) {
        final String title = notification.title;
        final String message = notification.message;

        final View customDialogView = View.inflate(getContext(), R.layout.notification_dialog_view, null);
        final TextView warningText = (TextView) customDialogView.findViewById(R.id.warning);

        final EditText titleEditText = (EditText) customDialogView.findViewById(android.support.v4.R.id.title);
        final EditText messageEditText = (EditText) customDialogView.findViewById(R.id.message);

        // Keeps the title field's own filters and appends a character filter and a 63-character
        // limit; the same filter array is then given to the message field as well.
        final List<InputFilter> filters = new ArrayList<>(Arrays.asList(titleEditText.getFilters()));
        filters.add(new CharacterInputFilter());
        filters.add(new InputFilter.LengthFilter(63));
        final InputFilter[] inputFilters = filters.toArray(new InputFilter[filters.size()]);

        titleEditText.setFilters(inputFilters);
        if (!TextUtils.isEmpty(title)) {
            titleEditText.setText(title);
            // Puts the cursor after the existing text.
            titleEditText.setSelection(title.length());
        }
        messageEditText.setFilters(inputFilters);
        if (!TextUtils.isEmpty(message)) {
            messageEditText.setText(message);
            messageEditText.setSelection(message.length());
        }

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.create_a_notification)
                .setView(customDialogView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The notification is changed only here, so Cancel leaves its earlier
                        // title and message untouched.
                        notification.title = titleEditText.getText().toString();
                        notification.message = messageEditText.getText().toString();

                        if (notification.isEmpty()) {
                            uncheck(position);
                        } else {
                            check(position);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uncheck(position);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        uncheck(position);
                    }
                }).show();
        // Checked against the notification as it was before this edit, so OK starts disabled for a
        // new notification.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!notification.isEmpty());

        //Disable positive button if one of the text fields is empty
        final Map<Editable, Boolean> booleanMap = new IdentityHashMap<>(2);
        // Keyed by identity of each field's Editable, so two fields holding equal text still count
        // as separate entries; the value is whether that field is empty.
        booleanMap.put(titleEditText.getText(), titleEditText.length() == 0);
        booleanMap.put(messageEditText.getText(), messageEditText.length() == 0);
        final EmptyTextWatcher titleWatcher = new EmptyTextWatcher(titleEditText.getText());
        final EmptyTextWatcher messageWatcher = new EmptyTextWatcher(messageEditText.getText());
        final EmptyTextWatcher.Callback callback = new EmptyTextWatcher.Callback() {
            @Override
            public void onEditTextChanged(Editable editable, boolean isEmpty) {
                booleanMap.put(editable, isEmpty);
                // OK is enabled only when no field is empty; for example title "Hi" with an empty
                // message leaves one true value, so the button is disabled.
                boolean disableButton = false;
                for (boolean b : booleanMap.values()) {
                    disableButton |= b;
                }
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!disableButton);
            }
        };

        titleWatcher.callback = messageWatcher.callback = callback;

        // Notify when the text max byte length has been reached or exceeded
        final Map<Spannable, Integer> lengthsMap = new IdentityHashMap<>(2);
        // UTF-8 byte sizes of both fields in one shared map, so each watcher can see both sizes;
        // the byte size can exceed the character count, as 63 two-byte characters take 126 bytes.
        lengthsMap.put(titleEditText.getText(), titleEditText.getText().toString().getBytes(StandardCharsets.UTF_8).length);
        lengthsMap.put(messageEditText.getText(), messageEditText.getText().toString().getBytes(StandardCharsets.UTF_8).length);
        final MaximumByteLengthTextWatcher titleLengthWatcher = new MaximumByteLengthTextWatcher(titleEditText, lengthsMap);
        final MaximumByteLengthTextWatcher messageLengthWatcher = new MaximumByteLengthTextWatcher(messageEditText, lengthsMap);

        final MaximumByteLengthTextWatcher.Callback maximumByteLengthTextWatcherCallback = new MaximumByteLengthTextWatcher.Callback() {
            @Override
            public void onSizeChanged(boolean isSizeExceeded) {
                // INVISIBLE rather than GONE keeps the warning's space in the layout so the dialog
                // does not resize.
                warningText.setVisibility(isSizeExceeded ? View.VISIBLE : View.INVISIBLE);
            }
        };

        titleLengthWatcher.callback = messageLengthWatcher.callback = maximumByteLengthTextWatcherCallback;

        // One container holding the watchers of both fields is registered on each field, and each
        // field is added with its own empty and length watchers.
        final TextWatcherContainer textWatcherContainer = new TextWatcherContainer();
        textWatcherContainer.add(titleEditText, titleWatcher);
        textWatcherContainer.add(titleEditText, titleLengthWatcher);
        textWatcherContainer.add(messageEditText, messageWatcher);
        textWatcherContainer.add(messageEditText, messageLengthWatcher);

        titleEditText.addTextChangedListener(textWatcherContainer);
        messageEditText.addTextChangedListener(textWatcherContainer);
    }

    @Override
    public void onPlayPressed(Scene scene) {
        // Scene and rule callbacks set the chosen state on the item, post it so its row redraws,
        // then check its row.
        scene.play();
        scene.post(scene);
        check(scene);
    }

    @Override
    public void onPausePressed(Scene scene) {
        scene.pause();
        scene.post(scene);
        check(scene);
    }

    @Override
    public void onStopPressed(Scene scene) {
        scene.stop();
        scene.post(scene);
        check(scene);
    }

    @Override
    public void onRuleEnabled(Rule rule) {
        rule.enable();
        rule.post(rule);
        check(rule);
    }

    @Override
    public void onRuleDisabled(Rule rule) {
        rule.disable();
        rule.post(rule);
        check(rule);
    }

    @Override
    public void onOnPressed(Entity entity) {
        // The row is checked even when the entity has no SwitchComponent and no action was run.
        if (entity.has(SwitchComponent.class)) {
            SwitchComponent switchComponent = entity.get(SwitchComponent.class);
            Action action = switchComponent.turnOn();
            action.execute();
            entity.post(entity);
        }
        check(entity);
    }

    @Override
    public void onOffPressed(Entity entity) {
        if (entity.has(SwitchComponent.class)) {
            final SwitchComponent switchComponent = entity.get(SwitchComponent.class);
            final Action action = switchComponent.turnOff();
            action.execute();
            entity.post(entity);
        }
        check(entity);
    }

    @Override
    public void onDimPressed(Dimmer dimmer, int progress) {
        // Turns the dimmer on and stores the slider progress under state key 1 before posting.
        dimmer.turnOnNow();
        dimmer.setState(1, progress);
        dimmer.post(dimmer);
        check(dimmer);
    }

    @Override
    public void onDimReset(Dimmer dimmer) {
        // All states are cleared before turning the dimmer off, so no earlier dim level is left;
        // the row stays checked.
        dimmer.states.clear();
        dimmer.turnOffNow();
        dimmer.post(dimmer);
        check(dimmer);
    }

    @Override
    public void onDimPressed(Entity entity, int value) {
        // Only stores the value under state key 4; the entity is not posted here.
        entity.setState(4, value);
        check(entity);
    }

    @Override
    public void onDimReset(Entity entity) {
        // The row is unchecked only when no other state remains, so an entity that still holds
        // color states stays checked after its dim value is removed.
        entity.states.remove(Integer.valueOf(4));
        if (entity.states.isEmpty()) {
            uncheck(viewModels.indexOf(entity));
        }
    }

    @Override
    public void onColorPressed(Entity entity) {
        // Remembered for onActivityResult, which applies the picked action to this entity when the
        // picker returns 113.
        this.entity = entity;
        startActivityForResult(ColorPickerActivity.newIntent(getContext(), entity), 113);
    }

    @Override
    public void onActuatorOpenPressed(Actuator actuator) {
        // Actuator and security callbacks clear all states first, so only the latest command
        // remains on the item.
        actuator.states.clear();
        actuator.open();
        actuator.post(actuator);
        check(actuator);
    }

    @Override
    public void onActuatorClosePressed(Actuator actuator) {
        actuator.states.clear();
        actuator.close();
        actuator.post(actuator);
        check(actuator);
    }

    @Override
    public void onActuatorStopPressed(Actuator actuator) {
        actuator.states.clear();
        actuator.stop();
        actuator.post(actuator);
        check(actuator);
    }

    @Override
    public void onActuatorOpenPressed(BrelActuator entity) {
        entity.states.clear();
        entity.open();
        entity.post(entity);
        check(entity);
    }

    @Override
    public void onActuatorClosePressed(BrelActuator entity) {
        entity.states.clear();
        entity.close();
        entity.post(entity);
        check(entity);
    }

    @Override
    public void onActuatorStopPressed(BrelActuator entity) {
        entity.states.clear();
        entity.stop();
        entity.post(entity);
        check(entity);
    }

    @Override
    public void onActuatorFavouritePressed(BrelActuator entity) {
        entity.states.clear();
        entity.favourite();
        entity.post(entity);
        check(entity);
    }

    @Override
    public void onActuatorOpenPressed(SomfyActuator entity) {
        entity.states.clear();
        entity.open();
        entity.post(entity);
        check(entity);
    }

    @Override
    public void onActuatorClosePressed(SomfyActuator entity) {
        entity.states.clear();
        entity.close();
        entity.post(entity);
        check(entity);
    }

    @Override
    public void onActuatorMyPressed(SomfyActuator entity) {
        entity.states.clear();
        entity.stop();
        entity.post(entity);
        check(entity);
    }

    @Override
    public void onRingPressed(Chime chime) {
        // Unlike the actuators, the chime's existing states are not cleared before ringing.
        chime.ring();
        chime.post(chime);
        check(chime);
    }

    @Override
    public void onArmPressed(SecurityModule module) {
        module.states.clear();
        module.armNow();
        module.post(module);
        check(module);
    }

    @Override
    public void onDisarmPressed(SecurityModule module) {
        module.states.clear();
        module.disarmNow();
        module.post(module);
        check(module);
    }

    @Override
    public void onArmPressed(SecurityDevice device) {
        device.states.clear();
        device.armNow();
        device.post(device);
        check(device);
    }

    @Override
    public void onDisarmPressed(SecurityDevice device) {
        device.states.clear();
        device.disarmNow();
        device.post(device);
        check(device);
    }

    @Override
    public void onPanicPressed(Siren siren) {
        // Siren callbacks add to the siren's existing states without clearing them.
        siren.panicNow();
        siren.post(siren);
        check(siren);
    }

    @Override
    public void onArmErrorPressed(Siren siren) {
        siren.armErrorNow();
        siren.post(siren);
        check(siren);
    }

    @Override
    public void onActivatePressed(Siren siren) {
        siren.activateAlarmNow();
        siren.post(siren);
        check(siren);
    }
}

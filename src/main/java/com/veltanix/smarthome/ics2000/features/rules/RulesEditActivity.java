/*
 * Screen for renaming and deleting a home's rules. It asks the controller for the rule list and
 * shows one editable item per rule, with typed names kept on those items. On back or done it sends
 * only the changed names to the controller, then closes. A delete goes out at once behind a
 * non-cancelable progress dialog, which the DeleteSuccess or DeleteFailed event closes.
 */
package com.veltanix.smarthome.ics2000.features.rules;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.views.CustomActionBar;
import com.veltanix.smarthome.views.SingleListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RulesEditActivity extends TraceableActivity implements RulesEditAdapter.Callback, CustomActionBar.ActionBarListener {
    private RulesEditAdapter rulesEditAdapter;

    private RulesController controller;
    private ProgressDialog progressDialog;

    /**
     * Insertion order keeps the list in the order of the published rules.
     */
    private Map<RulesEditAdapter.Item, Rule> rulesByItem = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rulesEditAdapter = new RulesEditAdapter(this);
        rulesEditAdapter.callback = this;

        SingleListView container = (SingleListView) View.inflate(this, R.layout.single_list_view, null);
        container.setTitle(getTitle());
        container.hideActionButton();
        container.showDoneButton();
        container.hideEditButton();
        container.showBackButton();
        container.setAdapter(rulesEditAdapter);
        container.setViewListener(this);

        setContentView(container);

        controller = RulesController.getInstance();

        Intent intent = getIntent();
        // -1 is used when the intent has no home id; each later use reads the extra again the same
        // way.
        long homeId = intent.getLongExtra(Extras.EXTRA_HOME_ID, -1);
        // Requesting before subscribing is fine: the list is posted sticky, so registering still
        // delivers it.
        controller.getRules(homeId);
        controller.subscribe(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The subscription is removed whenever the activity is destroyed.
        controller.unsubscribe(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRulesAvailable(List<Rule> rules) {
        // An empty list closes the screen through the same save path as back, for example after
        // the last rule is deleted and the list is republished.
        if (rules.isEmpty()) {
            onBackPressed();
        } else {
            List<Rule> listedRules = new ArrayList<Rule>();
            // Non-developers see only visible rules; developers see all of them.
            if (!Debugging.isDeveloper()) {
                for (Rule rule : rules) {
                    if (rule.isVisible()) {
                        listedRules.add(rule);
                    }
                }
            } else {
                listedRules = rules;
            }

            // Rebuilt on every published list, so names typed but not yet saved are replaced by
            // the rules' current names.
            rulesByItem.clear();
            for (Rule rule : listedRules) {
                RulesEditAdapter.Item item = new RulesEditAdapter.Item(rule.getName());
                rulesByItem.put(item, rule);
            }


            rulesEditAdapter.items = new ArrayList<>(rulesByItem.keySet());
            rulesEditAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; saveRules finishes the activity itself unless a name is empty.
        saveRules();
    }

    @Override
    public void onAddPressed() {
    }

    @Override
    public void onWarningPressed() {
    }

    @Override
    public void onEditPressed() {
    }

    @Override
    public void onDonePressed() {
        saveRules();
    }

    private void saveRules() {

        // TreeMap orders the renames by Rule's natural ordering, which sets the order the
        // controller sends them in.
        Map<Rule, String> updates = new TreeMap<Rule, String>();

        for (RulesEditAdapter.Item item : rulesByItem.keySet()) {
            // One empty name aborts the whole save with a toast and keeps the screen open; nothing
            // is sent.
            if (TextUtils.isEmpty(item.name)) {
                Toast.makeText(this, R.string.please_enter_a_name, Toast.LENGTH_LONG).show();
                return;
            } else {
                Rule rule = rulesByItem.get(item);

                // Unchanged names are skipped, so with no edits nothing is sent and the screen
                // simply closes.
                if (!rule.getName().equals(item.name)) {
                    updates.put(rule, item.name);
                }
            }
        }

        if (!updates.isEmpty()) {
            Intent intent = getIntent();
            long homeId = intent.getLongExtra(Extras.EXTRA_HOME_ID, -1);
            controller.updateNames(homeId, updates);
        }

        finish();
        // Zero animations close the screen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDeletePressed(RulesEditAdapter.Item item) {
        progressDialog = Dialogs.createProgressDialog(this);
        progressDialog.setTitle(R.string.deleting_rule);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Intent intent = getIntent();
        long homeId = intent.getLongExtra(Extras.EXTRA_HOME_ID, -1);
        Rule rule = rulesByItem.get(item);
        controller.delete(homeId, rule);
    }

    @Override
    public void onNameChanged(RulesEditAdapter.Item item, Editable editable) {
        String name = editable.toString();
        int size = name.getBytes(StandardCharsets.UTF_8).length;

        // The limit is in UTF-8 bytes, not characters: 56 two-byte characters make 112 bytes and
        // are rejected. The item keeps its previous name.
        if (size > 111) {
            Toast.makeText(this, R.string.enter_a_valid_room_name, Toast.LENGTH_LONG).show();
            return;
        }

        item.name = name;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRuleDeleteFailed(RulesController.DeleteFailed event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        new ErrorHandler(this) {

            @Override
            protected void onShowDialog(int errorCode) {
                switch (errorCode) {
                    case 53:
                        Dialogs.createAlertDialog(R.string.unable_to_delete_rule,
                                R.string.rule_used_in_multiple_scenes_android,
                                RulesEditActivity.this).show();
                        break;
                    case 65:
                        Dialogs.createAlertDialog(R.string.control_station_error, R.string.error_rule_or_scene_too_big, RulesEditActivity.this).show();
                        break;
                    default:
                        super.onShowDialog(errorCode);
                        break;
                }
            }

        }.showDialog(event.errorCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRuleDeleted(RulesController.DeleteSuccess event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}

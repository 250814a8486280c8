/*
 * Lists the rules of one home, which it gets through the shared RulesController and receives as
 * EventBus events. A loading fragment is shown first, then either an intro text or a
 * RulesFragment. The activity subscribes in onResume and unsubscribes in onPause, and every resume
 * asks for the rules again. The controller is cleaned up on destroy unless the activity is only
 * being recreated. Action bar and list callbacks open the edit, add and single-rule screens or
 * send rule changes back through the controller, and controller state events drive a blocking
 * progress dialog.
 */
package com.veltanix.smarthome.ics2000.features.rules;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.LoadingFragment;
import com.veltanix.smarthome.commons.fragments.TextFragment;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.utils.Debugging;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.rule.RuleActivity;
import com.veltanix.smarthome.ics2000.features.rule.RuleTypesActivity;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RulesActivity extends TraceableActivity implements
        SwipeRefreshLayout.OnRefreshListener, RulesAdapter.Callback, CustomActionBar.ActionBarListener {

    private CustomActionBar               actionBar;
    private RulesController               controller;
    /**
     * -1 when the starting intent carries no home id.
     */
    private long                          homeId;
    /**
     * Set only by onRulesAvailable; outside developer builds it holds just the visible rules.
     */
    private List<Rule>                    rules;
    private ProgressDialog                progressDialog;
    /**
     * Stays null while the loading or intro fragment is shown.
     */
    private RulesFragment                 rulesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set view.
        setContentView(R.layout.single_fragment_view_with_action_bar);

        // Setup action bar.
        actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.hideBackButton();
        actionBar.setViewListener(this);

        // Put loading fragment in view.
        getSupportFragmentManager().beginTransaction().replace(R.id.content,
                LoadingFragment.newInstance()).commit();

        // Get home id.
        homeId = getIntent().getLongExtra(Extras.EXTRA_HOME_ID, -1);

        // Get rule controller.
        controller = RulesController.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog's window from outliving the activity.
        if (progressDialog != null)
            progressDialog.dismiss();

        // Clean up registered tasks referencing this activity.
        if (!isChangingConfigurations()) {
            // Skipped during configuration changes so running controller tasks survive recreation;
            // the new instance gets the same controller again in onCreate.
            controller.cleanUp();
            controller = null;
        }
    }

    @Override
    protected void onResume() {
        // Because the state and rule events are sticky, subscribing delivers the last ones at
        // once, and getRules then requests a fresh list on every resume.
        super.onResume();

        // Subscribe to events broadcasted on EventBus.
        controller.subscribe(this);

        // Get rules.
        controller.getRules(homeId);
    }

    @Override
    protected void onPause() {
        // Pairs with the subscribe in onResume, so no events reach a paused activity.
        super.onPause();

        // Unsubscribe from events broadcasted on EventBus.
        controller.unsubscribe(this);
    }

    // - LISTENERS -

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStateChanged(RulesController.State state) {
        // ADDING and UPDATING each replace any shown dialog with a new one, and IDLE dismisses it.
        switch (state) {
            case ADDING:
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = Dialogs.createProgressDialog(this);
                progressDialog.setTitle(R.string.adding_rule);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setIndeterminate(true);
                // Not cancelable, so only a later IDLE or another state change closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                break;
            case UPDATING:
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = Dialogs.createProgressDialog(this);
                // For example, with one rule the title is the singular text and with three rules
                // the plural one.
                progressDialog.setTitle(rules.size() > 1 ? R.string.updating_rules : R.string.updating_rule);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
                break;
            case IDLE:
                if (progressDialog != null)
                    progressDialog.dismiss();
                break;
            // Fetching shows no dialog; the loading fragment from onCreate covers the first fetch.
            case FETCHING:
            default:
                break;
        }
    }

    /**
     * Sticky, so the last posted list is replayed whenever the activity subscribes again, and a
     * recreated activity renders at once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRulesAvailable(List<Rule> rules) {
        // Developer builds list every rule, invisible ones included.
        if (Debugging.isDeveloper()) {
            this.rules = rules;
        } else {
            final List<Rule> visibleRules = new ArrayList<>();
            // For example, 5 rules of which 2 are invisible leaves 3 to show.
            for (Rule rule : rules) if (rule.isVisible()) visibleRules.add(rule);
            this.rules = visibleRules;
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();

        // Show rules fragment.
        if (this.rules.isEmpty()) {
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws if
            // the event lands after state was saved; adding is still offered, but editing is
            // hidden.
            fragmentManager.beginTransaction().replace(R.id.content,
                    TextFragment.newInstance(R.string.rules_intro)).commitAllowingStateLoss();
            actionBar.showActionButton();
            actionBar.hideEditButton();
        } else {
            // Looking the fragment up by tag reuses one that survived recreation and only
            // refreshes its data rather than replacing it.
            rulesFragment = (RulesFragment) fragmentManager.findFragmentByTag("RULE_LIST_FRAGMENT");
            if (rulesFragment == null) {
                rulesFragment = RulesFragment.newInstance(this.rules);
                fragmentManager.beginTransaction().replace(R.id.content, rulesFragment,
                        "RULE_LIST_FRAGMENT").commitAllowingStateLoss();
            } else {
                rulesFragment.updateView(this.rules);
            }
            actionBar.showActionButton();
            actionBar.showEditButton();
        }
    }

    // - ACTIONBAR LISTENER FUNCTIONS -

    @Override
    public final void onDonePressed() {
        // Unused at this point.
    }

    @Override
    public final void onEditPressed() {
        // With no rules the edit screen is not opened and a toast explains why.
        if (rules.size() > 0) {
            Intent intent = new Intent(this, RulesEditActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(Extras.EXTRA_HOME_ID, homeId);

            // Start edit activity.
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.there_is_nothing_to_edit, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onWarningPressed() {
        // Unused at this point.
    }

    @Override
    public final void onAddPressed() {
        // A new rule can be added only while fewer than 128 exist; at 128 the limit toast is
        // shown.
        if (rules.size() < 128) {
            Intent intent = new Intent(this, RuleTypesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 32);
        } else
            Toast.makeText(this, R.string.ics1000_timers_maximum_reached, Toast.LENGTH_LONG).show();
    }

    // - LIST ADAPTER CALLBACK FUNCTIONS -

    @Override
    public final void onRulePressed(Rule rule) {
        Intent intent = new Intent(this, RuleActivity.class);
        intent.putExtra(Extras.EXTRA_HOME_ID, homeId);
        intent.putExtra(Extras.EXTRA_RULE, rule);

        startActivityForResult(intent, 33);
    }

    @Override
    public final void onRuleCheckChanged(Rule rule, boolean isChecked) {
        // The rule object is changed in place, so the shown list reflects the new state before the
        // controller sends it.
        rule.active = isChecked;
        controller.update(homeId, rule);
    }

    // - REFRESH -

    @Override
    public void onRefresh() {
        // Refreshes the state of the current list; the end is signalled by UpdateFinishedEvent.
        controller.updateStates(homeId, rules);
    }

    /**
     * Not sticky, so it arrives only while the activity is subscribed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFinished(RulesController.UpdateFinishedEvent e) {
        // Null when the intro text is shown, in which case there is no spinner to stop.
        if (rulesFragment != null) {
            rulesFragment.stopRefreshing();
        }
    }

    // - CONTROL FAILED EVENTS -

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onControlFailed(RulesController.ControlFailedEvent e) {
        // No toast is shown once the activity is finishing.
        if (!isFinishing()) {
            // Error 0x30 gets the unknown-rule text and every other code gets the control-station
            // text; the code is shown in decimal, so 0x30 appears as (48).
            if (e.errorCode == 0x30)
                Toast.makeText(this, String.format(Locale.US, "%s (%d)", getString(R.string.unknown_rule), e.errorCode), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(this, String.format(Locale.US, "%s (%d)", getString(R.string.control_station_error), e.errorCode), Toast.LENGTH_LONG).show();
        }
    }
}

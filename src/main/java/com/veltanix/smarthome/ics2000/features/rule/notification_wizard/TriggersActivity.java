/*
 * First wizard step: lists condition types in a ConditionTypeFragment, which is fed by the
 * viewModels that a TriggersController publishes. The controller lives in a static field so it
 * survives recreation. It is created on the first onCreate with the home id, attached to each new
 * activity instance, detached on destroy, and dropped only when the activity finishes. The
 * controller talks back through the View interface, either to show a dialog for an unavailable
 * trigger or to pass the chosen conditions. The chosen conditions start DevicesActivity with
 * request code 5, and an OK result from there is handed up while this step finishes.
 */
package com.veltanix.smarthome.ics2000.features.rule.notification_wizard;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.AndroidResourceProvider;
import com.veltanix.smarthome.ics2000.features.rule.condition_types.ConditionTypeFragment;
import com.veltanix.smarthome.views.CustomActionBar;

import java.io.Serializable;
import java.util.List;

public class TriggersActivity extends TraceableActivity implements TriggersController.View, CustomActionBar.ActionBarListener
{
    /**
     * Static, so one controller is shared by every instance of this activity and outlives a
     * recreation for a configuration change.
     */
    private static TriggersController controller;

    private ConditionTypeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_view_with_action_bar);
        CustomActionBar actionBar = (CustomActionBar)findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.setViewListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is looked up by its container id, so one restored after recreation is
        // reused instead of being added again.
        fragment = (ConditionTypeFragment)fragmentManager.findFragmentById(R.id.content);
        if (fragment == null)
        {
            fragment = new ConditionTypeFragment();
            fragmentManager.beginTransaction().add(R.id.content, fragment).commit();
        }

        // A new controller is built only when none exists; a missing home id extra becomes -1.
        if (controller == null)
        {
            long homeId = getIntent().getLongExtra(Extras.EXTRA_HOME_ID, -1);
            controller = new TriggersController(new AndroidResourceProvider(this), homeId);
        }
        // The current activity is attached as the view before start() is called, both on first
        // launch and after recreation.
        controller.setView(this);
        controller.start();
        // Observed with this activity as lifecycle owner; each change hands the raw list of item
        // view models to the fragment.
        controller.viewModels.observe(this, new Observer()
        {
            @Override
            public void onChanged(Object itemViewModels)
            {
                fragment.update((List)itemViewModels);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Detaching stops the controller from holding a destroyed activity.
        controller.setView(null);
        // isFinishing is false during a configuration change, so the controller is kept for the
        // recreated activity; it is dropped only when the activity is really leaving.
        if (isFinishing())
        {
            controller = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK && requestCode == 5)
        {
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showItemDisabledDialog()
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.trigger_not_available)
                .setMessage(R.string.triggers_buy_from_webshop)
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.visit_webshop, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The shop address comes from HttpFactory's redirect URI for the webshop
                        // products entry and is opened with ACTION_VIEW.
                        Uri webshopUrl = HttpFactory.getRedirectUri(HttpFactory.Category.WEBSHOPS, HttpFactory.Item.PRODUCTS);
                        startActivity(new Intent(Intent.ACTION_VIEW, webshopUrl));
                    }
                })
                .show();
    }

    @Override
    public void selectConditions(List<ICondition> conditions)
    {
        Intent intent = new Intent(this, DevicesActivity.class);
        // The home id is passed through to the next step unchanged, -1 when it was missing here.
        intent.putExtra(Extras.EXTRA_HOME_ID, getIntent().getLongExtra(Extras.EXTRA_HOME_ID, -1));
        intent.putExtra(Extras.EXTRA_CONDITIONS, (Serializable)conditions);
        // Request code 5 is matched in onActivityResult, so an OK result from the devices step
        // also closes this screen.
        startActivityForResult(intent, 5);
    }

    /**
     * Required by ActionBarListener; this step moves on through selectConditions, not through the
     * action bar buttons.
     */
    @Override
    public void onAddPressed()
    {
    }

    @Override
    public void onDonePressed()
    {
    }

    @Override
    public void onEditPressed()
    {
    }

    @Override
    public void onWarningPressed()
    {
    }
}

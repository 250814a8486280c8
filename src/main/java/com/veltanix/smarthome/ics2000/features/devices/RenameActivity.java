/*
 * Screen that lets the user enter a new name for one entity and waits for the rename to finish.
 * The current name, entity id, title and message arrive as intent extras; the activity hosts a
 * RenameFragment, receives its button press, starts the rename through DeviceController2 and hears
 * the result as a RenameEntityTask.Callback. Success finishes the screen with RESULT_OK; failure
 * hides the progress bar and shows an error dialog.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import android.os.Bundle;
import android.view.View;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.activities.ThemedActivity;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;

public class RenameActivity
        extends ThemedActivity
        implements
        RenameEntityTask.Callback,
        RenameFragment.Callback,
        CustomActionBar.ActionBarListener
{
    private RenameFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment_view_with_action_bar);

        fragment = RenameFragment.newInstance(getCurrentName(), getMessage());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .commit();

        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        // Falls back to the activity's own title when no title extra is given.
        actionBar.setTitle(getIntent().hasExtra(Extras.EXTRA_TITLE)
                ? getIntent().getStringExtra(Extras.EXTRA_TITLE) : getTitle());
        actionBar.hideActionButton();
        actionBar.hideBackButton();
        actionBar.setViewListener(this);
    }

    private String getCurrentName()
    {
        return getIntent().getStringExtra(Extras.EXTRA_NAME);
    }

    private String getMessage()
    {
        if(getIntent().hasExtra(Extras.EXTRA_MESSAGE))
        {
            return getIntent().getStringExtra(Extras.EXTRA_MESSAGE);
        }
        else
        {
            return getString(R.string.rename_your_device_optional);
        }
    }

    @Override
    public void onRenamePressed(String newName)
    {
        // An unchanged name finishes at once without a request; a null current name never equals
        // the input, so the rename goes ahead.
        if(!newName.equals(getCurrentName()))
        {
            SmartHomeContext context = ApplicationContext.getInstance().getSmartHomeContext();
            long homeId = context.home.id;
            // Defaults to -1 when the intent carries no entity id.
            long entityId = getIntent().getLongExtra(Extras.EXTRA_ENTITY_ID, -1);
            new DeviceController2().renameEntity(homeId, entityId, newName, this);

            // progressBar stays null until the fragment has created its view.
            if(fragment.progressBar != null)
            {
                fragment.progressBar.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            onRenameSuccess();
        }
    }

    @Override
    public void onRenameSuccess()
    {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRenameFailed(int errorCode)
    {
        // No dialog is shown once the activity is already finishing, such as after a back press.
        if(!isFinishing())
        {
            if(fragment.progressBar != null)
            {
                fragment.progressBar.setVisibility(View.INVISIBLE);
            }
            new ErrorHandler(this).showDialog(errorCode);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Leaving with back also reports RESULT_OK, the same result as a completed rename.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * These action bar callbacks do nothing on this screen.
     */
    @Override public void onAddPressed()
    {

    }

    @Override public void onDonePressed()
    {

    }

    @Override public void onEditPressed()
    {

    }

    @Override public void onWarningPressed()
    {

    }
}

/*
 * Base activity that installs a toolbar as the action bar, shows the title in its own text view
 * instead of the built-in one, and maps the home arrow to back.
 */
package com.veltanix.smarthome.commons.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.calex.smarthome.R;

public abstract class ToolBarActivity extends TraceableActivity {

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar layout must be set here, before the toolbar and title views are looked up.
        setContentView(R.layout.activity_toolbar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.icon_back_unselected);

        actionBar.setDisplayHomeAsUpEnabled(true);
        // The action bar's own title is hidden; the title appears in the toolbar_title view
        // instead.
        actionBar.setDisplayShowTitleEnabled(false);

        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText(getTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Before onCreate has found the view, this only updates the activity title. Only this int
        // overload refreshes the text view.
        if (titleText != null) {
            titleText.setText(titleId);
        }
    }
}

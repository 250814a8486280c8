/*
 * Second step of building a timer condition: the user edits the timer's week date, and the
 * finished timer is returned to the caller. The Timer is restored from saved state or the
 * launching intent's "timer" extra, else created new, and it is saved again under that key.
 * WeekDateFragment2 is given the timer's date cast to WeekDate, and onDonePressed checks that date
 * before setting the result.
 */
package com.veltanix.smarthome.ics2000.features.rule.timer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.fragments.WeekDateFragment2;
import com.veltanix.smarthome.commons.models.conditions.Timer;
import com.veltanix.smarthome.commons.models.time.Day;
import com.veltanix.smarthome.commons.models.time.Month;
import com.veltanix.smarthome.commons.models.time.WeekDate;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

public class WeekDateActivity extends TraceableActivity implements
        CustomActionBar.ActionBarListener {

  private Timer timer;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.single_fragment_view_with_action_bar);

    final CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
    actionBar.setTitle(getTitle());
    actionBar.hideActionButton();
    actionBar.hideDoneButton();
    actionBar.showNextButton();
    actionBar.setViewListener(this);

    if (savedInstanceState == null) {
      savedInstanceState = getIntent().getExtras();

    }

    timer =
            savedInstanceState == null ? new Timer() : (Timer) savedInstanceState.getSerializable(
                    "timer");
    // The cast assumes the timer's date is a WeekDate; onDonePressed makes the same cast.
    final WeekDateFragment2 fragment =
            WeekDateFragment2.newInstance((WeekDate) timer.date);
    final FragmentManager fm = getSupportFragmentManager();
    final FragmentTransaction transaction = fm.beginTransaction();

    // The tag lets this fragment be looked up through the fragment manager.
    transaction.replace(R.id.content, fragment, "WEEK_DATE_FRAGMENT");
    transaction.commit();

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable("timer", timer);
    super.onSaveInstanceState(outState);
  }

  @Override
  public final void onAddPressed() {

  }

  @Override
  public final void onEditPressed() {

  }

  @Override
  public final void onWarningPressed() {

  }

  @Override
  public final void onDonePressed() {

    final WeekDate weekDate = (WeekDate) timer.date;
    final Set<Day> days = weekDate.getDays();
    final Set<Month> months = weekDate.getMonths();
    // At least one day and one month must be selected. If either set is empty, an error toast is
    // shown and the activity stays open with no result set.
    if (days.isEmpty() || months.isEmpty()) {
      Toast.makeText(this, R.string.error_empty_date, Toast.LENGTH_LONG).show();
      return;
    }

    final Intent intent = new Intent();
    // The timer is sent twice, alone under "condition" and as a one-element list under
    // EXTRA_CONDITIONS, and TimeActivity forwards this intent to its own caller.
    intent.putExtra("condition", timer);
    intent.putExtra(Extras.EXTRA_CONDITIONS, (Serializable) Collections.singletonList(timer));

    setResult(RESULT_OK, intent);
    finish();
  }

}

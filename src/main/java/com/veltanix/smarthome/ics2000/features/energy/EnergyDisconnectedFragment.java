/*
 * Shows a fixed layout for the disconnected energy state, whose only interactive element is a
 * button that opens EnergyHistoryActivity.
 */
package com.veltanix.smarthome.ics2000.features.energy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;

public final class EnergyDisconnectedFragment extends DebuggableFragment {

  public static EnergyDisconnectedFragment newInstance() {
    return new EnergyDisconnectedFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself; attaching it here would add it twice.
    return inflater.inflate(R.layout.energy_disconnected_view, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Each tap starts a new EnergyHistoryActivity from the fragment's current context.
    view.findViewById(R.id.history_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getContext(), EnergyHistoryActivity.class);
        startActivity(intent);
      }
    });
  }

}

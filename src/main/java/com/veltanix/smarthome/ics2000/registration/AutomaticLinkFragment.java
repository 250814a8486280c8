/*
 * Shows the outcome of the gateway scan on the automatic page of the gateway-linking pager. While
 * resumed it registers with the scanner owned by the host LinkGatewayActivity, and each gateway
 * set the scanner delivers to update() sets the icon, title and hint from how many gateways were
 * found. The views are bound in onViewCreated, so update() relies on delivery starting only after
 * onResume, which comes later. The host must be a LinkGatewayActivity, because onResume and
 * onPause cast to it.
 */
package com.veltanix.smarthome.ics2000.registration;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.utils.ViewUtils;

import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class AutomaticLinkFragment extends DebuggableFragment {
    private TextView hintText;
    private ImageView icon;
    private TextView title;

    public static AutomaticLinkFragment newInstance() {
        return new AutomaticLinkFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.link_gateway_automatic_view, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view was inflated against the ViewPager container, so its layout params are the
        // pager's own type; the page is pinned to a fixed width centred in the pager rather than
        // filling it.
        ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) view.getLayoutParams();
        layoutParams.width = ViewUtils.getPixels(400f, getContext());
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // The layout must use the support library's icon and title ids, or these lookups return
        // null and update() fails.
        icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
        title = (TextView) view.findViewById(android.support.v4.R.id.title);
        hintText = (TextView) view.findViewById(R.id.hint);

        // Starts with the same hint as the zero-gateway case, so the page reads sensibly before
        // the first scan result arrives.
        hintText.setText(R.string.registration_connect_to_home_network);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((LinkGatewayActivity) getActivity()).scanner.addObserver(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        ((LinkGatewayActivity) getActivity()).scanner.removeObserver(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void update(Set<Gateway> gateways) {
        // Example: an empty set shows the warning and asks the user to join the home network, a
        // single gateway shows the done icon with no hint, and two or more show the warning and
        // point to manual selection.
        switch (gateways.size()) {
            case 0: {
                icon.setImageResource(R.drawable.status_warning_selected);
                title.setText(R.string.no_control_station_found);
                hintText.setText(R.string.registration_connect_to_home_network);
                break;
            }
            case 1: {
                icon.setImageResource(R.drawable.icon_done);
                title.setText(R.string.control_station_found);
                hintText.setText("");
                break;
            }
            default: {
                icon.setImageResource(R.drawable.status_warning_selected);
                title.setText(R.string.multiple_control_stations_found);
                hintText.setText(R.string.registration_select_control_station_manually);
                break;
            }
        }
    }
}

/*
 * Shows security items in a pull-to-refresh list, filled from a serializable list of observables
 * passed in through newInstance's arguments. If the host context implements
 * SecuritySystemCallback, it is captured in onAttach and handed to the SecurityAdapter in
 * onCreate, which Android calls after onAttach. Two footers, a pull-to-refresh hint and an info
 * row that opens a usage dialog with a link to the online manual, are built once per fragment and
 * attached to each new list view.
 */
package com.veltanix.smarthome.ics2000.features.security;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.adapters.SecurityAdapter;
import com.veltanix.smarthome.commons.fragments.SwipeRefreshListFragment;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.views.items.FooterView;
import com.veltanix.smarthome.commons.views.items.FooterViewWithImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SecurityFragment extends SwipeRefreshListFragment {

    /**
     * The list must be an ArrayList so it can go into the Bundle as a Serializable; onCreate reads
     * it back under the same Extras key.
     */
    public static SecurityFragment newInstance(ArrayList<Observable> observables) {
        final Bundle arguments = new Bundle();
        arguments.putSerializable(Extras.EXTRA_OBJECTS, observables);
        final SecurityFragment fragment = new SecurityFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private SecuritySystemCallback callback;
    private FooterView footerView;
    private FooterViewWithImage footerInfoView;
    private boolean showFooterView;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observables are always read from the arguments from newInstance.
        final Bundle arguments = getArguments();
        final List<Observable> observables;
        if (arguments != null) {
            //noinspection ConstantConditions
            observables = (List<Observable>)arguments.getSerializable(Extras.EXTRA_OBJECTS);
        } else {
            // Without arguments the list starts empty and only a warning is logged, so the
            // fragment still shows its footers.
            observables = Collections.emptyList();
            Log.w("Missing arguments");
        }
        // The footer views are created once per fragment instance and reused for every list view
        // built later, which is why onViewCreated removes them before adding them again.
        footerView = new FooterView(getContext(), R.string.pull_down_to_refresh);
        footerInfoView = new FooterViewWithImage(getContext());
        footerInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext()).setTitle(R.string.usage_information)
                        .setMessage(R.string.security_more_information_android)
                        .setPositiveButton(R.string.ok, null)
                        .setNeutralButton(R.string.online_manual, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The manual address comes from HttpFactory's redirect URI, and
                                // ACTION_VIEW leaves opening it to whichever app handles that URI.
                                final Uri uri = HttpFactory.getRedirectUri(HttpFactory.Category.MANUALS, HttpFactory.Item.ALSET2000);
                                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }).show();
            }
        });
        adapter = new SecurityAdapter(getContext());
        adapter.update(observables);
        // onAttach has already run, so this is the host context when it implements
        // SecuritySystemCallback and null otherwise, in which case the adapter gets no callback.
        adapter.callback = callback;
        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SecuritySystemCallback) {
            callback = (SecuritySystemCallback)context;
        }
    }

    /**
     * Package-visible; it is created in onCreate and filled with the observables read from the
     * arguments.
     */
    SecurityAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setFooterDividersEnabled(false);
        // Removing the footers before adding them means they are never attached twice. Because
        // showFooterView is set to true below and reset in onDestroyView, this block runs once for
        // each created view.
        if (!showFooterView && getListView() != null) {
            getListView().removeFooterView(footerView);
            getListView().removeFooterView(footerInfoView);
            // The footers are added as not selectable, so tapping them does not select a list row;
            // footerInfoView still reacts to its own click listener.
            getListView().addFooterView(footerView, null, false);
            getListView().addFooterView(footerInfoView, null, false);
        }
        setEnabled(true);
        showFooterView = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag lets the next onViewCreated attach the footers again to the new list
        // view.
        showFooterView = false;
    }
}

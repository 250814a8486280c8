/*
 * Shows a list of rules with two footer rows, fed first from the fragment arguments and later
 * through updateView. The footers are attached only while the list holds rules, and
 * setEnabled(true) is called in that same case. onScroll records the first visible position and
 * its pixel offset, onSaveInstanceState and onCreate carry them across re-creation, and onResume
 * applies them so the list reopens where it was left. A hosting context that implements the
 * adapter's callback is handed on to the adapter.
 */
package com.veltanix.smarthome.ics2000.features.rules;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.SwipeRefreshListFragment;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.views.items.FooterView;
import com.veltanix.smarthome.commons.views.items.FooterViewWithImage;

import java.io.Serializable;
import java.util.List;

public final class RulesFragment extends SwipeRefreshListFragment implements AbsListView.OnScrollListener {

    private RulesAdapter adapter;
    /**
     * Tracks whether the footers are currently attached, so updateView adds or removes them only
     * when the list switches between empty and non-empty.
     */
    private boolean showFooterView;
    /**
     * Pixel offset of the first visible row from the list's top padding, used together with index
     * in setSelectionFromTop.
     */
    private int top;
    private int index;
    private FooterView footerView;
    private FooterViewWithImage footerViewWithImage;
    private RulesAdapter.Callback callback;

    /**
     * The list is stored as a Serializable argument, so the list passed in must be a Serializable
     * implementation or the cast throws.
     */
    public static RulesFragment newInstance(List<Rule> rules) {
        Bundle args = new Bundle();
        args.putSerializable(Extras.EXTRA_OBJECTS, (Serializable) rules);
        RulesFragment fragment = new RulesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context implementing the callback is kept; otherwise the adapter gets no
        // callback. Because onAttach runs before onCreate, the field is already set when onCreate
        // hands it to the adapter.
        if (context instanceof RulesAdapter.Callback) {
            callback = (RulesAdapter.Callback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        footerView = new FooterView(context, R.string.pull_down_to_refresh);
        footerViewWithImage = new FooterViewWithImage(context);
        footerViewWithImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image footer shows usage help; its neutral button opens the rules
                // manual address built by HttpFactory in a viewing activity.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.usage_information)
                        .setMessage(R.string.rules_more_information)
                        .setPositiveButton(R.string.ok, null)
                        .setNeutralButton(R.string.online_manual, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = HttpFactory.getRedirectUri(HttpFactory.Category.MANUALS, HttpFactory.Item.RULES);
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                        })
                        .show();
            }
        });

        adapter = new RulesAdapter(getContext());
        if (callback != null) {
            adapter.callback = callback;
        }

        // Restore top values.
        if (savedInstanceState != null) {
            top = savedInstanceState.getInt(Extras.EXTRA_TOP, 0);
            index = savedInstanceState.getInt(Extras.EXTRA_INDEX, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(Extras.EXTRA_TOP, top);
        outState.putInt(Extras.EXTRA_INDEX, index);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setFooterDividersEnabled(false);
        getListView().setOnScrollListener(this);

        Bundle arguments = getArguments();
        List<Rule> rules = (List<Rule>) arguments.getSerializable(Extras.EXTRA_OBJECTS);
        updateView(rules);
        // Removing the list after first use means a later onViewCreated reads null, and updateView
        // then leaves the adapter's current data untouched.
        arguments.remove(Extras.EXTRA_OBJECTS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the recorded position, which is index 0 at offset 0 on first display.
        getListView().setSelectionFromTop(index, top);
    }

    public void updateView(List<Rule> rules) {
        if (rules != null) {
            adapter.rules = rules;
            adapter.notifyDataSetChanged();
            // The adapter is installed once; later calls only replace its data and notify it.
            if (getListAdapter() == null) {
                setListAdapter(adapter);
            }

            if (!rules.isEmpty()) {
                // Both footers are removed before being added, so repeated calls never stack
                // duplicates; they are added as non-selectable rows.
                if (!showFooterView && getListView() != null) {
                    getListView().removeFooterView(footerView);
                    getListView().removeFooterView(footerViewWithImage);
                    getListView().addFooterView(footerView, null, false);
                    getListView().addFooterView(footerViewWithImage, null, false);
                }
                showFooterView = true;
                RulesFragment.this.setEnabled(true);
            } else {
                if (showFooterView && getListView() != null) {
                    getListView().removeFooterView(footerView);
                    getListView().removeFooterView(footerViewWithImage);
                }
                showFooterView = false;
                RulesFragment.this.setEnabled(false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Unused.
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll; for example, a first child whose top is 12 px with 8 px of top
        // padding stores top = 4, and with position 5 first visible, index = 5.
        index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        top = (v == null) ? 0 : (v.getTop() - getListView().getPaddingTop());
    }
}

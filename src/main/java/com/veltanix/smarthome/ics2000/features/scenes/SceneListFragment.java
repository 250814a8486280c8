/*
 * Shows the scene list through a SceneAdapter, with a footer row that opens a usage dialog linking
 * to the online manual. The first list comes in through the arguments bundle from newInstance.
 * onCreate reads it once and then removes it, and later lists arrive through updateView. If the
 * host context implements SceneView.Callback, onAttach stores it and onCreate passes it to the
 * adapter, so onAttach must run first. onScroll keeps the scroll position up to date, saved state
 * carries it across recreation, and onResume restores it.
 */
package com.veltanix.smarthome.ics2000.features.scenes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.adapters.SceneAdapter;
import com.veltanix.smarthome.commons.fragments.DebuggableListFragment;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.views.items.FooterViewWithImage;
import com.veltanix.smarthome.views.ics2000.controls.SceneView;

import java.io.Serializable;
import java.util.List;

public final class SceneListFragment extends DebuggableListFragment implements AbsListView.OnScrollListener {
  private SceneAdapter adapter;
  private FooterViewWithImage footerView;
  /**
   * Set only while attached, and only when the host implements the interface; onDetach clears it.
   */
  private SceneView.Callback callback;

  /**
   * Pixel offset of the first visible row from the list's top padding, measured in onScroll. It is
   * paired with index for setSelectionFromTop.
   */
  private int top;
  private int index;

  /**
   * The list is cast to Serializable, so callers must pass a List implementation that is
   * serializable.
   */
  public static SceneListFragment newInstance(final List<Scene> scenes) {
    Bundle arguments = new Bundle();
    arguments.putSerializable(Extras.EXTRA_OBJECTS, (Serializable) scenes);

    SceneListFragment fragment = new SceneListFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof SceneView.Callback) {
      this.callback = (SceneView.Callback) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    this.callback = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The footer is built once per fragment instance and added to each new list view in
    // onViewCreated.
    footerView = new FooterViewWithImage(getContext());
    footerView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.usage_information)
            .setMessage(R.string.scenes_more_information)
            .setPositiveButton(R.string.ok, null)
            .setNeutralButton(R.string.online_manual, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The address comes from the manual category and scenes item, and ACTION_VIEW lets
                // the system pick an app to open it.
                Uri manualUri = HttpFactory.getRedirectUri(HttpFactory.Category.MANUALS, HttpFactory.Item.SCENES);
                startActivity(new Intent(Intent.ACTION_VIEW, manualUri));
              }
            })
            .show();
      }
    });

    adapter = new SceneAdapter(getContext());
    // If the host gave no callback, the adapter's callback field is left as it was.
    if (callback != null) {
      adapter.callback = callback;
    }

    Bundle arguments = getArguments();
    // After the list is shown, the argument is removed. A recreated fragment then gets null here,
    // which updateView ignores, and it waits for the host to push a list.
    updateView((List<Scene>) arguments.getSerializable(Extras.EXTRA_OBJECTS));
    arguments.remove(Extras.EXTRA_OBJECTS);

    // Values saved by onSaveInstanceState replace the default 0/0 position; onResume applies them.
    if (savedInstanceState != null) {
      this.top = savedInstanceState.getInt(Extras.EXTRA_TOP, 0);
      this.index = savedInstanceState.getInt(Extras.EXTRA_INDEX, 0);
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

    // Passing false for isSelectable keeps the footer out of list item selection, while its own
    // click listener still opens the dialog.
    getListView().addFooterView(footerView, null, false);
    getListView().setFooterDividersEnabled(false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // After this point updateView must not be called, because it dereferences adapter.
    adapter = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Puts back the row index and offset last captured by onScroll or read from saved state.
    getListView().setSelectionFromTop(index, top);
    getListView().setOnScrollListener(this);
  }

  /**
   * Null lists are ignored. The adapter is attached only on the first non-null list; later calls
   * swap the list and notify.
   */
  public void updateView(final List<Scene> scenes) {
    if (scenes != null) {
      adapter.scenes = scenes;
      adapter.notifyDataSetChanged();
      if (getListAdapter() == null) {
        setListAdapter(adapter);
      }
    }
  }

  @Override
  public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    // Example: if row 5 is first visible and its view's top sits 20 px above the padding, top
    // becomes -20, and setSelectionFromTop(5, -20) restores that exact offset. With no child
    // views, top is 0.
    top = (view == null) ? 0 : (view.getTop() - getListView().getPaddingTop());
  }

  @Override
  public void onScrollStateChanged(final AbsListView arg0, final int arg1) {
    // Empty on purpose
  }

}

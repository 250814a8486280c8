/*
 * Shows two lists of Setting objects in two fully expanded grids, each backed by its own
 * SummaryAdapter, plus a button that opens EnergyHistoryActivity. The lists travel in the fragment
 * arguments as Serializable values. They are read back in onCreate and handed to the adapters in
 * onViewCreated. Taps on clickable items go to the host when it implements Callback, and to a
 * no-op otherwise. Each adapter registers its item views as observers of their settings, and
 * onDestroyView unregisters them through release.
 */
package com.veltanix.smarthome.ics2000.features.energy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.models.settings.Setting;
import com.veltanix.smarthome.commons.views.widgets.ExpandableGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EnergySummaryFragment extends DebuggableFragment {

  public interface Callback {

    void onItemPressed(Setting item);

  }

  /**
   * No-op fallback, so a pressed item never needs a null check when the host does not implement
   * Callback.
   */
  private static final class EmptyCallback implements Callback {

    @Override
    public void onItemPressed(Setting item) {

    }

  }

  private Callback callback;
  List<Setting> items1;
  List<Setting> items2;
  SummaryAdapter adapter1;
  SummaryAdapter adapter2;

  /**
   * Both lists are stored under the keys that onCreate reads back; the parameters are ArrayList
   * because that type is Serializable and can go into the Bundle.
   */
  public static EnergySummaryFragment newInstance(ArrayList<Setting> items1, ArrayList<Setting> items2) {
    Bundle b = new Bundle();
    b.putSerializable("GRID_ITEMS_1", items1);
    b.putSerializable("GRID_ITEMS_2", items2);
    EnergySummaryFragment fragment = new EnergySummaryFragment();
    fragment.setArguments(b);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Callback) {
      callback = (Callback) context;
    }
    else {
      callback = new EmptyCallback();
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
    // These unchecked casts rely on newInstance having put both lists into the arguments under
    // these keys.
    items1 = (List<Setting>) getArguments().getSerializable("GRID_ITEMS_1");
    items2 = (List<Setting>) getArguments().getSerializable("GRID_ITEMS_2");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.energy_summary_view, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    adapter1 = new SummaryAdapter(getContext());
    adapter1.items = items1;
    // The adapter keeps its own reference to the callback chosen in onAttach, which by this point
    // is either the host or an EmptyCallback.
    adapter1.callback = callback;
    ExpandableGridView grid1 = (ExpandableGridView) view.findViewById(R.id.grid1);
    grid1.setExpanded(true);
    grid1.setAdapter(adapter1);

    adapter2 = new SummaryAdapter(getContext());
    adapter2.items = items2;
    adapter2.callback = callback;
    ExpandableGridView grid2 = (ExpandableGridView) view.findViewById(R.id.grid2);
    grid2.setExpanded(true);
    grid2.setAdapter(adapter2);

    view.findViewById(R.id.history_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getContext(), EnergyHistoryActivity.class);
        startActivity(intent);
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Detaches every item view from the setting it observes, so the settings keep no references to
    // views of the destroyed layout.
    adapter1.release();
    adapter2.release();
  }

  static final class SummaryAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount returns 0 until the fragment assigns real items.
     */
    List<Setting> items = Collections.emptyList();
    /**
     * Every SummaryItemView this adapter created, kept so that release can reach them even after
     * the grid has recycled them.
     */
    private final List<SummaryItemView> views = new ArrayList<>();
    Callback callback = new EmptyCallback();
    private Context context;

    public SummaryAdapter(Context context) {
      this.context = context;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return getSetting(position);
    }

    /**
     * A null tag means the view was never bound to a setting, so there is nothing to detach. The
     * list is cleared afterwards, so a second call does nothing.
     */
    void release() {
      for (SummaryItemView view : views) {
        Setting setting = (Setting) view.getTag();
        if (setting != null) {
          setting.removeObserver(view);
        }
      }
      views.clear();
    }

    private Setting getSetting(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int seqNum, View convertView, ViewGroup parent) {
      // A recycled view is first detached from the setting it showed before; otherwise it would
      // keep receiving updates for two settings. For example, a view that showed position 0 and is
      // reused for position 5 stops observing setting 0 before it starts observing setting 5.
      if (convertView != null) {
        Setting oldItem = (Setting) convertView.getTag();
        oldItem.removeObserver((SummaryItemView) convertView);
      }
      else {
        convertView = new SummaryItemView(context);
        views.add((SummaryItemView) convertView);
      }
      SummaryItemView itemView = (SummaryItemView) convertView;
      final Setting item = getSetting(seqNum);
      item.addObserver(itemView);
      convertView.setTag(item);
      // The listener captures this position's setting, and a tap on a non-clickable setting does
      // nothing.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (item.clickable) {
            callback.onItemPressed(item);
          }
        }
      });
      return convertView;
    }

  }

}

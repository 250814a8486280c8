/*
 * Shows one multiple-choice list of weekdays and months under two section headers, and mirrors
 * each tap into the WeekDate held by the view model. onCreate builds the item list and adapter.
 * onViewCreated turns on multiple choice and checks the rows already in the WeekDate.
 * onListItemClick adds or removes the tapped day or month and then calls the view model's post.
 * The nested Adapter maps each item class to a view type and to a ViewFactory that builds and
 * fills its row; positions in the list view, the adapter and the items list are the same indexes,
 * since all three use one shared list.
 */
package com.veltanix.smarthome.ics2000.features.rule.timeframe;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.adapters.ViewFactory;
import com.veltanix.smarthome.commons.fragments.DebuggableListFragment;
import com.veltanix.smarthome.commons.models.SectionHeader;
import com.veltanix.smarthome.commons.models.time.Day;
import com.veltanix.smarthome.commons.models.time.Month;
import com.veltanix.smarthome.commons.models.time.WeekDate;
import com.veltanix.smarthome.commons.utils.Classes;
import com.veltanix.smarthome.commons.utils.Resources;
import com.veltanix.smarthome.views.ics2000.SectionHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class WeekDateFragment extends DebuggableListFragment {

  public static WeekDateFragment newInstance() {
    return new WeekDateFragment();
  }

  /**
   * Must be set before onViewCreated runs, because that method reads weekDate from it without a
   * null check.
   */
  WeekDateViewModel viewModel;

  /**
   * Flat row list: a weekday header, every Day from Day.getAllDays, a month header, then every
   * Month. The adapter is given this same list rather than a copy, so an index here is also a list
   * position.
   */
  List<Object> items;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    items = new ArrayList<>();
    items.add(new SectionHeader(R.string.select_weekdays));
    items.addAll(Day.getAllDays());
    items.add(new SectionHeader(R.string.select_months));
    items.addAll(Month.getAllMonths());
    setListAdapter(new Adapter(getContext(), items));
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final ListView listView = getListView();
    // Multiple choice makes the list view keep a checked flag per position, which onListItemClick
    // and getSelectedMonths read back.
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    final WeekDate weekDate = viewModel.weekDate;

    // Positions come from indexOf on the same list the adapter shows, so each day or month already
    // in the WeekDate gets its own row checked.
    for (Day day : weekDate.getDays()) {
      listView.setItemChecked(items.indexOf(day), true);
    }

    for (Month month : weekDate.getMonths()) {
      listView.setItemChecked(items.indexOf(month), true);
    }
  }

  @Override
  public final void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);

    // The list view has already toggled the row before this callback, so this is the new state:
    // checked means add, unchecked means remove. Header rows are disabled by the adapter, so only
    // Day and Month rows reach this point.
    final boolean checked = getListView().isItemChecked(position);
    final Object item = items.get(position);

    if (item instanceof Day) {
      final Day day = (Day) item;
      final WeekDate weekDate = viewModel.weekDate;

      if (checked) {
        weekDate.add(day);
      } else {
        weekDate.remove(day);
      }

      // Runs only after the WeekDate has been changed, so post sees the state with this tap
      // applied.
      viewModel.post(viewModel);

    } else if (item instanceof Month) {
      final Month month = (Month) item;
      final WeekDate weekDate = viewModel.weekDate;

      if (checked) {
        weekDate.add(month);
      } else {
        weekDate.remove(month);
      }

      viewModel.post(viewModel);
    }
  }

  /**
   * Reads the list view's checked positions rather than the WeekDate, keeping only rows that hold
   * a Month; headers and days fail the instanceof test. The TreeSet returns the months in Month's
   * natural order with no duplicates.
   */
  public final Set<Month> getSelectedMonths() {
    final Set<Month> result = new TreeSet<>();
    final SparseBooleanArray checked = getListView().getCheckedItemPositions();

    for (int i = 0; i < items.size(); i++) {
      // SparseBooleanArray.get yields false for positions that were never checked, so unchecked
      // rows need no separate test.
      if (checked.get(i)) {
        final Object item = items.get(i);
        if (item instanceof Month) {
          result.add((Month) item);
        }
      }
    }

    return result;
  }

  /**
   * Adapter over the shared item list. View type 0 is a header, 1 a Day and 2 a Month, and each
   * type has its ViewFactory in viewFactories under the same key.
   */
  static final class Adapter extends BaseAdapter {

    private Context context;
    private List<Object> items;
    private Map<Class, Integer> viewTypes;
    private Map<Integer, ViewFactory> viewFactories;

    Adapter(Context context, List<Object> items) {
      this.context = context;
      this.items = items;

      // LinkedHashMap keeps insertion order, which getItemViewType walks, so the first matching
      // class decides an item's type.
      viewTypes = new LinkedHashMap<>(3);
      viewTypes.put(SectionHeader.class, 0);
      viewTypes.put(Day.class, 1);
      viewTypes.put(Month.class, 2);

      viewFactories = new HashMap<>(3);

      viewFactories.put(0, new ViewFactory() {

        @Override
        public final View createView(Context context) {
          return new SectionHeaderView(context);
        }

        @Override
        public final void updateView(View view, int position) {
          final SectionHeaderView headerView = (SectionHeaderView) view;
          final SectionHeader header = (SectionHeader) Adapter.this.getItem(position);
          headerView.setTitle(header.getTitle(Adapter.this.context));
        }

      });

      viewFactories.put(1, new ViewFactory() {

        @Override
        public final View createView(Context context) {
          final CheckedTextView view = (CheckedTextView) LayoutInflater.from(context)
              .inflate(R.layout.view_text_checked, null, false);
          view.setCheckMarkDrawable(Resources.getThemedResource(context));
          return view;
        }

        @Override
        public final void updateView(View view, int position) {
          final CheckedTextView checkedTextView = (CheckedTextView) view;
          final Day day = (Day) Adapter.this.getItem(position);
          checkedTextView.setText(day.name);
        }

      });

      viewFactories.put(2, new ViewFactory() {

        @Override
        public final View createView(Context context) {
          final CheckedTextView view = (CheckedTextView) LayoutInflater.from(context)
              .inflate(R.layout.view_text_checked, null, false);
          view.setCheckMarkDrawable(Resources.getThemedResource(context));
          return view;
        }

        @Override
        public final void updateView(View view, int position) {
          final CheckedTextView checkedTextView = (CheckedTextView) view;
          final Month month = (Month) Adapter.this.getItem(position);
          checkedTextView.setText(month.name);
        }
      });
    }

    @Override
    public final long getItemId(int position) {
      // Ids are positions, so an id only names the same item while the items list is unchanged.
      return position;
    }

    @Override
    public final Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public final int getCount() {
      return items.size();
    }

    @Override
    public final boolean isEnabled(int position) {
      // Only Day and Month rows are enabled, so header rows can be neither clicked nor checked.
      final int viewType = getItemViewType(position);
      return viewType == 1 || viewType == 2;
    }

    @Override
    public final int getViewTypeCount() {
      // Must equal the number of types in viewTypes. The list view keeps one recycle pool per
      // type, and each factory casts a recycled view to its own kind.
      return 3;
    }

    @Override
    public final int getItemViewType(int position) {
      final Object item = getItem(position);

      for (Class clazz : viewTypes.keySet()) {
        if (Classes.isAssignableFrom(item, clazz)) {
          return viewTypes.get(clazz);
        }
      }

      // With no matching class, BaseAdapter's default of 0 is returned, which selects the header
      // factory.
      return super.getItemViewType(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      final int viewType = getItemViewType(position);
      final ViewFactory factory = viewFactories.get(viewType);

      // The list view only offers a recycled view of the same type. createView therefore runs only
      // when none is available, and updateView always rebinds the text for this position.
      if (convertView == null) {
        convertView = factory.createView(context);
      }

      factory.updateView(convertView, position);

      return convertView;
    }

  }
}

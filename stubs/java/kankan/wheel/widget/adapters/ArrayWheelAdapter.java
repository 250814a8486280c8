// Stand-in for the wheel widget's ArrayWheelAdapter: the items of an array, each shown as its toString();
// only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final T[] items;

    /** The context is taken for the callers' signature; the wheel draws the text itself. */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        return items[index].toString();
    }
}

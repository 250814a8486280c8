// Stand-in for the wheel widget's NumericWheelAdapter: the whole numbers from min to max, each written with
// a format such as "%02d"; only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter implements WheelViewAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    /**
     * The context is taken for the callers' signature; the wheel draws the text itself.
     *
     * @param format a String.format pattern for one int, or null for the plain number
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}

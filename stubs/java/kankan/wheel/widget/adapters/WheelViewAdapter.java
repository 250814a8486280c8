// Stand-in for the wheel widget's WheelViewAdapter: the items a WheelView shows, as text; only what
// WheelView needs from the two adapters this app uses.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);
}

/*
 * Lists time zones read from an XML resource, each row showing a name from the resource and a
 * short zone name from the platform's TimeZone data. The list is built once in the constructor by
 * walking an XML pull parser. Each row is a TimeZoneView whose sticky main-thread @Subscribe
 * method fills its two text views from a TimeZoneItem, and getView moves the view's observer
 * registration from the previous item to the new one through the view tag.
 */
package com.veltanix.smarthome.commons.adapters;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Observable;
import com.veltanix.smarthome.commons.models.SimpleObservable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xmlpull.v1.XmlPullParser;

public final class TimeZoneAdapter extends BaseAdapter {
    private List<TimeZoneItem> items;
    private Context context;

    public TimeZoneAdapter(Context context) {
        this.context = context;
        this.items = initItems();
    }

    private List<TimeZoneItem> initItems() {
        // A timezone start tag records the id attribute, every text event overwrites name, and the
        // matching end tag builds an item from the latest pair; e.g. <timezone
        // id="Europe/Paris">Paris</timezone> yields id Europe/Paris and name Paris.
        XmlResourceParser xrp = context.getResources().getXml(R.xml.android_timezones);

        String id = null, name = null;
        List<TimeZoneItem> timezoneList = new ArrayList<>();

        try {
            int eventType = xrp.getEventType();
            String tag;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events; "timezone".equals(tag) handles that without
                // throwing.
                tag = xrp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("timezone".equals(tag)) {
                            id = xrp.getAttributeValue(null, "id");
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("timezone".equals(tag)) {
                            TimeZoneItem item = new TimeZoneItem(id, name);
                            item.post(item);
                            timezoneList.add(item);
                        }
                        break;

                    case XmlPullParser.TEXT:
                        name = xrp.getText();
                        break;
                }
                xrp.next();
                eventType = xrp.getEventType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            xrp.close();
        }

        return timezoneList;
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override
    public TimeZoneItem getItem(int position) {
        return items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new TimeZoneView(context);
        } else {
            Observable oldItem = (Observable) convertView.getTag();
            oldItem.removeObserver(convertView);
        }

        Observable newItem = getItem(position);
        newItem.addObserver(convertView);
        convertView.setTag(newItem);
        return convertView;
    }

    public final class TimeZoneItem extends SimpleObservable {
        public String id;
        String details;

        String name;

        public TimeZoneItem(String id, String name) {
            this.id = id;
            this.name = name;
            // An id unknown to the platform yields the GMT zone. Passing false asks for the
            // standard-time name whether or not daylight saving applies.
            TimeZone tz = TimeZone.getTimeZone(id);
            this.details = tz.getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
        }
    }

    public final class TimeZoneView extends RelativeLayout {
        private TextView timezone, details;
        private ImageView arrow;

        public TimeZoneView(Context context) {
            super(context);
            inflate(context, R.layout.setting_view, this);
            timezone = (TextView) findViewById(android.support.v4.R.id.title);
            details = (TextView) findViewById(R.id.summary);
            arrow = (ImageView) findViewById(R.id.arrow);
            // The arrow is hidden with INVISIBLE, so it still keeps its space in the layout.
            details.setVisibility(VISIBLE);
            arrow.setVisibility(INVISIBLE);
        }

        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onEventMainThread(TimeZoneItem timezoneItem) {
            timezone.setText(timezoneItem.name);
            details.setText(timezoneItem.details);
        }
    }
}

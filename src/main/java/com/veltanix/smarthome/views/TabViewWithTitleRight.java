/*
 * Tab with an icon and a title to its right, built in code from resource ids. The constructor
 * keeps the image and text views and sets its first values through setIcon and setTitle, so later
 * calls change the same views.
 */
package com.veltanix.smarthome.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;

public final class TabViewWithTitleRight extends RelativeLayout {

    private ImageView imageView;
    private TextView textView;

    public TabViewWithTitleRight(Context context, int icon, int title) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the tab's own children.
        View view = inflater.inflate(R.layout.tab_view_icon_with_title_right, this, true);

        imageView = (ImageView) view.findViewById(R.id.image);
        textView = (TextView) view.findViewById(R.id.name);

        setIcon(icon);
        setTitle(title);
    }

    public final void setIcon(int drawable) {
        imageView.setImageResource(drawable);
    }

    public final void setTitle(int title) {
        textView.setText(title);
    }

}

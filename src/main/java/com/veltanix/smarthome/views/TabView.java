/*
 * Tab with an icon above a title, built only in code. The constructor inflates
 * tab_view_icon_with_title_below into itself and sets the image and text once, with no setters to
 * change them later.
 */
package com.veltanix.smarthome.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;

public final class TabView extends RelativeLayout {

    public TabView(Context context, String title, Drawable icon) {
        super(context);
        View.inflate(context, R.layout.tab_view_icon_with_title_below, this);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageDrawable(icon);

        TextView textView = (TextView) findViewById(R.id.name);
        textView.setText(title);
    }

}

/*
 * Builds a list footer with an info icon tinted in the theme's accent colour and the "more
 * information" caption on a non-clickable text view.
 */
package com.veltanix.smarthome.commons.views.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;

public final class FooterViewWithImage extends LinearLayout {

    public FooterViewWithImage(final Context context) {
        super(context);
        final TypedValue typedValue = new TypedValue();
        final TypedArray typedArray = getContext().obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        // Falls back to transparent when the attribute has no colour; the TypedArray must be
        // recycled once it has been read.
        final int accent = typedArray.getColor(0, Color.TRANSPARENT);
        typedArray.recycle();
        // mutate gives this drawable its own state, so tinting it does not change other uses of
        // the same icon resource.
        final Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.icon_info)).mutate();
        DrawableCompat.setTint(drawable, accent);
        LayoutInflater.from(getContext()).inflate(R.layout.footer_list_item_with_image, this, true);
        final ImageView icon = findViewById(R.id.icon);
        icon.setImageDrawable(drawable);
        final TextView title = findViewById(R.id.footer);
        title.setText(R.string.more_information);
        title.setClickable(false);
    }

}

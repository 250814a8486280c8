/*
 * Inflates a list footer whose button shows a caption from a string resource; the button is made
 * non-clickable.
 */
package com.veltanix.smarthome.commons.views.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calex.smarthome.R;

public final class FooterView extends LinearLayout {

    private Button captionTextView;

    public FooterView(final Context context, final int captionRes) {
        this(context, context.getString(captionRes));
    }

    /**
     * Private, so callers pass a resource ID, which is resolved through the context before
     * inflation.
     */
    private FooterView(final Context context, final String caption) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.footer_list_item, this, true);
        captionTextView = findViewById(R.id.footer);
        captionTextView.setText(caption);
        captionTextView.setClickable(false);
    }

}

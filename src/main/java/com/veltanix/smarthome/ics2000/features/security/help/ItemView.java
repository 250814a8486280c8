/*
 * Renders one help item as a list row: it inflates a layout holding a title, a description, a
 * status image and a progress spinner, and rewrites all four from each Item handed to its
 * main-thread subscriber method.
 */
package com.veltanix.smarthome.ics2000.features.security.help;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ItemView extends RelativeLayout {

    private TextView title;

    private TextView description;

    private ImageView status;

    private ProgressBar progressBar;

    public ItemView(Context context) {
        super(context);

        View.inflate(context, R.layout.security_help_item_view, this);
        title = (TextView) findViewById(android.support.v4.R.id.title);
        description = (TextView) findViewById(R.id.description);
        status = (ImageView) findViewById(R.id.status);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onEventMainThread(Item item) {
        title.setText(item.title);
        description.setText(item.description);

        // UNKNOWN shows only the spinner; otherwise the image is shown at level 1 for RESOLVED and
        // level 0 for UNRESOLVED. For example, status 3 gives level 0, with the image visible and
        // the spinner hidden.
        status.setImageLevel(item.status == Item.Status.RESOLVED ? 1 : 0);
        status.setVisibility(item.status == Item.Status.UNKNOWN ? GONE : VISIBLE);
        progressBar.setVisibility(item.status == Item.Status.UNKNOWN ? VISIBLE : GONE);
    }

}

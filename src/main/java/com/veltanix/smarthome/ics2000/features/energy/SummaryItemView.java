/*
 * A grid cell that shows a Setting's title, its context-dependent summary in bold OpenSans, and a
 * help icon. The adapter registers the view as an observer of its setting, and onEventMainThread
 * refreshes all three from the setting it receives.
 */
package com.veltanix.smarthome.ics2000.features.energy;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.settings.Setting;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SummaryItemView extends LinearLayout {

  private TextView       title;
  private TextView       summary;
  private ImageView      helpImageView;

  public SummaryItemView(Context context) {
    super(context);
    inflate(context, R.layout.summary_item_view, this);
    // The title view is looked up with an id from the support library's R class rather than the
    // app's.
    title = (TextView) findViewById(android.support.v4.R.id.title);
    summary = (TextView) findViewById(R.id.summary);
    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Bold.ttf");
    summary.setTypeface(typeface);
    helpImageView = (ImageView) findViewById(R.id.help);
  }

  /**
   * The EventBus annotation asks for delivery on the main thread, including the last sticky event,
   * because the TextViews must be touched from there.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventMainThread(Setting setting) {
    title.setText(setting.title);
    summary.setText(setting.getSummary(getContext()));
    // The help icon appears only for clickable settings, which matches the adapter ignoring taps
    // on the others.
    helpImageView.setVisibility(setting.clickable ? VISIBLE : GONE);
  }

}

/*
 * Shows a web page full screen, taking its address from the `url` extra. The `back` extra decides
 * whether the header with its back button is shown. Links followed on the page keep loading inside
 * the same WebView.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ThemedActivity;

public class HelpActivity extends ThemedActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.help_activity);

    // Get the intent from the caller activity
    Bundle extras = getIntent().getExtras();

    // Keep the URL
    final String url = extras.getString("url");
    // An absent `back` extra reads as false and hides the header.
    final Boolean showBack = extras.getBoolean("back");

    View header = findViewById(R.id.header);

    if (!showBack) {
      header.setVisibility(View.GONE);
    }

    ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View view) {
        finish();
      }
    });

    TextView screenTitle = (TextView) findViewById(R.id.screen_title);
    screenTitle.setText(R.string.help);

    ImageButton actionButton = (ImageButton) findViewById(R.id.action_button);
    actionButton.setVisibility(View.GONE);

    WebView wv = (WebView) findViewById(R.id.help_wbv);
    // Only for this one address does the page use overview mode and a wide viewport, so it fits
    // the screen width; other pages load at their default scale.
    if (url.equals("http://www.smarthome-vendor.example/?utm_source=android+app&utm_medium=app&utm_campaign=app")) {
      wv.getSettings().setLoadWithOverviewMode(true);
      wv.getSettings().setUseWideViewPort(true);
    }
    wv.getSettings().setJavaScriptEnabled(true);
    wv.loadUrl(url);

    // Applies to navigations after the first load, such as followed links.
    wv.setWebViewClient(new myWebViewClient());
  }

  private final class myWebViewClient extends WebViewClient {
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      view.loadUrl(url);
      // Returning true after loading the URL in the same view keeps every followed link inside
      // this screen.
      return true;
    }
  }
}

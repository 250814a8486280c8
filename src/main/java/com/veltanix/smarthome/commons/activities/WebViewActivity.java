/*
 * Opens a web page whose address comes from the launching intent's url extra, with JavaScript on
 * and a floating back button. The back key steps through page history before leaving.
 */
package com.veltanix.smarthome.commons.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calex.smarthome.R;

public class WebViewActivity extends ThemedActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Bundle extras = getIntent().getExtras();
        // A missing extras bundle, a missing url key or an empty value each end the screen with an
        // error toast before any view is wired.
        if (extras == null || !extras.containsKey("url")) {
            showErrorAndFinish();
            return;
        }
        String url = extras.getString("url");
        if (TextUtils.isEmpty(url)) {
            showErrorAndFinish();
            return;
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.floating_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    private void showErrorAndFinish() {
        Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first walks the WebView's own history. Only on the first page does it fall through
        // to the normal back behaviour and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Plays a web page full screen in a WebView. onCreate reads the URL from the intent, turns on
 * JavaScript, DOM storage, pop-up windows and playback without a user gesture, then loads the
 * page. A progress bar stays up until the WebViewClient reports that the page has finished, and
 * then the WebView is shown. On destroy the WebView is pointed at a fixed replacement URL.
 */
package com.raldazo.app.albboxl00kale36;

import android.os.Bundle;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import io.a.placeholders.Placeholders;

public class EmbeddedPlayerActivity extends AppCompatActivity {
    WebView webView;
    String url;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_embedded_player);
        this.url = getIntent().getStringExtra(Placeholders.decode(1030));
        this.webView = (WebView) findViewById(R.id.video);
        this.progressBar = (ProgressBar) findViewById(R.id.load);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setFocusableInTouchMode(false);
        this.webView.setFocusable(false);
        this.webView.getSettings().setDefaultTextEncodingName(Placeholders.decode(1031));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setSupportMultipleWindows(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Lets media start without a tap, so embedded video can begin on its own.
        this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        this.webView.loadUrl(this.url);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                EmbeddedPlayerActivity.this.progressBar.setVisibility(View.GONE);
                EmbeddedPlayerActivity.this.webView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes before onCreate has assigned the WebView.
        if (this.webView != null) {
            this.webView.loadUrl(Placeholders.decode(1032));
        }
    }
}

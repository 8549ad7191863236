/*
 * Shows one web page in a WebView. onCreate applies the night-mode theme, requests the window
 * progress feature, reads the "url" and "titolo" extras and passes them to loadPage. loadPage
 * normalises the URL and installs a WebChromeClient that shows a loading title and window progress
 * until the page reports 100%, then shows the given title. The Back key steps back through WebView
 * history while there is any; otherwise, like the up button, it stops any running load before the
 * default handling takes over.
 */
package com.dalleren.melronia;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dalleren.melronia.fr.R;

import config.AppConfig;

public class BrowserActivity extends AppCompatActivity {

    private WebView webView;

    private void loadPage(String url, final String title) {
        url = url.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        String loadingTitle = getString(R.string.loading) + "...";
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setTitle(loadingTitle);
                // Window progress runs from 0 to 10000 while WebView reports 0 to 100, hence the
                // factor 100: 37% becomes 3700.
                setProgress(100 * newProgress);
                // Every callback sets the loading title again, so the real title is only kept once
                // progress reaches 100.
                if (newProgress == 100)
                    setTitle(title);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean notteSet = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);
        if (notteSet) setTheme(R.style.AppDarkTheme);

        // requestFeature has to come before setContentView, or the window throws once content has
        // been added.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.activity_browser);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // Both extras are required: a missing bundle or key ends in a NullPointerException here.
        String url = getIntent().getExtras().get("url").toString();
        String titolo = getIntent().getExtras().get("titolo").toString();

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // A plain WebViewClient keeps links the user follows inside this WebView instead of
        // opening an external browser.
        webView.setWebViewClient(new WebViewClient());

        loadPage(url, titolo);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        if (webView != null) webView.stopLoading();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Any page still loading is stopped before leaving through the normal back handling.
            if (webView != null) webView.stopLoading();
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}

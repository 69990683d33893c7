/*
 * Reads the title, URL and page name from the intent, sets up a navigation bar with a back button,
 * and loads the URL into a JavaScript-enabled web view whose client shows a progress bar while
 * each page loads. An analytics session is opened in onStart and closed in onStop. Each start also
 * logs a page-view event when a page name was given.
 */
package com.ixtetor.wifi.android.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.lib.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one page in a web view under a navigation bar: help, EULA and copyright pages from the
 * assets, news and banner pages from external storage, or a web address. Extras: EXTRA_TITLE is
 * the bar title, "URL" the page, "from_page" (EULA, CopyRight, Help) names the page for the
 * analytics. The bar's back button, and the back key once the page has no history, close it.
 */
public class ACNWebviewActivity extends Activity {

    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_FROM_PAGE = "from_page";

    private NavigationBar nb;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Kept for onStart, which runs after onCreate and again each time the screen comes back, so
     * every return logs another view.
     */
    private String mFromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        Intent intent = getIntent();
        // The title uses the platform key Intent.EXTRA_TITLE; a missing title shows as an empty
        // bar title.
        String title = intent.getStringExtra(Intent.EXTRA_TITLE);
        String url = intent.getStringExtra(EXTRA_URL);
        mFromPage = intent.getStringExtra(EXTRA_FROM_PAGE);

        initNavBar(title);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages come from the assets and from files on external storage (news, banners).
        settings.setAllowFileAccess(true);
        // The client shows the progress bar on every page start, including followed links, and
        // hides it when the page finishes.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // Without a URL nothing is loaded and the web view stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    private void initNavBar(String title) {
        nb = (NavigationBar) findViewById(R.id.nav_bar);
        nb.setBarTitle(title == null ? "" : title);
        nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
        nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
        nb.setLeftBarButton("");
        nb.setNavigationBarListener(new NavigationBar.NavigationBarListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                // Only button 0 closes the screen.
                if (which == 0) {
                    finish();
                }
            }
        });
    }

    /**
     * The back key goes back inside the page first (links followed in a help page), then closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no page history left, the default handling runs, and for the back key it finishes
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The event is logged after the session is opened, inside it.
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
        if (!TextUtils.isEmpty(mFromPage)) {
            Map<String, String> params = new HashMap<String, String>();
            // The value is the name the caller passed, for example EULA or Help.
            params.put("page", mFromPage);
            IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("View Web Page", params);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
    }
}

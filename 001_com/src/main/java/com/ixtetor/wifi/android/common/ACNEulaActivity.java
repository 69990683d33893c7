/*
 * Shows the EULA page in a web view and wires two buttons: accept stores the acceptance and routes
 * onward, decline only finishes.
 */
package com.ixtetor.wifi.android.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.settings.ACNSharedPreferences;
import com.ixtetor.wifi.lib.R;

/**
 * Shows the EULA page (the one About shows too). Accept runs accept(); Decline, like Back, leaves
 * without accepting, so the next start shows the EULA again.
 */
public class ACNEulaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula);

        NavigationBar nb = (NavigationBar) findViewById(R.id.nav_bar);
        nb.setBarTitle(getString(R.string.eula_title));

        WebView webView = (WebView) findViewById(R.id.eula_webview);
        // File access is enabled so that a file URL returned by initEulaUrl can load.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl(IxtetorWifiApplication.getApplication().getDisplayUtilsClass().initEulaUrl());

        Button acceptButton = (Button) findViewById(R.id.eula_btn_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        Button declineButton = (Button) findViewById(R.id.eula_btn_decline);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored, so the acceptance flag keeps its earlier value.
                finish();
            }
        });
    }

    /**
     * Stores the acceptance, then opens the main screen if the account is ready, else the account
     * screen (told to go on to the main screen afterwards), as the splash screen does.
     */
    protected void accept() {
        // The acceptance is written before isAccountOK is read, on a fresh preferences object each
        // call.
        ACNSharedPreferences preference = new ACNSharedPreferences();
        preference.setEulaAccepted(true);

        Intent intent;
        if (preference.isAccountOK()) {
            intent = new Intent(this, IxtetorWifiApplication.getApplication().getMainActivityClass());
        } else {
            intent = new Intent(this, IxtetorWifiApplication.getApplication().getAccountActivityClass());
            // The extra makes ACNAccountActivity drop its back button and open the main screen
            // after saving.
            intent.putExtra(IxtetorWifiApplication.KEY_START_MAIN_AFTER_ACCOUNT, true);
        }
        startActivity(intent);
        // Finishing keeps the EULA off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}

/*
 * Base screen for the account verification steps. onCreate sets up the preferences wrapper and the
 * connectivity service that subclasses read. onStart and onStop open and close an analytics
 * session and the "View Account Page" event. The dialog helpers share one spinner through
 * mProgressDialog and show OK dialogs; those that post to the UI thread can be called from worker
 * threads. checkInternet accepts a connected mobile link as it is and probes any other network
 * through the roaming component.
 */
package com.lordalin.wifi.android.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.common.ACNWifiManager;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.roaming.IxtetorWifiRoaming;
import com.lordalin.wifi.android.R;
import com.lordalin.wifi.android.settings.TelSharedPreferences;

/**
 * Base class with the common functions and buttons of the account pages.
 */
public class TelAccountActivity extends FragmentActivity {

    /**
     * Assigned in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    protected ConnectivityManager mConnectivityManager;
    protected TelSharedPreferences mPreferences;
    /**
     * Left null here; only subclasses that call initNavBar assign it.
     */
    protected NavigationBar nb;
    /**
     * Each showProgressDialog call replaces this reference, so changeProgressMessage and
     * dismissProgress act only on the latest dialog.
     */
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = new TelSharedPreferences();
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onStartSession(this);
        // This event is closed by endTimedEvent in onStop, so the two event names must stay
        // identical.
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().logEvent("View Account Page", true);
    }

    @Override
    protected void onStop(){
        super.onStop();
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().endTimedEvent("View Account Page");
        IxtetorWifiApplication.getApplication().getFlurryUtilsClass().onEndSession(this);
    }

    /**
     * To show a progress dialog.
     *
     * @param msg message the dialog shows
     */
    protected void showProgressDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = new ProgressDialog(TelAccountActivity.this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(msg);
                // Not cancelable, so the back key cannot close it; it stays until dismissProgress
                // runs.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
    }

    /**
     * To change the message of the shown progress dialog.
     *
     * @param msg message the dialog shows
     */
    protected void changeProgressMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog has been shown yet or it was already dismissed.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.setMessage(msg);
                }
            }
        });
    }

    /**
     * Dismiss the progress dialog
    */
    protected void dismissProgress() {
        // Like changeProgressMessage, a call with no showing dialog is a no-op.
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Show error dialog to indicate there is no network available.
     */
    protected void showNoActiveDialog() {
        // The listener is empty, so the button only closes the dialog.
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        };
        new DialogUtils(TelAccountActivity.this).showYesDialog(getString(R.string.main_app_name),
                getString(R.string.map_no_active_network), yesListener);
    }

    /**
     * Posts to the UI thread, so background code such as the verification threads can call it
     * directly.
     */
    protected void showErrorDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                };
                new DialogUtils(TelAccountActivity.this).showOkDialog(getString(R.string.main_app_name),
                        msg, yesListener);
            }
        });
    }

    protected void showErrorAndFinish(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Tapping OK also ends this activity, returning control to whatever
                        // started it.
                        finish();
                    }
                };
                new DialogUtils(TelAccountActivity.this).showOkDialog(getString(R.string.main_app_name),
                        msg, yesListener);
            }
        });
    }

    protected void showErrorDialog(int stringId) {
        // The string is resolved on the calling thread, and showing it is left to the String
        // overload.
        String msg = getString(stringId);
        showErrorDialog(msg);
    }

    protected boolean checkInternet() {
        boolean ret = false;
        // With no active network the method returns false without any probe.
        NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();
        if (ni != null) {
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                // For mobile data the reported connected state alone decides, and no probe is
                // made.
                ret = ni.isConnected();
            } else {
                String ssid = ACNWifiManager.getInstance().getSSID();
                // The config value is in seconds and becomes milliseconds below; for example, 5
                // becomes 5000. A non-numeric value makes parseInt throw NumberFormatException to
                // the caller.
                int checkInternetSeconds = Integer.parseInt(ACNConfigDb.getInstance().getValueForKey("CheckInternetTimeout"));
                // Any other network type, such as Wi-Fi, is checked by the roaming component
                // against the current SSID.
                ret = IxtetorWifiRoaming.sharedInstance().isInternetConnected(ssid, checkInternetSeconds * 1000);
            }
        }
        return ret;
    }
}

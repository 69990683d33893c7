/*
 * Runs the update flow for the settings screen. onUpgradeClick checks the active network and, on
 * mobile data, may ask for confirmation before upgradeWiFiBegining shows a progress dialog and
 * runs an update check on a worker thread. UpgradeDialogState turns the check result into a dialog
 * or toast on the UI thread, unless the user cancelled the progress dialog. Accepting the
 * new-version dialog starts upgradeHotspotDirectory, whose result code reaches showState;
 * showState dismisses the progress dialog and refreshes the last-update subtitle. The
 * progressDialog field and the cancel flag are shared between the UI thread and these workers.
 */
package com.ixtetor.wifi.android.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.common.ACNAppProfile;
import com.ixtetor.wifi.config.ACNModules;
import com.ixtetor.wifi.database.ACNConfigDb;
import com.ixtetor.wifi.lib.R;
import com.ixtetor.wifi.update.ACNRoamingDbUpdateWrapper;
import com.ixtetor.wifi.update.ACNUpdateManager;
import com.ixtetor.wifi.utility.ACNLog;

import java.util.Date;

public class ACNSettingsUpdateManager {
    private static final String TAG = "ACNSettingsUpdatemanager";
    ACNUpdateManager updateManager;
    FragmentActivity activity;
    /**
     * The progress dialog's cancel listener sets this, and showProgressDialog clears it each time
     * it builds a dialog. The check path reads it on the worker thread to drop a result silently.
     */
    boolean checkUpdateProgressCanceled = false;
    static ACNSettingsUpdateManager instance;
    protected ACNSharedPreferences mPreferences;
    protected ACNConfigDb configDb;
    Date lastUpdateDate;
    String updateServerURL;
    ImageView mobileNetworkImage;
    /**
     * Holds only the most recently built progress dialog. Every result path cancels whichever
     * dialog is stored here when it runs.
     */
    ProgressDialog progressDialog;

    public ACNSettingsUpdateManager(FragmentActivity activity) {
        this.activity = activity;
        this.mPreferences = new ACNSharedPreferences();
        this.configDb = ACNConfigDb.getInstance();
        this.updateServerURL = ACNAppProfile.getUpdateURL();
    }

    /**
     * Builds the dialog but does not show it, so callers chain show(). Cancelling it only sets the
     * flag; a worker that is already running still completes its call.
     */
    protected Dialog showProgressDialog(String msg) {

        DialogInterface.OnCancelListener updateProgressCancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                ACNLog.d(TAG, "checkUpdateProgressCanceled = true");
                checkUpdateProgressCanceled = true;
            }
        };

        // The flag is reset before each new dialog, so a cancel on an earlier dialog cannot
        // suppress the result of this check.
        checkUpdateProgressCanceled = false;
        progressDialog = new DialogUtils(activity).createProgressDialog(msg,
                updateProgressCancelListener);
        return progressDialog;
    }

    /**
     * msg is a string resource id. The single OK button only writes a log line.
     */
    protected void showRestoreDialog(int msg) {
        android.content.DialogInterface.OnClickListener yesListener = new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                ACNLog.d(TAG, "show restore dialog");
            }
        };

        new DialogUtils(activity).showOkDialog(
                activity.getString(R.string.main_app_name),
                activity.getString(msg), yesListener);
    }

    protected void showUpgradeAvailableDialog() {
        ACNLog.d(TAG, "show upgrade available dialog");
        final android.content.DialogInterface.OnClickListener yesListener = new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                ACNSharedPreferences mp = new ACNSharedPreferences();
                // Both buttons record setNewVersionAlertedToday, so the choice is remembered
                // whichever way the user answers.
                mp.setNewVersionAlertedToday();
                // The worker starts before the upgrading dialog is assigned to progressDialog.
                // This handler runs on the UI thread, and showState is posted there, so showState
                // cannot run until this returns; by then the field holds the upgrading dialog that
                // it cancels.
                upgradeHotspotDirectory();
                showProgressDialog(
                        activity.getString(R.string.settings_upgrade_upgrading))
                        .show();
            }
        };
        android.content.DialogInterface.OnClickListener noListener = new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                ACNSharedPreferences mp = new ACNSharedPreferences();
                mp.setNewVersionAlertedToday();
                ACNLog.d(TAG, "show upgrade available dialog-----negative button");
            }
        };

        new DialogUtils(activity).showOkCancelDialog(
                activity.getString(R.string.main_app_name),
                activity.getString(R.string.settings_upgrade_new_version_found),
                yesListener, noListener);
    }

    protected void showUpgradeUnavailableDialog() {
        ACNLog.d(TAG, "show upgrade unavailable dialog");
        android.content.DialogInterface.OnClickListener yesListener = new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                ACNLog.d(TAG, "show upgrade unavailable dialog");
            }
        };

        new DialogUtils(activity).showOkDialog(
                activity.getString(R.string.main_app_name),
                activity.getString(R.string.settings_upgrade_disavailable_title),
                yesListener);
    }

    /**
     * Every branch cancels the progress dialog, but only code 0 refreshes the subtitle. On that
     * path the activity must be an ACNSettingsActivity, and the subtitle view is taken from that
     * class's static upgradeFragment.clickView.
     */
    protected void showState(int successState) {
        if (successState == 0) {
            ACNLog.d(TAG, "upgrade success");
            progressDialog.cancel();
            ACNSettingsActivity act = (ACNSettingsActivity) activity;
            TextView textView = (TextView) ACNSettingsActivity.upgradeFragment.clickView
                    .findViewById(R.id.subtitle);
            String lastUpdateDateStr = ACNModules.getInstance()
                    .getLastUpdateTime();
            // An empty or null time string shows the no-history text. Otherwise the string is
            // formatted into f_settings_upgrade_last_time.
            if (!TextUtils.isEmpty(lastUpdateDateStr)) {
                String upgradeHotspotDirectoryInfo = activity.getString(
                        R.string.f_settings_upgrade_last_time,
                        lastUpdateDateStr);
                textView.setText(upgradeHotspotDirectoryInfo);
            } else {
                textView.setText(activity
                        .getString(R.string.settings_upgrade_no_history));
            }
        } else if (successState == 1052) {
            ACNLog.d(TAG, "No update found");
            progressDialog.cancel();
        } else if (successState == 1058) {
            /* One or more updates is successful */
            ACNLog.d(TAG, "Update partly success");
            progressDialog.cancel();
        } else {
            /* Failed at updating a module */
            ACNLog.e(TAG, "Failed to upadate with error: " + successState);
            // All codes other than 0, 1052 and 1058 are logged as errors, but they only close the
            // dialog; the user gets no message.
            progressDialog.cancel();
        }

    }

    /**
     * update() runs off the UI thread, and its result code is handed to showState through
     * runOnUiThread because showState touches views.
     */
    protected void upgradeHotspotDirectory() {
        new Thread() {
            public void run() {
                // updateManager is reassigned to the shared ACNUpdateManager instance by both
                // worker paths.
                updateManager = ACNUpdateManager.getInstance();
                final int successState = updateManager.update();
                Runnable updateUI = new Runnable() {
                    public void run() {
                        showState(successState);
                    }
                };
                activity.runOnUiThread(updateUI);
            }
        }.start();
    }

    /**
     * Runs on the worker thread, so the cancel flag is checked there. Cancelling the dialog and
     * showing the follow-up happen inside a posted runnable because views may only be touched on
     * the UI thread. Any code other than 50 or 51 takes the failure-toast branch.
     */
    protected void UpgradeDialogState(int checkResult) {
        if (checkResult == 51) {
            /* There is at least one update available from the server */
            ACNLog.d(TAG, "Check update result: available");
            if (checkUpdateProgressCanceled == false) {
                Runnable run = new Runnable() {
                    public void run() {
                        progressDialog.cancel();
                        showUpgradeAvailableDialog();
                    }
                };
                activity.runOnUiThread(run);
            }
        } else if (checkResult == 50) {
            /* Everything is already up to date */
            ACNLog.d(TAG, "Check update result: unavailable");
            if (checkUpdateProgressCanceled == false) {
                Runnable run = new Runnable() {
                    public void run() {
                        progressDialog.cancel();
                        showUpgradeUnavailableDialog();
                    }
                };
                activity.runOnUiThread(run);
            }
        } else {
            ACNLog.d(TAG, "Check update result: error");
            if (checkUpdateProgressCanceled == false) {
                Runnable run = new Runnable() {
                    public void run() {
                        progressDialog.cancel();
                        Toast.makeText(activity,
                                R.string.settings_upgrade_check_failed,
                                Toast.LENGTH_LONG).show();
                    }
                };
                activity.runOnUiThread(run);
            }
        }
    }

    /**
     * The dialog is shown on the calling UI thread before the worker starts. The worker then
     * delivers its check result to UpgradeDialogState.
     */
    protected void upgradeWiFiBegining() {
        showProgressDialog(
                activity.getString(R.string.settings_upgrade_progress_title))
                .show();
        new Thread() {
            public void run() {
                updateManager = ACNUpdateManager.getInstance();
                // The registry is cleared first, so each check runs against the default modules
                // plus exactly these two wrappers.
                updateManager.clearModules();
                updateManager.registerDefaultModules();
                updateManager
                        .registerUpdateModule(new ACNRoamingDbUpdateWrapper());
                updateManager
                        .registerUpdateModule(new ACNConfigUpdateWrapper());
                final int checkResult = updateManager.checkAvailableUpdate();
                try {
                    // Holds the result back for two seconds after the check returns, so the
                    // progress dialog stays up at least that long. An interrupt is printed and
                    // ignored, and the result is still delivered.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                UpgradeDialogState(checkResult);

            }
        }.start();

    }

    /**
     * Accepting the mobile-data notice asks a second time only when the config value
     * MapDoubleConfirm equals "true", ignoring case. Any other value starts the check at once.
     */
    android.content.DialogInterface.OnClickListener use3gYesListener = new android.content.DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int whichButton) {
            if (ACNConfigDb.getInstance()
                    .getValueForKey("MapDoubleConfirm")
                    .equalsIgnoreCase("true")) {
                new DialogUtils(activity).showOkCancelDialog(
                        activity.getString(R.string.main_app_name),
                        activity.getString(R.string.map_use_3g_confirm),
                        cinfirm3gYesListener, cinfirm3gNoListener);
            } else {
                upgradeWiFiBegining();
            }
        }
    };

    /**
     * Declining hands the choice to the application object, which stores it. No check is started.
     */
    android.content.DialogInterface.OnClickListener use3gNoListener = new android.content.DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            IxtetorWifiApplication.getApplication()
                    .saveMobileDataAlertForNegativeButton();
        }
    };

    /**
     * Accepting the second confirmation starts the same check as the direct paths.
     */
    android.content.DialogInterface.OnClickListener cinfirm3gYesListener = new android.content.DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int whichButton) {
            upgradeWiFiBegining();
        }
    };

    /**
     * Declining the second confirmation simply dismisses it and does nothing else.
     */
    android.content.DialogInterface.OnClickListener cinfirm3gNoListener = new android.content.DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int whichButton) {
        }
    };

    /**
     * The no-network dialog's button has nothing to do beyond closing it.
     */
    android.content.DialogInterface.OnClickListener noNetworkListener = new android.content.DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int whichButton) {
        }
    };

    /**
     * Decides whether the update check may start at once or needs the user's consent on mobile
     * data. With no active network it shows an explanatory dialog instead.
     */
    public void onUpgradeClick() {
        try {
            ConnectivityManager cm = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                // Example: on mobile data, with the mobile-data alert on, ConfirmOnlyWhenRoaming
                // "true" and no roaming, the check starts with no dialog. While roaming, the same
                // settings show the 3G notice first. Network types other than mobile and wifi fall
                // through and do nothing.
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // With the alert turned off, mobile data is treated like wifi.
                    if (IxtetorWifiApplication.getApplication()
                            .getMobileDataAlert()) {
                        if (ACNConfigDb.getInstance()
                                .getValueForKey("ConfirmOnlyWhenRoaming")
                                .equalsIgnoreCase("true")) {
                            TelephonyManager telManager = (TelephonyManager) activity
                                    .getSystemService(Context.TELEPHONY_SERVICE);
                            boolean isRoaming = telManager.isNetworkRoaming();
                            if (isRoaming) {
                                new DialogUtils(activity).show3gDialog(
                                        activity.getString(R.string.main_app_name),
                                        activity.getString(R.string.map_use_3g_notice),
                                        use3gYesListener, use3gNoListener);
                            } else {
                                upgradeWiFiBegining();
                            }
                        } else {
                            // If ConfirmOnlyWhenRoaming is anything other than "true", the notice
                            // is shown on every mobile connection.
                            new DialogUtils(activity).show3gDialog(
                                    activity.getString(R.string.main_app_name),
                                    activity.getString(R.string.map_use_3g_notice),
                                    use3gYesListener, use3gNoListener);
                        }
                    } else {
                        upgradeWiFiBegining();
                    }

                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    upgradeWiFiBegining();
                }
            } else {
                new DialogUtils(activity).showOkDialog(
                        activity.getString(R.string.main_app_name),
                        activity.getString(R.string.map_no_active_network),
                        noNetworkListener);
            }
        } catch (Exception e) {
            // Any exception thrown along the way is printed, and the click ends with whatever had
            // been shown up to that point.
            e.printStackTrace();
        }

    }
}

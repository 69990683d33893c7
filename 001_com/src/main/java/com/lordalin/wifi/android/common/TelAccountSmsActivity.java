/*
 * Second verification step: the user types the code received by SMS, and it is sent with the phone
 * number passed in by TelAccountTelActivity. The confirm button checks the input locally, then a
 * worker thread calls TelSmsLogic. checkVerifyResult turns the response into a success dialog or
 * an error dialog. On success, or with the fixed test code in a debuggable build, the screen sets
 * result 200 and finishes, first opening the main activity if the start-from-settings flag is
 * unset. Back, from the key or the nav bar, reopens the phone screen with the number.
 */
package com.lordalin.wifi.android.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.utility.ACNLog;
import com.lordalin.wifi.android.R;
import com.lordalin.wifi.android.auth.TelSmsLogic;

/**
 * The interface for account verification with sms.
 */
public class TelAccountSmsActivity extends TelAccountActivity {

    private static final String TAG = TelAccountSmsActivity.class.getSimpleName();
    EditText mSmsEditText;
    Button mConfirmBtn;
    Editable smsEditable;
    /**
     * Holds the prefixed number from the intent extra. It is used for the server call and to
     * refill the phone screen on back.
     */
    String mPhoneNo;
    String mSmsCode;
    /**
     * Accepted without a server request only when the app is debuggable.
     */
    String mTestSms = "888666";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_sms);
        // The navigation bar is set up only when the start-from-settings flag is set; otherwise nb
        // stays null.
        if (getIntent() != null && mPreferences.getStartFromSettings()) {
            initNavBar();
        }
        // Already carries the prefix, because TelAccountTelActivity passes it through
        // appendPhoneNumberPrefix.
        mPhoneNo = getIntent().getStringExtra(TelAccountTelActivity.KEY_PHONE_NUMBER);
        initWidget();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishing sends this screen's result to the waiting phone screen, whose
            // onActivityResult then finishes too. The fresh phone screen started next replaces it
            // with the number filled in.
            finish();
            startAccountTelActivity(mPhoneNo);
            // Returning false skips the default back handling, because the screen change is
            // already done here.
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    protected void initNavBar() {
        nb = (NavigationBar) findViewById(R.id.nav_bar);
        nb.setBarTitle(getString(R.string.settings_account_verification_title));
        nb.setButtonWidth(IxtetorWifiApplication.getApplication().backButtonWidth);
        nb.setButtonHeight(IxtetorWifiApplication.getApplication().backButtonHeight);
        nb.setLeftBarButton("");
        NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                // 0 is the left (back) button
                if (which == 0) {
                    finish();
                    startAccountTelActivity(mPhoneNo);
                }
            }
        };
        nb.setNavigationBarListener(nbl);
        nb.setVisibility(View.VISIBLE);
    }

    private void initWidget() {
        mSmsEditText = (EditText) findViewById(R.id.sms_edit_text);
        mConfirmBtn = (Button) findViewById(R.id.account_btn_confirm);
        mConfirmBtn.setOnClickListener(confirmListener);
    }

    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSmsCode = mSmsEditText.getText().toString();
            // The shortcut needs both a debuggable build and an exact match; any other input goes
            // through matchRegular.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                    && mTestSms.equals(mSmsCode)) {
                // applyed for test account
                mPreferences.saveUserName(mPhoneNo);
                mPreferences.savePassword("test");
                // The phone number is saved without the prefix, while the user name keeps the full
                // form; for example, 525512345678 is saved as 5512345678.
                mPreferences.savePhoneNo(TelAccountTelActivity.trimPhoneNumberPrefix(mPhoneNo));
                if (!mPreferences.getStartFromSettings()) {
                    mPreferences.saveStartFromSettings(true);
                    startMainActivity();
                }
                // TelAccountTelActivity passes 200 on with setResult before it finishes itself.
                setResult(200);
                finish();
            } else if (matchRegular(mSmsCode)) {
                startConfirm();
            } else {
                // Reached only when matchRegular fails; it has already shown the reason, so the
                // field is just cleared.
                mSmsEditText.setText("");
            }
        }
    };

    private void startConfirm() {
        showProgressDialog(getString(R.string.settings_account_verifying_pls_wait));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both the request and checkVerifyResult run on this worker thread; the error
                    // helpers post to the UI thread themselves.
                    int responseCode = TelSmsLogic.getInstance().requestVerfiySmsCode(mPhoneNo, mSmsCode);
                    checkVerifyResult(responseCode);
                    dismissProgress();
                } catch (Exception e) {
                    // On any exception the spinner is closed and the error is logged, but the user
                    // sees no error dialog.
                    dismissProgress();
                    ACNLog.e(TAG, "confirm exception:" + e);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void checkVerifyResult(int verifyResult) {
        ACNLog.i(TAG, "check verification code, Result code:" + verifyResult);
        switch (verifyResult) {
            case 0:
                // Success needs an explicit post because showVerifySucessDialog, unlike the error
                // helpers, does not post to the UI thread itself.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showVerifySucessDialog();
                    }
                });
                break;
            case 21:
                showErrorDialog(R.string.settings_account_verification_code_incorrect);
                break;
            case 22:
                // An expired code ends this screen once OK is tapped, and the waiting phone screen
                // then finishes as well.
                showErrorAndFinish(getString(R.string.settings_account_verification_code_expired));
                break;
            case 8000:
                showErrorDialog(R.string.settings_account_verify_no_inet);
                break;
            default:
                showErrorDialog(getString(R.string.settings_account_verify_failed));
        }
    }

    private boolean matchRegular(String str) {
        boolean ret = true;
        if (!TextUtils.isEmpty(str)) {
            if (!checkString(str)) {
                String msg = getString(R.string.settings_account_verification_code_invalid);
                showErrorDialog(msg);
                ret = false;
            }
        } else {
            ret = false;
            String msg = getString(R.string.settings_account_verification_code_empty);
            showErrorDialog(msg);
        }
        return ret;
    }

    private boolean checkString(String str){
        // Spaces anywhere are ignored, so "123 456" passes. Only the length is checked, not
        // whether the characters are digits.
        return str.trim().replace(" ", "").length() == 6;
    }

    protected void checkNetworkType() {
        try {
            NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
            // Only the presence of an active network is checked here, not the reachability that
            // checkInternet tests.
            if (info != null) {
                startConfirm();
            } else {
                showNoActiveDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showVerifySucessDialog() {
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Same completion as the debug shortcut: set the flag and open the main activity
                // only the first time, then report 200.
                if (!mPreferences.getStartFromSettings()) {
                    mPreferences.saveStartFromSettings(true);
                    startMainActivity();
                }
                setResult(200);
                finish();
            }
        };
        new DialogUtils(TelAccountSmsActivity.this).showYesDialog(getString(R.string.main_app_name),
                getString(R.string.settings_account_notice_success), yesListener);
    }

    private void startMainActivity() {
        // The main activity class comes from the application, so this screen never names it.
        Intent mainIntent = new Intent(TelAccountSmsActivity.this, IxtetorWifiApplication.getApplication().getMainActivityClass());
        startActivity(mainIntent);
    }

    private void startAccountTelActivity(String phoneNo) {
        Intent accountIntent = new Intent(TelAccountSmsActivity.this, TelAccountTelActivity.class);
        accountIntent.putExtra(TelAccountTelActivity.KEY_PHONE_NUMBER, phoneNo);
        startActivity(accountIntent);
    }
}

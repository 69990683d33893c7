/*
 * First verification step: the user enters a phone number and confirms it in a yes/no dialog. A
 * worker thread then asks TelMsisdnLogic to send an SMS code to the number with USERNAME_PREFIX
 * prepended. A response of 0 or 10 opens TelAccountSmsActivity for a result, passing the prefixed
 * number. Whatever result comes back is forwarded with setResult, and this screen finishes.
 * trimPhoneNumberPrefix and appendPhoneNumberPrefix convert between the shown or stored form and
 * the form sent to the server, and the SMS screen uses them too.
 */
package com.lordalin.wifi.android.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixtetor.ui.widget.NavigationBar;
import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.ixtetor.wifi.auth.sim.ACNSIMCard;
import com.ixtetor.wifi.utility.ACNLog;
import com.lordalin.wifi.android.R;
import com.lordalin.wifi.android.auth.TelMsisdnLogic;

/**
 * The interface for account verification with phone number.
 */
public class TelAccountTelActivity extends TelAccountActivity {

    private static final String TAG = TelAccountTelActivity.class.getSimpleName();
    public static final String PHONE_NUMBER = "phone_nmber";
    /**
     * Intent extra key shared with TelAccountSmsActivity in both directions.
     */
    public static String KEY_PHONE_NUMBER = "phone_number";
    /**
     * The typed number must have exactly this many characters; no digit check is made.
     */
    public static final int TEL_ACCOUNT_LENGTH = 10;
    Button confirmBtn;
    EditText mPhoneEditText;
    Editable phoneEditable;
    String mPhoneNo;
    /**
     * An exact match skips validation, the confirm dialog and the server request, and goes
     * straight to the SMS screen.
     */
    String mTestTel = "13800000";
    /**
     * Removed for display and storage, and added for the server and the SMS screen.
     */
    public static final String USERNAME_PREFIX = "52";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_tel);
        if (getIntent() != null && mPreferences.getStartFromSettings()) {
            initNavBar();
        }
        initWidget();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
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
                }
            }
        };
        nb.setNavigationBarListener(nbl);
        nb.setVisibility(View.VISIBLE);
    }

    private void initWidget() {
        mPhoneEditText = (EditText) findViewById(R.id.phone_edit_text);
        confirmBtn = (Button) findViewById(R.id.account_btn_confirm);
        confirmBtn.setOnClickListener(confirmListener);
    }

    private void initMobileNo() {
        // Uses, in order, the number sent back by the SMS screen, the saved phone number, and then
        // the SIM's MSISDN, each shown without the prefix.
        String phoneNoFromSms = getIntent().getStringExtra(KEY_PHONE_NUMBER);
        String userName = mPreferences.getPhoneNo();
        if (!TextUtils.isEmpty(phoneNoFromSms)) {
            mPhoneEditText.setText(trimPhoneNumberPrefix(phoneNoFromSms));
        } else if (!TextUtils.isEmpty(userName)) {
            mPhoneEditText.setText(trimPhoneNumberPrefix(userName));
        } else {
            String phoneNo = ACNSIMCard.getMSISDN();
            if (!TextUtils.isEmpty(phoneNo)) {
                mPhoneEditText.setText(trimPhoneNumberPrefix(phoneNo));
            }
        }
        phoneEditable = mPhoneEditText.getText();
        // Places the cursor after any prefilled text.
        Selection.setSelection(phoneEditable, phoneEditable.length());
    }
    
    public static String trimPhoneNumberPrefix(String phoneNo) {
        // Removes every plus sign, then at most one leading prefix; for example, "+525512345678"
        // becomes "5512345678". A null argument throws.
        String trimStr = phoneNo.replace("+", "");
        if (trimStr.startsWith(USERNAME_PREFIX)) {
            trimStr = trimStr.substring(USERNAME_PREFIX.length());
        }
        return trimStr;
    }
    
    public static String appendPhoneNumberPrefix(String phoneNo) {
        String appendStr = phoneNo.replace("+", "");
        // A number that already starts with the prefix keeps its form apart from the removed plus
        // signs; for example, "5512345678" becomes "525512345678".
        if (!appendStr.startsWith(USERNAME_PREFIX)) {
            appendStr = USERNAME_PREFIX + appendStr;
        }
        return appendStr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the SMS screen's result, such as 200 on success, up to whoever started this
        // screen, then closes. The request code is not checked.
        setResult(resultCode);
        finish();
    }

    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPhoneNo = mPhoneEditText.getText().toString();
            // The test number is compared before validation, so it does not need
            // TEL_ACCOUNT_LENGTH characters.
            if (mTestTel.equals(mPhoneNo)) {
                // applyed for test account
                startSmsActivity();                
            } else if (matchRegular(mPhoneNo)) {
                showConfirmDialog();
            }
        }
    };

    private void startConfirm() {
        showProgressDialog(getString(R.string.settings_account_verifying_pls_wait));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server gets the prefixed form, while mPhoneNo keeps what was typed.
                    int responseCode = TelMsisdnLogic.getInstance().requestSmsCode(appendPhoneNumberPrefix(mPhoneNo));
                    checkVerifyResult(responseCode);
                    dismissProgress();                    
                } catch (Exception e) {
                    dismissProgress();
                    ACNLog.e(TAG, "confirm exception:" + e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void checkVerifyResult(int responseCode) {
        ACNLog.i(TAG, "check verfication code: " + responseCode);
        switch (responseCode) {
            case 0:
            // Both 0 and 10 count as a sent code and lead to the SMS screen.
            case 10:
                startSmsActivity();
                break;
            case 8000:
                showErrorDialog(R.string.settings_account_verify_no_inet);
                break;
            default:
                showErrorDialog(getString(R.string.settings_account_verify_failed));
                break;
        }
    }

    private boolean matchRegular(String str) {
        boolean ret = true;
        if (!TextUtils.isEmpty(str)) {
            if (!checkString(str)) {
                String msg = getString(R.string.settings_account_mobile_phone_number_invalid);
                showErrorDialog(msg);
                ret = false;
            }
        } else {
            ret = false;
            String msg = getString(R.string.settings_account_mobile_phone_number_empty);
            showErrorDialog(msg);
        }
        return ret;
    }

    private boolean checkString(String str){
        // Counts characters as typed, so spaces or a plus sign count toward the length.
        return str.length() == TEL_ACCOUNT_LENGTH;
    }

    protected void checkNetworkType() {
        try {
            NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
            if (info != null) {
                showConfirmDialog();
            } else {
                showNoActiveDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected void showConfirmDialog() {
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                startConfirm();
            }
        };
        // The message shows the number without the prefix, and only the Yes button starts the
        // request.
        new DialogUtils(TelAccountTelActivity.this).showYesNoDialog(
                this.getString(R.string.main_app_name),
                getString(R.string.settings_account_confirm_phone_number_before_verify,
                        trimPhoneNumberPrefix(mPhoneNo)),
                yesListener);
    }

    private void startSmsActivity() {
        Intent smsIntent = new Intent(TelAccountTelActivity.this, TelAccountSmsActivity.class);
        smsIntent.putExtra(KEY_PHONE_NUMBER, appendPhoneNumberPrefix(mPhoneNo));
        // Request code 100 is not read back; onActivityResult handles any result the same way.
        startActivityForResult(smsIntent, 100);
    }
}

/*
 * Customizes the shared main screen in three ways: it supplies a TelController, builds an
 * account-expired dialog whose Yes button opens TelAccountTelActivity, and asks for charge
 * confirmation before connecting. The prompt is skipped once remember-me, a past confirmation or
 * auto-connect is set in mPreferences. In that case the controller handles the click and the
 * connection details page is shown. When the prompt does appear, its Yes button connects through
 * fireMainButtonClicked.
 */
package com.lordalin.wifi.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixtetor.wifi.android.ACNMainActivity;
import com.ixtetor.wifi.android.controller.IController;
import com.ixtetor.wifi.android.model.ACNModel;
import com.ixtetor.wifi.android.utils.DialogUtils;
import com.lordalin.wifi.android.common.TelAccountTelActivity;
import com.lordalin.wifi.android.controller.TelController;
import com.lordalin.wifi.android.utils.TelPhoneBookUtils;

public class TelMainActivity extends ACNMainActivity {
    /**
     * Menu.FIRST is 1, so this id is 3; onCreateDialog checks it before passing other ids to the
     * parent.
     */
    public static final int DIALOG_ACCOUNT_EXPIRED = Menu.FIRST + 2;
    
    /**
     * A retail rate starting with this prefix adds the remark paragraph to the confirmation text.
     */
    private static final String RATE_PREFIX = "dc:";

    @Override
    protected IController createController(ACNModel model) {
        TelController controller = new TelController(model, this);
        return controller;
    }

    @Override
    protected Dialog onCreateDialog(final int paramInt) {
        if (paramInt == DIALOG_ACCOUNT_EXPIRED) {
            return createAccountExpiredDialog();
        }
        return super.onCreateDialog(paramInt);
    }
    
    public Dialog createAccountExpiredDialog() {
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                    int whichButton) {
                Intent intent = new Intent(TelMainActivity.this,
                        TelAccountTelActivity.class);
                startActivity(intent);
            }
        };
        DialogUtils dialog = new DialogUtils(this);
        String dialogMessage = getString(R.string.settings_account_account_expired);
        return dialog
                .createYesNoDialog(getString(R.string.main_app_name),
                        dialogMessage, yesListener, null);
    }
    
    @Override
    public void alertChargeAndConnect(final String ssid) {
        // All three flags must be false for the prompt to appear; any true flag connects at once.
        if (!mPreferences.getRememberMe()
                && !mPreferences.isChargeConfirmedOneTime() && !mPreferences.isAutoConnect()) {
            View chargeConfirmationView = LayoutInflater.from(this).inflate(
                    R.layout.charge_confirmation, null);
            TextView chargeMsg = (TextView) chargeConfirmationView
                    .findViewById(R.id.charge_message);
            final CheckBox checkBox = (CheckBox) chargeConfirmationView
                    .findViewById(R.id.checkbox);
            
            // With the prefix, the two strings are joined by two HTML line breaks and rendered
            // through Html.fromHtml; otherwise the plain confirm string is shown.
            if (TelPhoneBookUtils.getTelInstance().getRetailRate(ssid).startsWith(RATE_PREFIX)) {
                String confirmMsg = getString(R.string.main_wifi_connect_confirm);
                String confirmNoteMsg = getString(R.string.main_wifi_connect_confirm_remark);
                confirmMsg = new StringBuilder(confirmMsg).append("<br><br>").append(confirmNoteMsg).toString();
                chargeMsg.setText(Html.fromHtml(confirmMsg));
            } else {
                chargeMsg.setText(R.string.main_wifi_connect_confirm);
            }
            
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0,
                        boolean arg1) {
                    // Saved on every toggle, so the value follows the box before any button is
                    // pressed; No then forces it back to false.
                    mPreferences.saveRememberMe(checkBox.isChecked());
                }
            });
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                        int whichButton) {
                    // Later calls read this flag at the top of the method and skip the prompt.
                    mPreferences
                            .setChargeConfirmedOneTime(true);
                    fireMainButtonClicked(null, ssid);
                }
            };
            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                        int whichButton) {
                    // Declining clears remember-me even when the box was ticked, so the next call
                    // prompts again.
                    mPreferences.saveRememberMe(false);
                }
            };
            DialogUtils dialog = new DialogUtils(this);
            dialog.showCustViewDialog(getString(R.string.main_app_name),
                    chargeConfirmationView, yesListener, noListener);
        } else {
            // Without a controller nothing happens and the details page is not shown.
            if (mController != null) {
                mController.handleMainButtonClicked();
                showConnectionDetailsPage();
            } 
        }
    }
}

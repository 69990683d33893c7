/*
 * Model whose update check also starts the data plan request, right after the module update check.
 */
package com.lordalin.wifi.android.model;

import android.content.Context;

import com.ixtetor.wifi.android.model.ACNWisprModel;
import com.lordalin.wifi.android.auth.TelDataPlanLogic;

public class TelWisprModel extends ACNWisprModel {
    public TelWisprModel(Context context) {
        super(context);
    }

    @Override
    protected void checkUpdate() {
        checkModuleUpdate();
        TelDataPlanLogic.getInstance().startToRequest();
    }
}

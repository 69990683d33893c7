/*
 * Receives alarm broadcasts and forwards each one's action to ACNService, passing the application
 * context rather than the receiver's, so the service decides what the alarm means.
 */
package com.ixtetor.wifi.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.utility.ACNLog;

public class ACNAlarmReceiver extends BroadcastReceiver {
    
    private static final String TAG = ACNAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        
        ACNLog.d(TAG, "Received alarm,action:" + intent.getAction());

        ACNService.startService(IxtetorWifiApplication.getContext(), intent.getAction());
    }
}

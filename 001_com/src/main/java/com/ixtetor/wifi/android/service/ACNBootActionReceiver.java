/*
 * Reacts to boot and shutdown broadcasts. After boot it starts ACNService with the start action,
 * but only when the auto-start preference is on. On shutdown it forwards the action to the service
 * only if the service is running.
 */
package com.ixtetor.wifi.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;

public class ACNBootActionReceiver extends BroadcastReceiver {
    
    private final String TAG = ACNBootActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
       
        String action = intent.getAction();
        
        // Broadcasts without an action are ignored.
        if (TextUtils.isEmpty(action))
            return;
        
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            
            Log.i(TAG, "Received BOOT_COMPLETED_ACTION");
            boolean autoStart = IxtetorWifiApplication.getApplication().getSharedPreferencesClass().getAutoStart();
            Log.i(TAG, "Auto starting Preference value:" + autoStart);

            if (autoStart) {
                Log.i(TAG, "Auto starting");
                ACNService.startService(IxtetorWifiApplication.getContext(), "com.ixtetor.android.apis.START");
            }
        } else  if (action.equals("android.intent.action.ACTION_SHUTDOWN")){
            Log.i(TAG, "Received ACTION_SHUTDOWN");
            // Skipped when the service is not running, so a shutdown broadcast never starts the
            // service.
            if (ACNService.isRunning) {
                ACNService.startService(IxtetorWifiApplication.getContext(), action);
            }
        }
    }
}

/*
 * Wraps AlarmManager to schedule and cancel broadcasts of one action to ACNAlarmReceiver.
 */
package com.ixtetor.wifi.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * ACNAlarm, handle alarm 
 * @Description Schedules and cancels alarms that broadcast the given action to ACNAlarmReceiver.
 *  
 */
public class ACNAlarm {
    
    private static final String TAG = ACNAlarm.class.getSimpleName();
    private Context mContext;
    private String mAction;
    
    /**
     * @Description Constructs ACNAlarm
     * @param context, context of the mobile device
     * @param action, action broadcast when the alarm fires
     */
    public ACNAlarm(Context context, String action) {
        mContext = context;
        mAction = action;
    }
    
    /**
     * A positive interval schedules a repeating alarm, and zero or less a one-shot; type and
     * triggerAtTime go straight to AlarmManager. The PendingIntent is keyed on the receiver, the
     * action and request code 0, so starting again with the same action replaces the earlier
     * alarm.
     */
    public void start(int type, long triggerAtTime, long interval) {
        AlarmManager am=(AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        
        Intent i = new Intent(mContext, ACNAlarmReceiver.class);
        i.setAction(mAction);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, i, 0);
        
        if (interval > 0)
            am.setRepeating(type, triggerAtTime, interval, pi);
        else
            am.set(type, triggerAtTime, pi);
    }
    
    /**
     * Rebuilds the same intent as start so the PendingIntent matches and cancel removes that
     * alarm.
     */
    public void stop() {
        AlarmManager am=(AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        
        Intent i = new Intent(mContext, ACNAlarmReceiver.class);
        i.setAction(mAction);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, i, 0);
        
        am.cancel(pi);
    }
}

/*
 * Posts and cancels the app's status-bar notifications through one NotificationManager held by a
 * lazily built singleton. The show methods turn string resource ids into text where given ids,
 * then choose a fixed notification id, flags, icon and target activity. Most delegate to
 * showNotification, while the custom-layout and push variants build their own Notification.
 * Posting under an id that is already showing replaces that notification, so each id slot holds at
 * most one at a time, and the cancel methods clear slots by id.
 */
package com.ixtetor.wifi.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixtetor.wifi.android.common.IxtetorWifiApplication;
import com.ixtetor.wifi.lib.R;

public class ACNNotificationManager {

    /**
     * We store an instance of this manager in order to keep it
     * (as well the application's status while the service runs)
     * To instantiate it we use "double-checked locking" to avoid synchronized
     * blocks if possible.
     */
    private static volatile ACNNotificationManager uniqueInstance = null;
    // This ID will be useful for notification, references, etc.
    public static final int IXTETOR_PERSISTENT_NOTIFICATION_ID = R.string.main_app_name;
    /**
     * The four ids are consecutive, starting from a string resource id, so they differ from one
     * another. The id chosen decides which earlier notification a new one replaces.
     */
    public static final int IXTETOR_AUTO_NOTIFICATION_ID = IXTETOR_PERSISTENT_NOTIFICATION_ID + 1;
    public static final int IXTETOR_CUSTOMIZED_NOTIFICATION_ID = IXTETOR_PERSISTENT_NOTIFICATION_ID + 2;
    public static final int IXTETOR_PUSH_NOTIFICATION_ID = IXTETOR_PERSISTENT_NOTIFICATION_ID + 3;

    /**
     * Application context captured on the first getInstance call, used for resources, intents and
     * the notification service.
     */
    private Context mContext;
    private NotificationManager mNM;
    
    /**
     * We avoid "direct" calls to our application context using the "Singleton"
     * pattern, with double-checked locking in order to avoid synchronized
     * blocks if possible.
     */
    private ACNNotificationManager(Context context) {
        mContext = context;
        mNM = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    } 
    
    /**
     * The field is volatile so the double-checked lock publishes a fully built instance to other
     * threads.
     */
    public static ACNNotificationManager getInstance() {
        if (uniqueInstance == null) {
            synchronized (ACNNotificationManager.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new ACNNotificationManager(IxtetorWifiApplication.getContext());
                }
            }
        }

        return uniqueInstance;
    }
    
    /**
     * Turns both resource ids into text before delegating.
     */
    public void showCustomized(int titleId, int textId) {
        
        CharSequence text = mContext.getText(textId);
        CharSequence title = mContext.getText(titleId);
        showCustomized(title, text);
    }

    /**
     * Fills the image and text views of a custom layout, auto-cancels on tap and opens the main
     * activity. It is posted under the customized id, so each call replaces the previous one.
     */
    public void showCustomized(CharSequence title, CharSequence text) {

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.ic_notification_ongoing, "Warning",
                System.currentTimeMillis());

        RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.custom_notification_layout);
        contentView.setImageViewResource(R.id.custom_noti_image,
                R.drawable.ic_notification_ongoing);
        contentView.setTextViewText(R.id.custom_noti_text, text);
        notification.contentView = contentView;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent(mContext, IxtetorWifiApplication.getApplication().getMainActivityClass());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                notificationIntent, 0);
        notification.contentIntent = contentIntent;
        mNM.notify(IXTETOR_CUSTOMIZED_NOTIFICATION_ID, notification);
    }
    
    /**
     * Custom push layout with icon, title and text, plus sound and vibration; a tap opens the
     * settings activity. It shares the push id with showNotificationPush, so either one replaces
     * the other.
     */
    public void showCustomizedNotificationPush(CharSequence title, int icon, CharSequence text) {

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(icon, title,
                System.currentTimeMillis());

        RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.custom_notification_push_layout);
        contentView.setImageViewResource(R.id.custom_notice_image, icon);
        contentView.setTextViewText(R.id.custom_notice_title, title);
        contentView.setTextViewText(R.id.custom_notice_text, text);
        notification.contentView = contentView;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        Intent notificationIntent = new Intent(mContext, IxtetorWifiApplication.getApplication().getSettingsActivityClass());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                notificationIntent, 0);
        notification.contentIntent = contentIntent;
        mNM.notify(IXTETOR_PUSH_NOTIFICATION_ID, notification);
    }

    /**
     * Standard layout filled from the passed context. The intent clears the existing task, and
     * FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent so the new one is used.
     */
    public void showNotificationPush(Context context, CharSequence title,
            int icon, CharSequence text) {

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(icon, text,
                System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        Intent notificationIntent = new Intent(mContext, IxtetorWifiApplication.getApplication().getMainActivityClass());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(context, title, text, contentIntent);
        mNM.notify(IXTETOR_PUSH_NOTIFICATION_ID, notification);
    }
    
    public void showAutoCancel(int titleId, int textId) {
        
        CharSequence text = mContext.getText(textId);
        CharSequence title = mContext.getText(titleId);
        showAutoCancel(title, text, 0);
    }

    /**
     * Auto-cancelled notification under the shared auto id, so it replaces any earlier auto-cancel
     * or error notification. A non-zero defaults value adds sound, vibration or lights.
     */
    public void showAutoCancel(CharSequence title, CharSequence text, int defaults) {

        int flags = 0;
        flags |= Notification.FLAG_AUTO_CANCEL;
        showNotification(mContext, IXTETOR_AUTO_NOTIFICATION_ID, title, text,
                R.drawable.ic_notification_ongoing, flags, defaults, IxtetorWifiApplication
                        .getApplication().getMainActivityClass());
    }
    
    public void showAutoCancel(int notificationID, int titleId, int textId) {
        
        CharSequence text = mContext.getText(textId);
        CharSequence title = mContext.getText(titleId);
        showAutoCancel(notificationID, title, text, 0);
    }
    
    /**
     * Same as the other overload but lets the caller choose the id, so several of these can be
     * shown at once.
     */
    public void showAutoCancel(int notificationID, CharSequence title, CharSequence text, int defaults) {

        int flags = 0;
        flags |= Notification.FLAG_AUTO_CANCEL;
        showNotification(mContext, notificationID, title, text,
                R.drawable.ic_notification_ongoing, flags, defaults, IxtetorWifiApplication
                        .getApplication().getMainActivityClass());
    }
    
    public void showPersistent(int titleId, int textId) {
        
        CharSequence text = mContext.getText(textId);
        CharSequence title = mContext.getText(titleId);
        showPersistent(title, text);
    }
    
    public void showPersistent(CharSequence title, CharSequence text) {
        
        showPersistent(title, text, R.drawable.ic_notification_ongoing);
    }
    
    public void showPersistent(int titleId, int textId, int iconId) {
        
        CharSequence text = mContext.getText(textId);
        CharSequence title = mContext.getText(titleId);
        showPersistent(title, text, iconId);
    }

    /**
     * The ongoing and no-clear flags keep it in the panel until cancelPersistent removes it by the
     * persistent id.
     */
    public void showPersistent(CharSequence title, CharSequence text, int iconId) {

        int flags = 0;
        flags |= Notification.FLAG_ONGOING_EVENT;
        flags |= Notification.FLAG_NO_CLEAR;
        showNotification(mContext, IXTETOR_PERSISTENT_NOTIFICATION_ID, title, text, iconId, flags, 0,
                IxtetorWifiApplication.getApplication().getMainActivityClass());
    }
    
    /**
     * The caller supplies the flags outright, and the notification uses the persistent id, so it
     * replaces any persistent notification.
     */
    public void showIxtetorNotification(CharSequence title, CharSequence text,
            int flags) {

        showNotification(mContext, IXTETOR_PERSISTENT_NOTIFICATION_ID, title, text,
                R.drawable.ic_notification_ongoing, flags, 0, IxtetorWifiApplication
                        .getApplication().getMainActivityClass());
    }
    
    /**
     * The text serves as both ticker and body, and a tap launches notificationActivityClass. A
     * defaults value of 0 leaves the notification's defaults untouched. showError passes -1, which
     * sets every default bit, so sound, vibration and lights all apply.
     */
    public void showNotification(Context context, int notificationID, CharSequence title,
            CharSequence text, int iconID, int flags, int defaults, Class<?> notificationActivityClass)
    {
        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(iconID, text,
                System.currentTimeMillis());
        notification.flags |= flags;

        // The PendingIntent to launch our activity if the user selects this
        // notification
        Intent notificationIntent = new Intent(context, notificationActivityClass);
        // Callers here pass the application context, which can only start an activity in a new
        // task.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(context, title, text, contentIntent);
        if (defaults != 0) {
              notification.defaults |= defaults;
        }
        mNM.notify(notificationID, notification);
    }

    public void showError(int titleId, int textId) {
        
        CharSequence text = mContext.getText(textId);
        CharSequence title = mContext.getText(titleId);
        showError(title, text);
    }
    
    /**
     * Uses the auto id, so an error notification and an auto-cancel notification replace each
     * other.
     */
    public void showError(CharSequence title, CharSequence text) {

        int flags = 0;
        flags |= Notification.FLAG_AUTO_CANCEL;
        showNotification(mContext, IXTETOR_AUTO_NOTIFICATION_ID, title, text, R.drawable.ic_notification_ongoing,
                flags, -1, IxtetorWifiApplication.getApplication().getMainActivityClass());
    }

    /**
     * Removes whatever is showing under that id; nothing happens if no notification is showing
     * there.
     */
    public void cancelNotification(int notificationId) {
        mNM.cancel(notificationId);
    }

    /**
     * Cancel all notifications posted by this manager.
     */
    public void cancelAll() {

        mNM.cancelAll();
    }

    public void cancelPersistent() {

        // Cancel the persistent notification.
        cancelNotification(IXTETOR_PERSISTENT_NOTIFICATION_ID);
    }

    public void removeAutoCancelNotification() {
        // Cancel the notification.
        cancelNotification(IXTETOR_AUTO_NOTIFICATION_ID);
    }
}

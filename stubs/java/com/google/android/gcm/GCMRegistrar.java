/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm, gcm.jar), which is
 * not on Maven Central. No Google service is involved: register() makes up a registration id on
 * the phone and hands it to the app's GCMBaseIntentService subclass, as the GCM service would;
 * deliverMessage() hands that service a push message (what a push server would send through GCM),
 * for the tests and the start command.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";

    private GCMRegistrar() {
    }

    /** The stand-in runs on any device. */
    public static void checkDevice(Context context) {
    }

    /**
     * @throws IllegalStateException if the manifest declares no service extending
     *         GCMBaseIntentService, which would get nothing
     */
    public static void checkManifest(Context context) {
        // The library also checks the C2D_MESSAGE permission and the GCM broadcast receiver; this
        // stub looks only for the service.
        if (findService(context) == null) {
            throw new IllegalStateException("No GCMBaseIntentService declared in the manifest of "
                    + context.getPackageName());
        }
    }

    /** The id this phone was given, or "" before register() or after unregister(). */
    public static String getRegistrationId(Context context) {
        // This stub keeps the id across app updates, while the library returns "" once the app
        // version differs from the one that registered.
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Gives the app a new registration id for the senders and tells its service (onRegistered).
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id");
        }
        String regId = "standin-" + UUID.randomUUID().toString().replace("-", "");
        // The stub stores the id itself before telling the service; in the library, the id is
        // stored when the service receives it from GCM.
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).putBoolean(PROPERTY_ON_SERVER, false).commit();
        Log.i(TAG, "registered " + context.getPackageName() + " for senders " + TextUtils.join(",", senderIds));
        deliver(context, new Intent(INTENT_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    /**
     * Drops the registration id and tells the app's service (onUnregistered with the old id).
     */
    public static void unregister(Context context) {
        String oldId = getRegistrationId(context);
        prefs(context).edit().remove(PROPERTY_REG_ID).commit();
        deliver(context, new Intent(INTENT_REGISTRATION).putExtra(EXTRA_UNREGISTERED, oldId));
    }

    public static boolean isRegisteredOnServer(Context context) {
        // The flag never expires in this stub; the library treats it as false once its lifespan, a
        // week by default, has passed.
        return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /** The stand-in holds no receivers or retries to release. */
    public static void onDestroy(Context context) {
    }

    /**
     * Stand-in only: a push message with these data fields arrives for a registered app and goes
     * to its service's onMessage.
     *
     * @return false if the app has no registration id, so GCM would not deliver it
     */
    public static boolean deliverMessage(Context context, Bundle data) {
        if (getRegistrationId(context).length() == 0) {
            Log.w(TAG, "message dropped: " + context.getPackageName() + " is not registered");
            return false;
        }
        Intent intent = new Intent(INTENT_RECEIVE);
        intent.putExtras(data);
        deliver(context, intent);
        return true;
    }

    private static void deliver(Context context, Intent intent) {
        String service = findService(context);
        if (service == null) {
            Log.w(TAG, "no GCMBaseIntentService to deliver " + intent.getAction() + " to");
            return;
        }
        intent.setClassName(context.getPackageName(), service);
        context.startService(intent);
    }

    private static String findService(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    try {
                        if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                            return service.name;
                        }
                    } catch (ClassNotFoundException e) {
                        // declared but not built: not a GCM service
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

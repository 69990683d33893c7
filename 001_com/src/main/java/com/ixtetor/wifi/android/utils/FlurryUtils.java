/*
 * Routes the app's analytics through one shared object that forwards to FlurryAgent only while
 * isStartFlurry() returns true, so overriding that single method silences every call at once. Each
 * screen is expected to call onStartSession and onEndSession with the same context. A timed event
 * opened with logEvent(id, true) stays open until endTimedEvent(id). The static helpers need no
 * instance and return fixed English strings for use as event names or parameters.
 */
package com.ixtetor.wifi.android.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.ixtetor.wifi.lib.R;

import java.util.Map;

/**
 * The screens' analytics: sessions per activity and named events, sent to Flurry while
 * isStartFlurry() is true (a flavour may turn analytics off by overriding it). The static helpers
 * turn localized texts and setting values into fixed English texts for the events.
 */
public class FlurryUtils {

    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Created on the first getInstance call. The constructor is protected, but getInstance always
     * builds this class itself, not a subclass.
     */
    private static FlurryUtils instance;

    protected FlurryUtils() {
    }

    /**
     * The outer null test skips locking once the instance exists. The inner test stops two threads
     * that both saw null from each building an instance.
     */
    public static FlurryUtils getInstance() {
        if (instance == null) {
            synchronized (FlurryUtils.class) {
                if (instance == null) {
                    instance = new FlurryUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Every forwarding method below checks this first, so returning false turns all of them into
     * no-ops without touching FlurryAgent.
     */
    public boolean isStartFlurry() {
        return true;
    }

    public void onStartSession(Context context) {
        if (this.isStartFlurry()) {
            FlurryAgent.onStartSession(context, FLURRY_API_KEY);
        }
    }

    public void onEndSession(Context context) {
        if (this.isStartFlurry()) {
            FlurryAgent.onEndSession(context);
        }
    }

    public void logEvent(String eventId) {
        if (this.isStartFlurry()) {
            FlurryAgent.logEvent(eventId);
        }
    }

    public void logEvent(String eventId, Map<String, String> parameters) {
        if (this.isStartFlurry()) {
            FlurryAgent.logEvent(eventId, parameters);
        }
    }

    /**
     * With timed set to true, the event's duration runs until endTimedEvent is called with the
     * same eventId.
     */
    public void logEvent(String eventId, boolean timed) {
        if (this.isStartFlurry()) {
            FlurryAgent.logEvent(eventId, timed);
        }
    }

    public void endTimedEvent(String eventId) {
        if (this.isStartFlurry()) {
            FlurryAgent.endTimedEvent(eventId);
        }
    }

    /**
     * A language setting value (see LocaleUtils) as text: "0" System, "3" Simplified Chinese,
     * "4" Traditional Chinese, another value as it is.
     */
    public static String changeLanguageToLogText(String value) {
        // The literal is on the left of each equals, so a null value is tolerated and returned as
        // null. For example, "3" gives "Simplified Chinese" and "es" gives "es".
        if ("0".equals(value)) {
            return "System";
        } else if ("3".equals(value)) {
            return "Simplified Chinese";
        } else if ("4".equals(value)) {
            return "Traditional Chinese";
        }
        return value;
    }

    /**
     * The alert mode of the duration alert: 1 vibrate, 2 sound, 3 both, else none.
     */
    public static String changeDurationAlertProfileToLogText(int alertMode) {
        // Any other number, such as 0 or 4, falls to "None".
        switch (alertMode) {
        case 1:
            return "Vibrate";
        case 2:
            return "Sound";
        case 3:
            return "Sound and Vibrate";
        default:
            return "None";
        }
    }

    /**
     * The localized main button label as its English name; an unknown label stays as it is.
     */
    public static String changeMainButtoTextnToLogText(Context context, String buttonText) {
        // ids and names are parallel arrays matched by index, so an entry added to one must go at
        // the same position in the other. Labels are compared ignoring case against the current
        // locale's strings, so "CONNECT" maps to "Connect" when that is the resource text. A null
        // buttonText matches nothing and is returned as null.
        int[] ids = { R.string.main_btn_connect, R.string.main_btn_disconnect, R.string.main_btn_reconnect,
                R.string.main_help_retry, R.string.main_btn_open_wifi, R.string.main_btn_turn_off_wifi,
                R.string.main_btn_query_network, R.string.main_btn_find_hotspot };
        String[] names = { "Connect", "Disconnect", "Reconnect", "Retry", "Open Wi-Fi", "Turn off Wi-Fi",
                "Query Network", "Find Hotspot" };
        for (int i = 0; i < ids.length; i++) {
            if (context.getString(ids[i]).equalsIgnoreCase(buttonText)) {
                return names[i];
            }
        }
        return buttonText;
    }
}

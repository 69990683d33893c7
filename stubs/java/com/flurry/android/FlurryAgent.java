/*
 * Stand-in for the Flurry Analytics SDK's FlurryAgent (com.flurry.android), which is not
 * published as a plain jar on Maven Central. It sends nothing anywhere: sessions and events are
 * only written to the Android log under the tag "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    /**
     * The apiKey argument is ignored in this stub, whereas the Flurry SDK uses it to identify the
     * app's project.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "start session " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "end session " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "event " + eventId + " " + parameters);
    }

    public static void logEvent(String eventId, boolean timed) {
        Log.d(TAG, "event " + eventId + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventId) {
        Log.d(TAG, "end event " + eventId);
    }
}

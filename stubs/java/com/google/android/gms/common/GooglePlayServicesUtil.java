// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services (not on
// Maven Central). The maps stand-in in com.google.android.gms.maps is built with the app, so the
// check reports it available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // The context is ignored and success is always returned, while the real method checks
        // whether Google Play services is installed and current on the device.
        return ConnectionResult.SUCCESS;
    }
}

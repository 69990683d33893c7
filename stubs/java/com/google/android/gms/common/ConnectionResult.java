// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services (not on Maven
// Central): the status code the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}

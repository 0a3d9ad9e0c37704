// Stand-in for Google Play services' ConnectionResult (Play services can't be fetched here): the codes GoogleApiAvailability answers.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}

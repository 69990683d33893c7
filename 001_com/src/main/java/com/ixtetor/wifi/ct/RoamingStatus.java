package com.ixtetor.wifi.ct;

/**
 * The enum defines Roaming status values referenced on the API level.
 * {@link Roamings}
 *
 */
public enum RoamingStatus
{
    /**
     *  No error
     */
    ROAMING_NO_ERROR,

    /**
     *  Other Errors
     */
    ROAMING_FAILURE,

    /**
     *  User abort
     */
    ROAMING_LOGIN_ABORT,

    /**
     *  Access internet failed
     */
    ROAMING_ACCESS_NETWORK_ERROR,

    /**
     *  Radius server error
     */
    ROAMING_LOGIN_RADIUS_ERROR
}

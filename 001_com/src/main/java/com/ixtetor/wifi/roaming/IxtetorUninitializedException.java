/*
 * Thrown by most IxtetorWifiRoaming methods before moduleInit or after moduleRelease.
 */
package com.ixtetor.wifi.roaming;

public class IxtetorUninitializedException extends RuntimeException{

    private static final long serialVersionUID = 1L;
    public IxtetorUninitializedException(String msg)
    {
        super(msg);
    }

}

/*
 * Adds the fields of a WISPr redirect to ResponseInfo as plain values; the setters store their
 * argument without checks, and the names setLoginUrl and setLocaitonName are the ones callers use.
 */
package com.ixtetor.wifi.roaming;

import java.net.URI;

/**
 * What a hotspot's WISPr redirect (activation) told us: where to log in and abort, how long to
 * wait, and the next page to follow.
 */
public class ActivationResponse extends ResponseInfo
{
    private URI loginUri;
    private URI abortLoginUri;
    private URI nextUri;
    /**
     * Zero until setDelay is called; the unit comes from the caller.
     */
    private int delay;
    private String locationName;

    public URI getLoginUri()
    {
        return loginUri;
    }

    public void setLoginUrl(URI loginUri)
    {
        this.loginUri = loginUri;
    }

    public URI getAbortLoginUri()
    {
        return abortLoginUri;
    }

    public void setAbortLoginUri(URI abortLoginUri)
    {
        this.abortLoginUri = abortLoginUri;
    }

    public URI getNextUri()
    {
        return nextUri;
    }

    public void setNextUri(URI nextUri)
    {
        this.nextUri = nextUri;
    }

    public int getDelay()
    {
        return delay;
    }

    public void setDelay(int delay)
    {
        this.delay = delay;
    }

    public String getLocationName()
    {
        return locationName;
    }

    public void setLocaitonName(String locationName)
    {
        this.locationName = locationName;
    }
}

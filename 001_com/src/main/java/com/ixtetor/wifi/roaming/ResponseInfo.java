/*
 * Plain holder for a response: a string, a message type and a response code, each stored and
 * returned unchanged by its setter and getter.
 */
package com.ixtetor.wifi.roaming;

public class ResponseInfo
{
    // result string
    private String mResponseString;

    // message type
    private int messageType;

    /**
     * Starts at 0 until setResponseCode is called, and takes any int without range checks.
     */
    private int responseCode;

    public String getResponseString()
    {
        return mResponseString;
    }

    public void setResponseString(String responseStr)
    {
        mResponseString = responseStr;
    }

    public int getMessageType()
    {
        return messageType;
    }

    public void setMessageType(int msgType)
    {
        messageType = msgType;
    }

    public int getResponseCode()
    {
        return responseCode;
    }

    public void setResponseCode(int responseCode)
    {
        this.responseCode = responseCode;
    }
}

package com.ixtetor.wifi.wispr;

// logoff response doesn't have any extra fields other than those in ResponseInfo
// so there is no need to override the toString method in this class
public class LogoffResponse extends ResponseInfo {

}

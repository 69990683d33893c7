/*
 * Plain holder for a login pair with no checks; both fields are null until set.
 */
package com.ixtetor.wifi.auth;

/**
 * A user name and password to log in with.
 */
public class ACNAccountInfo {
	private String userName;
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

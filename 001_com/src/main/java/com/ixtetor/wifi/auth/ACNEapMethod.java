/*
 * Holds one EAP method entry from a phone book record: the method name that connectAndAuth
 * compares with SIM, AKA or PEAP, the identity formats, a phase 2 name and a priority.
 */
package com.ixtetor.wifi.auth;

public class ACNEapMethod {
	private String method;
	/**
	 * A String.format pattern that receives IMSI, MNC and MCC for SIM and AKA, or the username for
	 * PEAP.
	 */
	private String IdentityFormat;
	private String AnonymousIdentityFormat;
	private String Phase2;
	private int Priority;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getIdentityFormat() {
		return IdentityFormat;
	}

	public void setIdentityFormat(String identityFormat) {
		IdentityFormat = identityFormat;
	}

	public String getAnonymousIdentityFormat() {
		return AnonymousIdentityFormat;
	}

	public void setAnonymousIdentityFormat(String anonymousIdentityFormat) {
		AnonymousIdentityFormat = anonymousIdentityFormat;
	}

	public String getPhase2() {
		return Phase2;
	}

	public void setPhase2(String phase2) {
		Phase2 = phase2;
	}

	public int getPriority() {
		return Priority;
	}

	public void setPriority(int priority) {
		Priority = priority;
	}

	@Override
	public String toString() {
		return "ACNEapMethod [method=" + method + ", IdentityFormat="
				+ IdentityFormat + ", AnonymousIdentityFormat="
				+ AnonymousIdentityFormat + ", Phase2=" + Phase2
				+ ", Priority=" + Priority + "]";
	}
	
	
}

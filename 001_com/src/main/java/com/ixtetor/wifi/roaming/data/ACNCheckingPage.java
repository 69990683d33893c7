/*
 * Pairs a URI with a content key string; the constructor fills both, and the setters may later
 * replace either one, storing whatever is passed, null included.
 */
package com.ixtetor.wifi.roaming.data;

import java.net.URI;

public class ACNCheckingPage {

	private URI		mCheckingPageURI;
	private String	mCheckingPageContentKey;

	/**
	 * There are no defaults: both arguments are kept exactly as given.
	 */
	public ACNCheckingPage(URI checkingPageURI, String checkingPageContentKey) {
		mCheckingPageURI = checkingPageURI;
		mCheckingPageContentKey = checkingPageContentKey;
	}

	public URI getCheckingPageURI() {
		return mCheckingPageURI;
	}

	public void setCheckingPageURI(URI mCheckingPageURI) {
		this.mCheckingPageURI = mCheckingPageURI;
	}

	public String getCheckingPageContentKey() {
		return mCheckingPageContentKey;
	}

	public void setCheckingPageContentKey(String mCheckingPageContentKey) {
		this.mCheckingPageContentKey = mCheckingPageContentKey;
	}

}

/*
 * Checked exception whose message describes a failure to parse WISPr data.
 */
package com.ixtetor.wifi.wispr;

public class ACNWISPrParseException extends Exception {
	public ACNWISPrParseException(String errString) {
		super(errString);
	}
}

/*
 * A checked exception that carries only a message; checkAvailableUpdateModules throws it for a
 * missing URL, a reply that is not XML and a non-zero response code.
 */
package com.ixtetor.wifi.update;

/**
 * An update operation (reading module info, checking, installing) that failed.
 */
public class ACNOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ACNOperationException(String message) {
		super(message);
	}
}

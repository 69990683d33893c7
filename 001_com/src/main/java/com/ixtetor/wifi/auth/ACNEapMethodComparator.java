/*
 * Orders EAP methods by ascending priority value, so connectAndAuth tries the lowest number first.
 */
package com.ixtetor.wifi.auth;

import java.util.Comparator;

public class ACNEapMethodComparator implements Comparator<ACNEapMethod> {

	@Override
	public int compare(ACNEapMethod lhs, ACNEapMethod rhs) {
		return new Integer(lhs.getPriority()).compareTo(rhs.getPriority());
	}

}

package com.ixtetor.wifi.android.common;

import com.lordalin.wifi.android.common.TelError;

/**
 * The text shown for a result code of the roaming library: login and logoff failures, activation
 * and certificate checks. The texts are the same resources the shipped flavour's TelError maps, so
 * the base app takes its getErrorString.
 */
public class ACNError extends TelError {
}

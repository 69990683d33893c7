package com.ixtetor.wifi.android.common;

import android.content.Context;

import com.ixtetor.wifi.lib.R;

/**
 * The text shown for a result code of the roaming library: login and logoff failures, activation
 * and certificate checks. Unknown codes give the unknown-error text.
 */
public class ACNError {

	public static String getErrorString(Context context, int error) {

		int resId;
		switch (error) {
		case 50:
			resId = R.string.main_err_login_succeeded;
			break;
		case 100:
			resId = R.string.main_err_invalid_account;
			break;
		case 102:
			resId = R.string.main_err_server_error;
			break;
		case 105:
			resId = R.string.main_err_network_error;
			break;
		case 151:
			resId = R.string.main_err_login_aborted;
			break;
		case 255:
			resId = R.string.main_err_gateway_error;
			break;
		case 1000:
			resId = R.string.main_err_unknown_error;
			break;
		case 1009:
			resId = R.string.main_err_internet_error;
			break;
		case 1022:
			resId = R.string.main_err_invalid_url;
			break;
		case 1023:
			resId = R.string.main_err_no_login_url;
			break;
		case 1024:
			resId = R.string.main_err_no_logoff_url;
			break;
		case 1025:
			resId = R.string.main_err_invalid_response;
			break;
		case 1029:
		case 1053:
			resId = R.string.main_err_login_url_domain_not_match;
			break;
		case 1031:
		case 1070:
		case 1071:
		case 1072:
			resId = R.string.main_err_activate_failed;
			break;
		case 1035:
			resId = R.string.main_err_hotspot_no_response;
			break;
		case 1040:
			resId = R.string.main_err_inet_already_available;
			break;
		case 1051:
			resId = R.string.main_err_ssl_certificate_issuer_not_accept;
			break;
		case 1052:
			resId = R.string.main_err_login_url_not_https;
			break;
		case 1054:
			resId = R.string.main_err_login_url_ip_not_match;
			break;
		case 1055:
			resId = R.string.main_err_ssl_certificate_expired;
			break;
		case 1056:
			resId = R.string.main_err_ssl_certificate_invalid;
			break;
		default:
			resId = R.string.main_err_unknown_error;
			break;
		}

		return context.getString(resId);
	}

}

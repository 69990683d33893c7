/*
 * Forwards tagged messages to the log4j root logger at a fixed level per method, skipping null or
 * empty messages and always returning 0. The Exception overloads log each stack frame as its own
 * line through the matching String overload, so they share its level and its empty-message rule.
 */
package com.ixtetor.wifi.utility;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ACNLog{
	public final static boolean release = false;
	
	
	public static int d(String tag, String msg) {
		if (ACNUtility.isStringEmptyOrNull(msg)) {
			return 0;
		} else {
			Logger logger = Logger.getRootLogger();
			// The tag goes into log4j's caller-class-name argument, not into the message text, and
			// no throwable is attached.
			logger.log(tag, Level.DEBUG, msg, null);
			return 0;
		}
	}
	
	public static int d(String tag, Exception e) {
		if (e == null)
			return 0;
		StackTraceElement[] list = e.getStackTrace();
		for (int i = 0; i < list.length; i++) {
			// Only the frames are written, one DEBUG line each; the exception's type, message and
			// causes are not.
			d(tag, list[i].toString());
		}
		return 0;
	}

	public static int i(String tag, String msg) {
		if (ACNUtility.isStringEmptyOrNull(msg)) {
			return 0;
		}

		Logger logger = Logger.getRootLogger();
		logger.log(tag, Level.INFO, msg, null);
		return 0;

	}
	
	public static int v(String tag, String msg) {
		if (ACNUtility.isStringEmptyOrNull(msg)) {
			return 0;
		} else {
			Logger logger = Logger.getRootLogger();
			logger.log(tag, Level.DEBUG, msg, null);
			return 0;
		}
	}
	
	public static int e(String tag, String msg) {
		if (ACNUtility.isStringEmptyOrNull(msg)) {
			return 0;
		}

		Logger logger = Logger.getRootLogger();
		logger.log(tag, Level.ERROR, msg, null);
		return 0;
		
	}

	public static int e(String tag, Exception e) {
		if (e == null)
			return 0;
		StackTraceElement[] list = e.getStackTrace();
		for (int i = 0; i < list.length; i++) {
			e(tag, list[i].toString());
		}
		return 0;
	}
	
	public static int w(String tag, String msg) {
		if (ACNUtility.isStringEmptyOrNull(msg)) {
			return 0;
		} else {
			Logger logger = Logger.getRootLogger();
			logger.log(tag, Level.WARN, msg, null);
			return 0;
		}
	}

}

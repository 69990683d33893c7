/*
 * Keeps a static reference to the application object, set when the system constructs it, so code
 * without a Context can reach it.
 */
package com.ixtetor.ui.common;

import android.app.Application;
import android.content.Context;

public class CustomApplication extends Application{
	
	private static final String TAG = CustomApplication.class.getSimpleName();
	
	protected static CustomApplication instance;
	
	public CustomApplication(){
		instance = this;
	}
	
	public static Context getContext(){
		return instance;
	}
	
	public static CustomApplication getApplication(){
		return instance;
	}
}

package com.lordalin.wifi.android.utils;

import com.ixtetor.wifi.android.utils.FlurryUtils;

public class TelFlurryUtils extends FlurryUtils {

	static TelFlurryUtils instance;

	public static FlurryUtils getInstance(){

		// Returns the same shared object as getTelInstance, typed as the base class.
		return getTelInstance();

	}

	public static TelFlurryUtils getTelInstance(){

		if (instance != null)
			return instance;
		synchronized (TelFlurryUtils.class) {
			if (instance != null)
				return instance;
			instance = new TelFlurryUtils();
		}
		return instance;
	}

	@Override
	public boolean isStartFlurry() {
		// Always false, so this subclass reports Flurry as not started.
		return false;
	}


}

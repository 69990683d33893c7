/*
 * Process-wide holder, created lazily under a class lock, for one flag saying whether the map may
 * show hotspot details.
 */
package com.ixtetor.wifi.android.map;

public class ACNMapContext {
	
	private static ACNMapContext instance = null;
	
	public static ACNMapContext getInstance() {
		if (null == instance) {
			synchronized (ACNMapContext.class) {
				if (null == instance) {
					instance = new ACNMapContext();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Stays false until a caller sets it.
	 */
	private boolean canUseMapToShowDetail = false;
	
	public void setCanUseMapToShowDetail(boolean canUseMapToShowDetail) {
		this.canUseMapToShowDetail = canUseMapToShowDetail;
	}
	
	public boolean isCanUseMapToShowDetail() {
		return canUseMapToShowDetail;
	}

}

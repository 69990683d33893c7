/*
 * Callback interface that receives a single-tap motion event and returns a boolean.
 */
package com.ixtetor.ui.map;

import android.view.MotionEvent;

public interface OnSingleTapListener {
	boolean onSingleTap(MotionEvent e);
}

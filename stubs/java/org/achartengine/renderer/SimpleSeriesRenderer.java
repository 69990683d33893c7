// Stand-in for the achartengine chart library (org.achartengine.renderer.SimpleSeriesRenderer):
// the colour one series is drawn in.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
    private int mColor = Color.BLUE;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}

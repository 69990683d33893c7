// Part of the Google Play services maps stand-in (see GoogleMap): the view a SupportMapFragment
// shows. It draws each marker at its projected place with its title, opens a marker's info window
// on a tap (after the marker click listener, unless that consumed the tap), and passes a tap on the
// info window to the info window click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

final class MapCanvas extends FrameLayout {

    private static final int MARKER_RADIUS = 12;
    private static final int TOUCH_SLOP = 40;

    private final GoogleMap map;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoWindow;

    MapCanvas(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setWillNotDraw(false);
        // A plain colour stands in for map tiles, which this stub never draws.
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        markerPaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        textPaint.setColor(Color.rgb(0x21, 0x21, 0x21));
        textPaint.setTextSize(22);
        map.view = this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Marker marker : new ArrayList<Marker>(map.markers)) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Drawable icon = null;
            if (marker.getIconResourceId() != 0) {
                try {
                    icon = getResources().getDrawable(marker.getIconResourceId());
                } catch (RuntimeException e) {
                    icon = null;
                }
            }
            if (icon != null) {
                icon.setBounds(p.x - MARKER_RADIUS, p.y - 2 * MARKER_RADIUS, p.x + MARKER_RADIUS, p.y);
                icon.draw(canvas);
            } else {
                canvas.drawCircle(p.x, p.y - MARKER_RADIUS, MARKER_RADIUS, markerPaint);
            }
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), p.x + MARKER_RADIUS + 4, p.y - MARKER_RADIUS, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled. Unlike the real map, there is no drag or pinch, so the camera
        // moves only through moveCamera or animateCamera.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        Marker hit = markerAt((int) event.getX(), (int) event.getY());
        if (hit == null) {
            hideInfoWindow();
            return true;
        }
        boolean consumed = map.onMarkerClickListener != null && map.onMarkerClickListener.onMarkerClick(hit);
        if (!consumed) {
            // The camera stays put here, whereas by default the real map also moves the camera to
            // the tapped marker.
            showInfoWindow(hit);
        }
        return true;
    }

    /**
     * The marker drawn nearest to the point, within the touch slop; null if none.
     */
    private Marker markerAt(int x, int y) {
        Projection projection = map.getProjection();
        Marker best = null;
        long bestDistance = Long.MAX_VALUE;
        for (Marker marker : map.markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            long dx = p.x - x;
            long dy = (p.y - MARKER_RADIUS) - y;
            long distance = dx * dx + dy * dy;
            if (distance <= TOUCH_SLOP * TOUCH_SLOP && distance < bestDistance) {
                best = marker;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * The adapter's whole window, else its contents in a plain frame, else the title and snippet.
     */
    void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = null;
        if (map.infoWindowAdapter != null) {
            window = map.infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = map.infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(contents);
                }
            }
        }
        if (window == null) {
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(marker.getTitle());
            title.setTextColor(Color.BLACK);
            box.addView(title);
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(getContext());
                snippet.setText(marker.getSnippet());
                snippet.setTextColor(Color.DKGRAY);
                box.addView(snippet);
            }
            window = frame(box);
        }
        window.setClickable(true);
        window.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.onInfoWindowClickListener != null) {
                    map.onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindow = window;
        // The window is a live view pinned to the top centre, not placed above the marker as on
        // the real map. The real map renders its info window as an image, so its child views get
        // no clicks there.
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    private View frame(View contents) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.setBackgroundColor(Color.WHITE);
        frame.setPadding(8, 8, 8, 8);
        frame.addView(contents);
        return frame;
    }

    void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
    }
}

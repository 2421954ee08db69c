// Stand-in for Google Maps' GoogleMap (Play services maps is not servable here): a plain renderer.
// Its view draws each marker's bitmap at a Web Mercator projection of its position around the
// camera; a tap becomes onMarkerClick on a marker or onMapClick with the tapped LatLng, a drag moves
// a draggable marker (onMarkerDrag...) or else pans the camera. Camera moves are immediate.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(Context context) {
        view = new Surface(context);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        double zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
        if (update.bounds != null) {
            double[] sw = world(update.bounds.southwest, 1);
            double[] ne = world(update.bounds.northeast, 1);
            target = fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 1);
            double tile = 256 * density();
            zoom = Math.min(log2(Math.max(1, update.width - 2 * update.padding) / (tile * (ne[0] - sw[0]))),
                    log2(Math.max(1, update.height - 2 * update.padding) / (tile * (sw[1] - ne[1]))));
        }
        camera = CameraPosition.fromLatLngZoom(target, (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        view.invalidate();
    }

    /**
     * Nothing animates here: the camera jumps at once, unlike the library's animated move.
     */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        view.invalidate();
    }

    /**
     * Only a flag here: no location dot or button is drawn and the button listener is never
     * called. The library shows both and throws SecurityException without location permission.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public final void clear() {
        markers.clear();
        view.invalidate();
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /** Web Mercator: the point's place on a world map that is scale pixels wide. */
    private static double[] world(LatLng point, double scale) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, point.latitude))));
        return new double[] {(point.longitude / 360 + 0.5) * scale,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale};
    }

    private static LatLng fromWorld(double x, double y, double scale) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale)))), (x / scale - 0.5) * 360);
    }

    private double scale() {
        return 256 * density() * Math.pow(2, camera.zoom);
    }

    private PointF toScreen(LatLng point) {
        double scale = scale();
        double[] at = world(point, scale);
        double[] centre = world(camera.target, scale);
        return new PointF((float) (centreX() + at[0] - centre[0]), (float) (centreY() + at[1] - centre[1]));
    }

    private LatLng toLatLng(float x, float y) {
        double scale = scale();
        double[] centre = world(camera.target, scale);
        return fromWorld(centre[0] + x - centreX(), centre[1] + y - centreY(), scale);
    }

    private float centreX() {
        return paddingLeft + (view.getWidth() - paddingLeft - paddingRight) / 2f;
    }

    private float centreY() {
        return paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2f;
    }

    /** The topmost marker under the screen point, or null. */
    private Marker markerAt(float x, float y) {
        Marker found = null;
        for (Marker marker : markers)
            if (marker.contains(toScreen(marker.getPosition()), x, y)
                    && (found == null || marker.getZIndex() >= found.getZIndex()))
                found = marker;
        return found;
    }

    private final class Surface extends View {
        private final int touchSlop;
        private float downX, downY, lastX, lastY;
        private Marker pressed;
        private boolean moved;

        Surface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setBackgroundColor(0xFFE8E4DA);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            List<Marker> drawn = new ArrayList<>(markers);
            drawn.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
            for (Marker marker : drawn)
                marker.draw(canvas, toScreen(marker.getPosition()));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            boolean dragging = pressed != null && pressed.isDraggable();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = x;
                    downY = lastY = y;
                    moved = false;
                    pressed = markerAt(x, y);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!moved && Math.hypot(x - downX, y - downY) < touchSlop)
                        return true;
                    // A marker drag starts as soon as the finger moves past the touch slop, while
                    // the library starts one with a long press.
                    if (!moved && dragging && markerDragListener != null)
                        markerDragListener.onMarkerDragStart(pressed);
                    moved = true;
                    if (dragging) {
                        pressed.setPosition(toLatLng(x, y));
                        if (markerDragListener != null)
                            markerDragListener.onMarkerDrag(pressed);
                    } else {
                        camera = CameraPosition.fromLatLngZoom(toLatLng(centreX() - (x - lastX), centreY() - (y - lastY)), camera.zoom);
                        invalidate();
                    }
                    lastX = x;
                    lastY = y;
                    return true;
                // An unconsumed tap on a marker only centres it here; the library also opens the
                // marker's info window.
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        if (dragging && markerDragListener != null)
                            markerDragListener.onMarkerDragEnd(pressed);
                    } else if (pressed != null) {
                        // Unless the listener consumes the click, the camera centres the marker.
                        if (markerClickListener == null || !markerClickListener.onMarkerClick(pressed))
                            moveCamera(CameraUpdateFactory.newLatLng(pressed.getPosition()));
                    } else if (mapClickListener != null) {
                        mapClickListener.onMapClick(toLatLng(x, y));
                    }
                    pressed = null;
                    return true;
                default:
                    return true;
            }
        }
    }
}

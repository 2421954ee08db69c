// Stand-in for Google Maps' Marker (Play services maps is not servable here): a bitmap pinned at a
// point, anchored at a fraction of its size. draw and contains serve the stand-in map's view.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

public final class Marker {
    private final View mapView;
    private final Bitmap icon;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;
    private LatLng position;
    private Object tag;
    /**
     * Always starts as not draggable here, unlike the library, where MarkerOptions can set it.
     */
    private boolean draggable;

    public Marker(MarkerOptions options, View mapView) {
        this.mapView = mapView;
        // Without an icon the marker draws nothing and cannot be tapped, while the library shows
        // its default pin.
        icon = options.icon == null ? null : options.icon.bitmap;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        zIndex = options.zIndex;
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.invalidate();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /** Draws the icon so that its anchor lies on the given screen point. */
    public void draw(Canvas canvas, PointF at) {
        if (icon != null)
            canvas.drawBitmap(icon, at.x - anchorU * icon.getWidth(), at.y - anchorV * icon.getHeight(), null);
    }

    /** Whether the screen point (x, y) falls on the icon drawn at the given anchor point. */
    public boolean contains(PointF at, float x, float y) {
        if (icon == null)
            return false;
        float left = at.x - anchorU * icon.getWidth();
        float top = at.y - anchorV * icon.getHeight();
        return x >= left && x < left + icon.getWidth() && y >= top && y < top + icon.getHeight();
    }
}

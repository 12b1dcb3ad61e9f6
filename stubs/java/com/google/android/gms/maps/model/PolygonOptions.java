// Stand-in for the Google Maps class PolygonOptions, for running the app under Robolectric.
package com.google.android.gms.maps.model;

public final class PolygonOptions {
    private int fillColor;

    public PolygonOptions add(LatLng... latLngs) {
        // the outline is drawn by the renderer alone
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public int getFillColor() {
        return fillColor;
    }
}

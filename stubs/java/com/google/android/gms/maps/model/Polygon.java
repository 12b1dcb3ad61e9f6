// Stand-in for the Google Maps class Polygon, for running the app under Robolectric.
package com.google.android.gms.maps.model;

public final class Polygon {
    private final int fillColor;
    private Object tag;

    public Polygon(PolygonOptions options) {
        fillColor = options.getFillColor();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public int getFillColor() {
        return fillColor;
    }
}

// Stand-in for the Google Maps class GoogleMap, for running the app under Robolectric.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<Polygon> polygons = new ArrayList<>();
    public CameraUpdate camera;
    OnMapClickListener clickListener;
    private final UiSettings uiSettings = new UiSettings();

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void clear() {
        markers.clear();
        polygons.clear();
    }

    /**
     * Only records the update, unlike the Maps SDK, which moves the camera to the new position;
     * tests read the camera field to see the last requested update.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker(options);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // A tap on the map at the given point.
    void click(LatLng latLng) {
        if (clickListener != null) {
            clickListener.onMapClick(latLng);
        }
    }
}

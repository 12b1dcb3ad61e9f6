// Stand-in for the Google Maps class OnMapReadyCallback, for running the app under Robolectric.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

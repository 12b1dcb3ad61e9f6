// Stand-in for the Google Maps class UiSettings, for running the app under Robolectric.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean compassEnabled;
    public boolean mapToolbarEnabled;
    public boolean zoomControlsEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}

package com.google.android.gms.maps;

// Stand-in for play-services-maps' UiSettings.
public final class UiSettings {
    boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}

// Stand-in for Google Maps' UiSettings: keeps the map controls' switches.
package com.google.android.gms.maps;

public class UiSettings {

    /**
     * Both switches start false, unlike Google Maps, where both controls are enabled by default.
     */
    private boolean myLocationButtonEnabled;
    private boolean compassEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}

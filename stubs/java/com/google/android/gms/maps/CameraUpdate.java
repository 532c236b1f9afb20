// Stand-in for Google Maps' CameraUpdate: a camera move to a point and zoom, or to fit bounds in the map's view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MAX_ZOOM = 21;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Bounds are fitted in Web Mercator with 256-pixel tiles, in a view of the given size. */
    CameraPosition resolve(int width, int height) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latSpan = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = log2((width - 2 * padding) / 256.0 / lngSpan);
        double zoomY = log2((height - 2 * padding) / 256.0 / latSpan);
        return new CameraPosition(bounds.getCenter(), (float) Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}

// Stand-in for Google Maps' GoogleMap: keeps the markers, camera, settings and listeners of a map that draws nothing but one tappable title per marker.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final ViewGroup view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private OnInfoWindowClickListener infoWindowClickListener;
    private CameraPosition cameraPosition;
    private boolean myLocationEnabled;

    GoogleMap(ViewGroup view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The marker shows as a small text with its title, one under the other; a tap on it is a tap on its info window. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        TextView title = new TextView(view.getContext());
        title.setText(marker.getTitle());
        title.setOnClickListener(v -> clickInfoWindow(marker));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = markers.size() * (int) (48 * view.getResources().getDisplayMetrics().density);
        view.addView(title, params);
        markers.add(marker);
        return marker;
    }

    /** The markers added so far, in order. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** What a tap on the marker's info window does. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** The callback runs once the map's view has been laid out. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        view.post(() -> {
            if (view.isLaidOut()) {
                callback.onMapLoaded();
            } else {
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                        view.removeOnLayoutChangeListener(this);
                        callback.onMapLoaded();
                    }
                });
            }
        });
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.resolve(view.getWidth(), view.getHeight());
    }

    /** The stand-in has no animation: the camera is at the end position at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Null until the camera was first moved. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}

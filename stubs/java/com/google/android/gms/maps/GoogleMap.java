// Stand-in for Google Play services maps: GoogleMap. Nothing is drawn; it keeps its markers,
// camera and listeners, and turns taps on the map view into map clicks.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target);
    }

    /** Moves the camera at once; the camera-idle listener is then told. */
    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /** Throws SecurityException when turning it on without a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my-location layer needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /**
     * A tap at (x, y) on a map view of the given size, in pixels. The point is found with a plain
     * linear projection around the camera target: at zoom z the world's 360 degrees of longitude
     * are 256 * 2^z dp wide, and a degree of latitude is that times cos(latitude).
     */
    void onTap(float x, float y, int width, int height) {
        if (mapClickListener == null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, zoom) * density);
        double lng = target.longitude + (x - width / 2f) * degreesPerPixel;
        double lat = target.latitude
                - (y - height / 2f) * degreesPerPixel * Math.cos(Math.toRadians(target.latitude));
        lat = Math.max(-90, Math.min(90, lat));
        lng = ((lng + 180) % 360 + 360) % 360 - 180;
        mapClickListener.onMapClick(new LatLng(lat, lng));
    }

    private boolean hasPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}

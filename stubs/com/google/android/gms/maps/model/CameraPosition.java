// Stand-in for the Google Maps CameraPosition (the Maps SDK needs Play services): the camera's centre.
package com.google.android.gms.maps.model;

/**
 * Only the target here; the real CameraPosition also holds zoom, tilt and bearing.
 */
public final class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
